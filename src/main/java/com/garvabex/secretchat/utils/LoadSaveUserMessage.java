/*
 * Stores each user's messages in one serialized file per day, named id plus "_dd-MM-yyyy" plus
 * ListEnds, inside the journal folder. SaveList writes only today's messages into today's file and
 * records today as that user's last day in preferences. LoadList reads a requested day or, when
 * given null, that recorded day, falling back to today. DeletedListMessage removes every day file
 * of one user. DataHelper.LoadDate produces day strings in the same underscore form for stepping
 * back through earlier days.
 */
package com.garvabex.secretchat.utils;

import android.content.Context;
import android.util.Log;

import com.garvabex.secretchat.Global;
import com.garvabex.secretchat.PrefsName;
import com.garvabex.secretchat.message.UserMassage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class LoadSaveUserMessage {
    static String FOLDER_NAME = PrefsName.JournalFolder;
    static String FORMAT = PrefsName.ListEnds;


    /**
     * The leading underscore is what separates id from date in file names, so id 42 gives
     * 42_dd-MM-yyyy plus FORMAT.
     */
    private static String getCurrentDage(){
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return "_" +  sdf.format(new Date(date));
    }

    public static void SaveList(Context context, ArrayList<UserMassage> list, String id){
        //Сохранение в папку

        String FULL_FOLDER_PATH = context.getFilesDir() + File.separator + FOLDER_NAME;

        //временный массии для записи только данных за Сегодняшнее число
        ArrayList<UserMassage> searchMess = new ArrayList<>();
        // Only messages whose date string equals today's date are kept. If none match, an empty
        // list is still written and replaces today's file.
        for(int i = 0; i < list.size(); i++) {
            if(list.get(i).getDate().equals( DataHelper.getCD() )){
                searchMess.add(list.get(i));
            }
        }
        File dir = new File(FULL_FOLDER_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream fileOutputStream =
                    new FileOutputStream(dir.getPath() + File.separator + id + getCurrentDage() + FORMAT)) {
            ObjectOutputStream objectOutputStream =
                    new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(searchMess);
            objectOutputStream.close();
            //записываем дату-день последнего сообщения в преференснсы
            Global.setPrefsLastDateMessage(context, id, getCurrentDage());
            Log.e("SAVING", "DONE NEW LIST CONTACTS");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null s must already have the "_dd-MM-yyyy" form, since it is joined directly after id
     * to make the file name.
     */
    public static ArrayList<UserMassage> LoadList(Context context, String id, String s){
        //Загрузка из папки
        String FULL_FOLDER_PATH = context.getFilesDir() + File.separator + FOLDER_NAME;

        ArrayList<UserMassage> list = new ArrayList<>();
        File dir = new File(FULL_FOLDER_PATH);
        String date = null;

        //если папка существует
        if (dir.exists()) {
            //если дата не пришла загружаем последний день
            if (s == null) {
                date = Global.getPrefsLastDateMessage(context, id);
                if (date == null) {
                    //или за сегодняшниц день
                    date = getCurrentDage();
                }
            } else {
                date = s;
            }
            // A missing day file only logs a message. The caller then gets an empty list, the same
            // as for a day with no messages.
            try (FileInputStream fileInputStream =
                        new FileInputStream(dir.getPath() + File.separator + id + date + FORMAT)) {

                ObjectInputStream objectInputStream =
                        new ObjectInputStream(fileInputStream);

                list = (ArrayList<UserMassage>) objectInputStream.readObject();
                objectInputStream.close();

                Log.e("LOADING", "user: " + id + " date: " + date);
            } catch (FileNotFoundException e) {
                Log.e("LOADING", "Файл с данной датой не найден: " + date);
            } catch (IOException e) {
                Log.e("LOADING", e.toString());
            } catch (ClassNotFoundException e) {
                Log.e("LOADING", e.toString());
            }
        } else {
            // With no folder there are no files yet. It is created and the empty list is returned.
            dir.mkdir();
        }
        return list;
    }

    public static boolean DeletedListMessage(Context context, String id){
        // Returns true when there is no folder at all.
        boolean dell = true;

        String FULL_FOLDER_PATH = context.getFilesDir() + File.separator + FOLDER_NAME;

        File dir = new File(FULL_FOLDER_PATH);

        if (dir.exists()) {
            File[] files = dir.listFiles();
            // Reset before the loop, so a folder that holds no file of this user reports false.
            dell = false;
            for (File file : files) {
                String str = file.getName();
                char ch = str.charAt(0);
                char ch2 = id.charAt(0);

                // Only this user's day files, id + "_dd-MM-yyyy" + FORMAT, match, not those of a
                // user whose id ends in or starts with this id; the last delete decides the result.
                if ( (str.matches(Pattern.quote(id) + "_\\d{2}-\\d{2}-\\d{4}" + Pattern.quote(FORMAT)))  &  (ch == ch2) ) {
                    dell =  file.delete();
                }
            }
        }
        return dell;
    }


}
