/*
 * Robolectric tests cover the conversation list that FragmentAllMessage shows in MainActivity.
 * They check ordering by last message time, unread counts per row and in the drawer, deleting a
 * dialog with its files, banning and freeing a sender, and sorting stored dialogs by real date.
 * signInAnna() creates three server users and signs in as anna, keeping her push id in me.
 * sendFrom() queues messages on the server, and deliver() hands them to the app. Row helpers find
 * rows by shown name in the static FragmentAllMessage.listMessage and drive each row's popup menu.
 */
package com.garvabex.secretchat.message;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garvabex.secretchat.ChatHarness;
import com.garvabex.secretchat.Global;
import com.garvabex.secretchat.METOD;
import com.garvabex.secretchat.MainActivity;
import com.garvabex.secretchat.PrefsName;
import com.garvabex.secretchat.R;
import com.garvabex.secretchat.utils.DataHelper;
import com.garvabex.secretchat.utils.LoadSaveListDialogs;
import com.garvabex.secretchat.utils.LoadSaveUserMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.Gcm;

public class ConversationsTest extends ChatHarness {

    /**
     * anna's push id from signIn(); deliver() needs it, so signInAnna() must run first.
     */
    private String me;

    private void signInAnna() throws Exception {
        serverUser("anna", "pw", "Анна");
        serverUser("boris", "pw", "Борис");
        serverUser("vera", "pw", "Вера");
        me = signIn("anna", "pw", "Анна");
    }

    private void deliver() throws Exception {
        Gcm.deliver(app, server, me);
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The names on the rows, top to bottom. */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        ListView list = FragmentAllMessage.listMessage;
        // Each row's name sits in its R.id.time view; only rows currently laid out as children are
        // counted.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.time));
        return names;
    }

    private static View row(String name) {
        // The name must be shown, or indexOf gives -1 and there is no row.
        return FragmentAllMessage.listMessage.getChildAt(names().indexOf(name));
    }

