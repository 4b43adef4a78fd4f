/*
 * Keeps the push list on disk by Java serialization, as one file named idContacts plus ListEnds in
 * the journal folder, using the same path scheme and steps as LoadSaveListDialogs. SaveList
 * overwrites the file, LoadList returns its contents or an empty list, and DeletedListMessage
 * removes it.
 */
package com.garvabex.secretchat.utils;

import android.content.Context;
import android.util.Log;

import com.garvabex.secretchat.PrefsName;
import com.garvabex.secretchat.push.ItemPush;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadSaveListPush {
    /**
     * The file name stem, taken from PrefsName.Push. It is public and not final, and every method
     * reads it on each call.
     */
    public static String idContacts = PrefsName.Push;

    static String FOLDER_NAME = PrefsName.JournalFolder ;
    static String FORMAT = PrefsName.ListEnds;

    public static void SaveList(Context context, List list){
        String FULL_FOLDER_PATH = context.getFilesDir() + File.separator + FOLDER_NAME;

        File dir = new File(FULL_FOLDER_PATH);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        // Opening the stream empties any old file, so the stored list is always exactly the last
        // one saved.
        try (FileOutputStream fileOutputStream =
                    new FileOutputStream(dir.getPath() + File.separator + idContacts + FORMAT)) {
            ObjectOutputStream objectOutputStream =
                    new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(list);
            objectOutputStream.close();
            Log.e("SAVING", "DONE NEW LIST CONTACTS");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<ItemPush> LoadList(Context context){
        String FULL_FOLDER_PATH = context.getFilesDir() + File.separator + FOLDER_NAME;
        ArrayList<ItemPush> list = new ArrayList<>();

        File dir = new File(FULL_FOLDER_PATH);

        // A missing folder means nothing was saved yet. It is created and an empty list is
        // returned.
        if (!dir.exists()) {
            dir.mkdir();
        } else {
            try (FileInputStream fileInputStream =
                        new FileInputStream(dir.getPath() + File.separator + idContacts + FORMAT)) {

                ObjectInputStream objectInputStream =
                        new ObjectInputStream(fileInputStream);

                // If reading fails, the stack trace is printed and the empty list is returned. A
                // missing file is handled the same way.
                list = (ArrayList<ItemPush>) objectInputStream.readObject();
                objectInputStream.close();

                Log.e("LOADING", "CONTACTS LIST DONE");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static boolean DeletedListMessage(Context context){
        // Returns true when there is no folder, false when the folder exists but the file does
        // not, and otherwise whatever delete reports.
        boolean dell = true;

        String FULL_FOLDER_PATH = context.getFilesDir() + File.separator + FOLDER_NAME;
        File dir = new File(FULL_FOLDER_PATH);

        if (dir.exists()) {

            File file = new File(dir.getPath() + File.separator + idContacts + FORMAT);

            if (file.exists()) {
                dell = file.delete();
            } else {
                dell = false;
            }
        }
        return dell;

    }
}
