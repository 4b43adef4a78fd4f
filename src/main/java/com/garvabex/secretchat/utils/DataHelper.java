/*
 * Date helpers. getPostData turns a GMT server timestamp into a short elapsed-time label in
 * Russian. The other methods build "dd-MM-yyyy" day strings; the LoadDate forms put an underscore
 * in front, which matches how LoadSaveUserMessage names its day files and stores the last day.
 */
package com.garvabex.secretchat.utils;

import android.content.Context;
import android.util.Log;

import com.garvabex.secretchat.Global;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DataHelper {

    public static String getPostData(String CD) {
        String RDate = "";
        try {
            SimpleDateFormat prevCreateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            prevCreateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date serverDate = prevCreateFormat.parse(CD);
            // Both instants are epoch milliseconds, so the difference does not depend on the zone
            // passed to Calendar.
            long CurDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
            long ServDate = serverDate.getTime();


            //тут коректировка на часовой пояс сервера
            long PD = (CurDate - (ServDate - 10800000));
            // Millisecond lengths of a minute, hour, day and week; all fit in int and are divided
            // with long arithmetic, so results truncate. For example, 90 minutes, or 5400000 ms,
            // gives 90 minutes and 1 hour and lands in the hour branch.
            int minuta = 60000;
            int chas = 3600000;
            int day = 86400000;
            int nedel = 604800000;


            // A negative difference, a server time later than now, also gives 0 or less here and
            // takes this label.
            if (PD / minuta <= 0) {
                RDate = "меньше мин";
            } else if ((PD / minuta >= 1) & (PD / chas < 1)) {
                // Each loop only leaves RDate holding the truncated count, so the 90-minute case
                // runs once and returns "1 ч.". Weeks have no upper limit, so 5 weeks gives "5
                // н.".
                for (int i = 0; i < (int) (PD / minuta); i++) {
                    RDate = String.valueOf(i + 1) + " м.";
                }
            } else if ((PD / chas >= 1) & (PD / day < 1)) {
                for (int i = 0; i < (int) (PD / chas); i++) {
                    RDate = String.valueOf(i + 1) + " ч.";
                }
            } else if ((PD / day >= 1) & (PD / nedel < 1)) {
                for (int i = 0; i < (int) (PD / day); i++) {
                    RDate = String.valueOf(i + 1) + " д.";
                }
            } else if (PD / nedel >= 1) {
                for (int i = 0; i < (int) (PD / nedel); i++) {
                    RDate = String.valueOf(i + 1) + " н.";
                }
            } else {
                RDate = "больше мес";
            }
        } catch (ParseException e) {
            // A timestamp that does not parse is only logged, and the method returns the empty
            // string.
            Log.e("DataHelper", e.toString());
        }
        return RDate;
    }

    /**
     * Returns null when no last day is stored or it does not parse. Otherwise it returns the
     * stored day moved Minus days back, with Minus 0 giving the stored day itself, formatted with
     * the leading underscore.
     */
    public static String LoadDate(int Minus, Context context, String idFriends){
        //получение даты последнего сообщения
        //int Minus - сколько дней назад
        //получаем дату из преференсов

        String dateLastMess = Global.getPrefsLastDateMessage(context, idFriends);
        // The stored value carries the leading underscore, so the pattern includes it.
        SimpleDateFormat format1 = new SimpleDateFormat("_dd-MM-yyyy");
        Date dt1 = null;
        if (dateLastMess != null) {
            try {
                dt1 = format1.parse(dateLastMess);
                Calendar c = Calendar.getInstance();

                if (dt1 != null) {
                    c.setTime(dt1);
                }
                // Calendar.add rolls across month and year boundaries, so stepping back from the
                // first of a month gives the last day of the previous month.
                c.add(Calendar.DAY_OF_YEAR, -Minus);
                DateFormat fmt = new SimpleDateFormat("dd-MM-yyyy");

                Log.e("DATE MINUS", fmt.format(c.getTime()));

                return "_" + fmt.format(c.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else {
            return null;
        }
        return null;

    }

    /**
     * Same result shape as the other LoadDate, but counted back from today's local date instead of
     * a stored day.
     */
    public static String LoadDate(int Minus){
        //int Minus - сколько дней назад

        Calendar c = Calendar.getInstance();

        c.add(Calendar.DAY_OF_YEAR, -Minus);
        DateFormat fmt = new SimpleDateFormat("dd-MM-yyyy");

        Log.e("DATE MINUS", fmt.format(c.getTime()));

        return "_" + fmt.format(c.getTime());

    }


    /**
     * Today's local day with no underscore; LoadSaveUserMessage.SaveList compares it with each
     * message's date.
     */
    public static String getCD(){
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        return sdf.format(new Date(date));
    }

    /**
     * Today's local date and 24-hour time.
     */
    public static String getCDLong(){
        long date = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return sdf.format(new Date(date));
    }

}
