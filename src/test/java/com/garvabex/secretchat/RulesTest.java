/*
 * Checks three rules without going through the screens. First, toX and fromX give back every text
 * and write only printable ASCII. Second, day files are named, paged back and saved by day. Third,
 * opening a dialog takes its unread count off the total without going below zero.
 */
package com.garvabex.secretchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.garvabex.secretchat.message.MessageMode;
import com.garvabex.secretchat.message.UserMassage;
import com.garvabex.secretchat.utils.DataHelper;
import com.garvabex.secretchat.utils.LoadSaveUserMessage;

import org.apache.commons.lang3.StringEscapeUtils;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class RulesTest extends ChatHarness {

    @Test
    public void theCipherGivesEveryTextBackAndWritesPlainAscii() {
        // The samples cover Cyrillic, emoji made of surrogate pairs with a skin-tone modifier, the
        // empty string, quote, backslash, newline, tab and symbols, and one repeated word.
        for (String text : new String[]{"Привет, мир", "эмодзи 😀👍🏽", "", "a\"b\\c\n\t&=+", "hello hello hello"}) {
            String x = Global.toX(text, PrefsName.X);
            // Only characters 0x21 to 0x7e may appear, so no space, control or non-ASCII character
            // is left after encoding.
            assertTrue(x, x.matches("[\\x21-\\x7e]*"));
            assertEquals(text, Global.fromX(x, PrefsName.X));
            // The order a sent message uses, escapeJava then toX, is undone by fromX then
            // unescapeJava, as PushReceiver's notify does.
            String sent = Global.toX(StringEscapeUtils.escapeJava(text), PrefsName.X);
            assertEquals(text, StringEscapeUtils.unescapeJava(Global.fromX(sent, PrefsName.X)));
            // The repeated word must not show through in the encoded form.
            if (!text.isEmpty()) assertFalse(x.contains("hello"));
        }
    }

    private static UserMassage message(String text, String day) {
        // An incoming message from one sender, with its text encoded, a fixed time and the day
        // that is passed in.
        return new UserMassage(null, "Борис", "boris", "", "", Global.toX(text, PrefsName.X), PrefsName.MESSAGE_INCOM, "12:00", day, MessageMode.MESSAGE);
    }

    @Test
    public void dayFilesAreKeptPerDayAndPagedBackAcrossMonthAndYearEnds() {
        // With no stored last day, LoadDate with a login returns null.
        assertNull(DataHelper.LoadDate(1, app, "boris"));
        Global.setPrefsLastDateMessage(app, "boris", "_01-03-2023");
        // LoadDate(n, app, login) steps n days back from the stored last day. One day back from a
        // month's first day lands on the previous month's last day, with February counted as 28 or
        // 29 days by year. One day back from the first of January lands in the year before.
        assertEquals("_28-02-2023", DataHelper.LoadDate(1, app, "boris"));
        assertEquals("_31-01-2023", DataHelper.LoadDate(29, app, "boris"));
        Global.setPrefsLastDateMessage(app, "boris", "_01-03-2024");
        assertEquals("_29-02-2024", DataHelper.LoadDate(1, app, "boris"));
        Global.setPrefsLastDateMessage(app, "boris", "_01-01-2024");
        assertEquals("_31-12-2023", DataHelper.LoadDate(1, app, "boris"));

        // SaveList writes only today's messages into today's file and makes today the last day
        ArrayList<UserMassage> list = new ArrayList<>(List.of(message("вчера", "31-12-2023"),
                message("сегодня 1", DataHelper.getCD()), message("сегодня 2", DataHelper.getCD())));
        // Of the three messages, only the two dated getCD() go into today's file, and the last day
        // becomes LoadDate(0), the same key PushReceiver loads.
        LoadSaveUserMessage.SaveList(app, list, "boris");
        assertEquals(DataHelper.LoadDate(0), Global.getPrefsLastDateMessage(app, "boris"));
        List<UserMassage> today = LoadSaveUserMessage.LoadList(app, "boris", null);
        assertEquals(2, today.size());
        assertEquals("сегодня 1", Global.fromX(today.get(0).getMsg(), PrefsName.X));
        assertEquals(today.size(), LoadSaveUserMessage.LoadList(app, "boris", DataHelper.LoadDate(0, app, "boris")).size());
        // The day before the last one has no file, and another login has none at all, so both
        // lists come back empty rather than null.
        assertEquals(0, LoadSaveUserMessage.LoadList(app, "boris", DataHelper.LoadDate(1, app, "boris")).size());
        assertEquals(0, LoadSaveUserMessage.LoadList(app, "vera", null).size());
    }

    @Test
    public void readingADialogTakesItsUnreadCountOffTheTotalButNeverBelowZero() throws Exception {
        serverUser("anna", "pw", "Анна");
        signIn("anna", "pw", "Анна");
        // The total is 4 and the two senders hold 3 and 5. Opening the first gives 4 - 3 = 1.
        // Opening the second would give 1 - 5 = -4, which is held at 0, and the badge shows empty
        // text at zero.
        Global.getPrefs(app).edit().putInt(PrefsName.NEW_MESSAGE_INT, 4).putInt("boris" + PrefsName.NEW_MESSAGE_INT, 3)
                .putInt("vera" + PrefsName.NEW_MESSAGE_INT, 5).commit(); // vera's count is out of step with the total
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TextView badge = (TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_message).getActionView();
        assertEquals("4", badge.getText().toString());

        openDialog("boris", "Борис", "");
        assertEquals(1, Global.getPrefs(app).getInt(PrefsName.NEW_MESSAGE_INT, -1));
        assertEquals(0, Global.getPrefs(app).getInt("boris" + PrefsName.NEW_MESSAGE_INT, -1));
        assertEquals("1", badge.getText().toString());
        openDialog("vera", "Вера", "");
        assertEquals(0, Global.getPrefs(app).getInt(PrefsName.NEW_MESSAGE_INT, -1));
        assertEquals(0, Global.getPrefs(app).getInt("vera" + PrefsName.NEW_MESSAGE_INT, -1));
        assertEquals("", badge.getText().toString());
    }
}
