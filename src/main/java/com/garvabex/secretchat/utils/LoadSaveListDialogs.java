/*
 * Keeps one list on disk by Java serialization, as a single file in the app's private files
 * directory: folder JournalFolder, file name idContacts plus ListEnds. SaveList replaces the file
 * with the given list, LoadList reads it back or returns an empty list, and DeletedListMessage
 * removes it. All three methods build the same path, so they always refer to the same file.
 */
package com.garvabex.secretchat.utils;

import android.content.Context;
import android.util.Log;

import com.garvabex.secretchat.PrefsName;
import com.garvabex.secretchat.message.ListUserMassage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadSaveListDialogs {
    /**
     * The file name stem. It is public and not final, so changing it moves all three methods to a
     * different file.
     */
    public static String idContacts = PrefsName.MessageListName;

    static String FOLDER_NAME = PrefsName.JournalFolder ;
    static String FORMAT = PrefsName.ListEnds;

    public static void SaveList(Context context, List list){
        String FULL_FOLDER_PATH = context.getFilesDir() + File.separator + FOLDER_NAME;

        File dir = new File(FULL_FOLDER_PATH);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        // FileOutputStream truncates any existing file, so each save replaces the whole stored
        // list. Every element must be Serializable, or writeObject throws an IOException that is
        // only printed.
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

    public static ArrayList<ListUserMassage> LoadList(Context context){
        String FULL_FOLDER_PATH = context.getFilesDir() + File.separator + FOLDER_NAME;
        ArrayList<ListUserMassage> list = new ArrayList<ListUserMassage>();

        File dir = new File(FULL_FOLDER_PATH);

        // With no folder yet, there can be no file. The folder is created and the empty list is
        // returned without reading.
        if (!dir.exists()) {
            dir.mkdir();
        } else {
            try (FileInputStream fileInputStream =
                        new FileInputStream(dir.getPath() + File.separator + idContacts + FORMAT)) {

                ObjectInputStream objectInputStream =
                        new ObjectInputStream(fileInputStream);

                // On success the read list replaces the empty one. If any caught exception occurs,
                // such as a missing file, the empty list is returned instead.
                list = (ArrayList<ListUserMassage>) objectInputStream.readObject();
                objectInputStream.close();

                Log.e("LOADING", "CONTACTS LIST DONE");

            } catch (FileNotFoundException e) {
                Log.e("LOADING", e.toString());
            } catch (IOException e) {
                Log.e("LOADING", e.toString());
            } catch (ClassNotFoundException e) {
                Log.e("LOADING", e.toString());
            }
        }
        return list;
    }

    public static boolean DeletedListMessage(Context context){
        // Returns true when the folder does not exist, false when the folder exists but the file
        // does not, and otherwise the result of delete.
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