    private static PopupMenu menu(String name) {
        row(name).findViewById(R.id.btn_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static String banWord(String name) {
        // Item id 1 is the ban entry; its title reads go_to_ban or go_from_ban, following the
        // sender's current state.
        return menu(name).getMenu().findItem(1).getTitle().toString();
    }

    private static void pick(String name, int item) {
        PopupMenu menu = menu(name);
        // As the tests below use them, item 0 deletes the dialog and item 1 toggles the ban.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    private File today(String login) {
        // Today's journal file for a login, inside the app's files folder.
        return new File(app.getFilesDir(), PrefsName.JournalFolder + "/" + login + DataHelper.LoadDate(0) + PrefsName.ListEnds);
    }

    @Test
    public void dialogsShowNewestFirstWithUnreadCountAndDateAndATapOpensOne() throws Exception {
        signInAnna();
        sendFrom("boris", "Борис", "anna", "Привет", MessageMode.MESSAGE);
        sendFrom("boris", "Борис", "anna", "Ты тут?", MessageMode.MESSAGE);
        deliver();
        Thread.sleep(1100); // the dialogs' times are in whole seconds
        sendFrom("vera", "Вера", "anna", "Hi", MessageMode.MESSAGE);
        deliver();
        openMain();
        // Вера's message is over a second newer, so her row comes first, although Борис has more
        // messages.
        assertEquals(asList("Вера", "Борис"), names());
        // Unread counts are per dialog: Борис sent two, Вера one.
        assertEquals("2", text(row("Борис"), R.id.num_new_message));
        assertEquals("1", text(row("Вера"), R.id.num_new_message));
        // The date column shows the value of DataHelper.getCD() for a message received today.
        assertEquals(DataHelper.getCD(), text(row("Борис"), R.id.time_last_message));

        row("Борис").performClick();
        idle();
        // A tap pushes FragmentDialogUser as the second fragment and sets its static USER_LOGIN to
        // the row's login.
        assertTrue(MainActivity.list_fragment.get(1) instanceof FragmentDialogUser);
        assertEquals("boris", FragmentDialogUser.USER_LOGIN);
    }

    @Test
    public void deletingADialogTakesItsDayFilesPicturesAndUnreadCountFromTheTotal() throws Exception {
        signInAnna();
        sendFrom("boris", "Борис", "anna", "Привет", MessageMode.MESSAGE);
        post("push.php", "topic", METOD.NEW_IMAGE, "title", "boris", "token", "anna", "message", "Stickers/cat.png", // a file the server serves
                "my_token", "phone-boris", "my_login", "boris", "user_name", "Борис", "send_time", "12:00", "mode", MessageMode.IMAGE);
        sendFrom("boris", "Борис", "anna", "Смотри", MessageMode.MESSAGE);
        sendFrom("vera", "Вера", "anna", "Hi", MessageMode.MESSAGE);
        deliver();
        // Waits until the app has counted all four incoming items, the image included.
        waitUntil(() -> Global.getPrefs(app).getInt(PrefsName.NEW_MESSAGE_INT, 0) == 4);
        LoadSaveUserMessage.SaveList(app, new ArrayList<>(), "bboris"); // a login ending in "boris"
        // Before deletion, boris's received picture sits in this folder and his journal for today
        // exists.
        File pictures = new File(Environment.getExternalStorageDirectory(), "Message/boris");
        assertTrue(pictures.isDirectory() && today("boris").exists());
        openMain();
        assertEquals("4", navCount());

        // Deleting Борис removes his three unread items from the drawer total, his dialog entry,
        // his pictures folder and his day file. Вера's file and the empty bboris file stay, so
        // files are matched by the whole login, not by its ending.
        pick("Борис", 0);
        assertEquals("1", navCount()); // 4 - 3
        assertEquals(asList("Вера"), names());
        assertEquals(1, LoadSaveListDialogs.LoadList(app).size());
        assertFalse(pictures.exists() || today("boris").exists());
        assertTrue(today("vera").exists() && today("bboris").exists());

        sendFrom("boris", "Борис", "anna", "Ты где?", MessageMode.MESSAGE);
        deliver();
        // After deletion Борис starts a fresh dialog, so only the message sent since counts.
        assertEquals("1", text(row("Борис"), R.id.num_new_message)); // only the new one
        assertEquals("2", navCount());
        pick("Вера", 0);
        pick("Борис", 0);
        // With nothing unread, the drawer counter is empty rather than 0, and the stored total is
        // 0.
        assertEquals("", navCount());
        assertEquals(0, Global.getPrefs(app).getInt(PrefsName.NEW_MESSAGE_INT, -1));
    }

    @Test
    public void banThenFreeAgainWithTheMenuWordFollowing() throws Exception {
        signInAnna();
        sendFrom("boris", "Борис", "anna", "Привет", MessageMode.MESSAGE);
        sendFrom("vera", "Вера", "anna", "Hi", MessageMode.MESSAGE);
        deliver();
        openMain();
        String ban = app.getString(R.string.go_to_ban);
        assertEquals(ban, banWord("Борис"));
        // Banning Борис flips only his menu word; the server then answers his next send with
        // failure 1.
        pick("Борис", 1);
        assertEquals(app.getString(R.string.go_from_ban), banWord("Борис"));
        assertEquals(ban, banWord("Вера"));
        assertTrue(sendFrom("boris", "Борис", "anna", "Эй", MessageMode.MESSAGE).contains("\"failure\":1"));

        // Choosing the same item again frees him, and the server accepts his messages with success
        // 1.
        pick("Борис", 1);
        assertEquals(ban, banWord("Борис"));
        assertTrue(sendFrom("boris", "Борис", "anna", "Эй", MessageMode.MESSAGE).contains("\"success\":1"));
    }

    @Test
    public void theListPutsTheNewestDialogFirstAcrossDaysMonthsAndYears() throws Exception {
        signInAnna();
        ArrayList<ListUserMassage> stored = new ArrayList<>();
        // Dates are stored as dd-MM-yyyy text, which sorts wrongly as plain strings. Descending
        // text puts 31-12-2020 first, while by date 02-03-2021 is the newest.
        stored.add(new ListUserMassage(null, "Март", "mart", "", "", "02-03-2021 09:00:00"));
        stored.add(new ListUserMassage(null, "Февраль", "fevral", "", "", "28-02-2021 10:00:00"));
        stored.add(new ListUserMassage(null, "Декабрь", "dekabr", "", "", "31-12-2020 23:59:59"));
        LoadSaveListDialogs.SaveList(app, stored);
        MainActivity main = openMain();
        assertEquals(asList("Март", "Февраль", "Декабрь"), names());

        sendFrom("vera", "Вера", "anna", "Hi", MessageMode.MESSAGE); // arrives while the list shows
        deliver();
        // A message arriving while the list shows is added at the top at once.
        assertEquals(asList("Вера", "Март", "Февраль", "Декабрь"), names());

        openDialog("vera", "Вера", "phone-vera"); // a new sender's message arrives while another screen shows
        sendFrom("boris", "Борис", "anna", "Привет", MessageMode.MESSAGE);
        deliver();
        // Returning to the list through the drawer rebuilds it, so a dialog created while another
        // screen showed now appears.
        main.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(R.id.nav_message));
        idle();
        assertTrue(names().contains("Борис"));
    }
}
