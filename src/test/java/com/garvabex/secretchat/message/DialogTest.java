/*
 * Robolectric tests cover one dialog screen, FragmentDialogUser inside MainActivity. They check
 * sending texts and the footer's status line, loading older days on scroll, per-list adapters, the
 * sticker panel, and copying a message by long press. Before each test, anna and boris exist on
 * the server, boris has a phone to receive pushes, anna is signed in and MainActivity is set up.
 * type() fills the input and presses send, footer() reads the static info text, and borisGot()
 * drains boris's pushes into readable strings. Many checks read FragmentDialogUser's static
 * fields, which reflect the dialog opened last.
 */
package com.garvabex.secretchat.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;

import com.garvabex.secretchat.ChatHarness;
import com.garvabex.secretchat.Global;
import com.garvabex.secretchat.METOD;
import com.garvabex.secretchat.MainActivity;
import com.garvabex.secretchat.PositionMain;
import com.garvabex.secretchat.PrefsName;
import com.garvabex.secretchat.R;
import com.garvabex.secretchat.utils.DataHelper;
import com.garvabex.secretchat.utils.LoadSaveUserMessage;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DialogTest extends ChatHarness {

    private MainActivity main;

    @Before
    public void annaTalksToBoris() throws Exception {
        serverUser("anna", "pw", "Анна");
        serverUser("boris", "pw", "Борис");
        otherPhone("boris", "pw");
        signIn("anna", "pw", "Анна");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void type(String text) {
        ((EditText) main.findViewById(R.id.text_new_mess)).setText(text);
        // The send button reads the input set just before.
        main.findViewById(R.id.btn_send_mess).performClick();
    }

    private static String footer() {
        return FragmentDialogUser.info_text.getText().toString();
    }

    /** The messages from anna that boris's phone got, as "sender>mode:message" (texts deciphered). */
    private List<String> borisGot() throws Exception {
        List<String> got = new ArrayList<>();
        JSONArray pushes = pushesFor("phone-boris");
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            String mode = push.optString("mode"), message = push.optString("message");
            // Texts travel enciphered with the key PrefsName.X and Java-escaped, so they are
            // deciphered, then unescaped. Stickers keep their raw message.
            if (mode.equals(MessageMode.MESSAGE)) message = StringEscapeUtils.unescapeJava(Global.fromX(message, PrefsName.X));
            // Only NEW_MESSAGE pushes count; others on the queue are read and dropped, since
            // reading drains it.
            if (push.getString("topic").equals(METOD.NEW_MESSAGE)) got.add(push.getString("title") + ">" + mode + ":" + message);
        }
        return got;
    }

    @Test
    public void aTextIsSentThroughPushPhpAndTheFooterSaysSendingThenSentOrNotSent() throws Exception {
        serverUser("carl", "pw", "Карл");
        otherPhone("carl", "pw");
        // carl bans anna on the server, so her messages to him are refused.
        post("banned_users.php", "my_login", "carl", "ban_user_login", "anna");
        serverUser("dima", "pw", "Дима"); // no phone, so no push id

        openDialog("boris", "Борис", "phone-boris");
        // An empty text sends nothing and leaves the footer empty.
        type("");
        assertEquals("", footer());
        type("Привет, Борис!");
        // The footer says sending at once and changes to sent only after the queued work runs.
        assertEquals(app.getString(R.string.info_message_sending), footer());
        idle();
        assertEquals(app.getString(R.string.info_message_send), footer());
        type("Как дела? \"ок\" 👋");
        idle();
        // Quotes and emoji come through exactly after deciphering; both pushes carry anna as title
        // and the _message mode.
        assertEquals(List.of("anna>_message:Привет, Борис!", "anna>_message:Как дела? \"ок\" 👋"), borisGot());
        List<UserMassage> today = LoadSaveUserMessage.LoadList(app, "boris", DataHelper.LoadDate(0));
        assertEquals(2, today.size());
        // The sent texts are journalled today under boris and marked outgoing.
        assertEquals(PrefsName.MESSAGE_OTGOING, today.get(1).getOutgo());

        openDialog("carl", "Карл", "phone-carl");
        type("Карл, ты меня забанил?");
        idle();
        // A push refused because of the ban shows not sent.
        assertEquals(app.getString(R.string.info_message_not_send), footer());
        openDialog("dima", "Дима", "");
        type("Дима?");
        idle();
        // An empty push id also ends in not sent.
        assertEquals(app.getString(R.string.info_message_not_send), footer());
    }

    private void writeDay(String login, String day, int count) throws Exception {
        ArrayList<UserMassage> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each text is "day #i", enciphered as the app stores it. The time cycles from 10:00
            // to 10:09, so i = 11 gives 10:01.
            list.add(new UserMassage(null, "Борис", login, "phone-boris", "", Global.toX(day + " #" + i, PrefsName.X),
                    PrefsName.MESSAGE_INCOM, "10:0" + i % 10, day, MessageMode.MESSAGE));
        }
        File dir = new File(app.getFilesDir(), PrefsName.JournalFolder);
        dir.mkdirs();
        // Writes one serialized ArrayList of messages to login_day plus the journal ending, in the
        // journal folder; this is the file the dialog screen reads back.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, login + "_" + day + PrefsName.ListEnds)))) {
            out.writeObject(list);
        }
    }

    @Test
    public void olderDaysLoadWhenTheListIsScrolledToTheTop() throws Exception {
        writeDay("vera", "01-03-2023", 1); // a short last day: the days up to 90 back load at once
        writeDay("vera", "01-01-2023", 2);
        // Marks 01-03-2023 as vera's newest day; the leading underscore matches the file-name
        // form.
        Global.setPrefsLastDateMessage(app, "vera", "_01-03-2023");
        openDialog("vera", "Вера", "");
        // 1 + 2 messages: the last day alone is short, so 01-01-2023, 59 days earlier, loads too.
        assertEquals(3, FragmentDialogUser.list_message.size());

        writeDay("boris", "01-03-2023", 12);
        writeDay("boris", "27-02-2023", 2); // 28-02 had no messages
        Global.setPrefsLastDateMessage(app, "boris", "_01-03-2023");
        openDialog("boris", "Борис", "phone-boris");
        // Twelve messages fill the first load, so 27-02 is not read yet.
        assertEquals(12, FragmentDialogUser.list_message.size());
        assertEquals(12, FragmentDialogUser.listMess.getLastVisiblePosition()); // it opens at the newest row, the footer below it

        // Moving to a middle row and then to the top loads the next older day. 28-02 has no file
        // and is skipped, so 27-02's two messages are added.
        FragmentDialogUser.listMess.setSelection(6);
        idle();
        FragmentDialogUser.listMess.setSelection(0);
        idle();
        assertEquals(14, FragmentDialogUser.list_message.size());
        // Older messages go in front: row 0 is now the first message of 27-02-2023.
        assertEquals("27-02-2023 #0", Global.fromX(FragmentDialogUser.list_message.get(0).getMsg(), PrefsName.X));
    }

    @Test
    public void eachDialogAdapterReadsItsOwnList() {
        ArrayList<UserMassage> boris = new ArrayList<>(), vera = new ArrayList<>();
        for (int i = 0; i < 2; i++) boris.add(new UserMassage(null, "Борис", "boris", "", "", "b" + i, PrefsName.MESSAGE_INCOM, "10:00", "01-03-2023", MessageMode.MESSAGE));
        vera.add(new UserMassage(null, "Вера", "vera", "", "", "v", PrefsName.MESSAGE_INCOM, "10:00", "02-03-2023", MessageMode.MESSAGE));
        AdapterDialog shown = new AdapterDialog(app, R.layout.row_user_message, R.layout.message_header, boris);
        new AdapterDialog(app, R.layout.row_user_message, R.layout.message_header, vera); // another dialog's list
        // Building a second adapter on vera's list leaves the first reading boris's list: row 1 is
        // b1.
        assertEquals("b1", shown.getItem(1).getMsg());
        // Both boris messages share 01-03-2023, so row 1 sits under the first header, id 0.
        assertEquals(0, shown.getHeaderId(1));
    }

    @Test
    public void theStickerPanelSwapsCategoriesAndATapSendsTheSticker() throws Exception {
        openDialog("boris", "Борис", "phone-boris");
        View panel = main.findViewById(R.id.ll_stikers);
        main.findViewById(R.id.btn_stickers).performClick();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Opening the panel records the stickers-open position, so Back closes the panel instead
        // of leaving the dialog.
        assertEquals(PositionMain.POSITION_STICKERS_OPEN, MainActivity.POSITION_FRAGMENT);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
        // After Back, the dialog fragment is still the last in the list.
        assertTrue(MainActivity.list_fragment.get(MainActivity.list_fragment.size() - 1) instanceof FragmentDialogUser);

        // The first tap sends the first sticker of the first category. Tapping the second category
        // tab then swaps the grid, and its third cell is sent next.
        main.findViewById(R.id.btn_stickers).performClick();
        idle();
        ((GridView) main.findViewById(R.id.stickers_grid)).getChildAt(0).findViewById(R.id.sticker).performClick();
        ((RecyclerView) main.findViewById(R.id.listSticers)).getChildAt(1).performClick();
        idle();
        ((GridView) main.findViewById(R.id.stickers_grid)).getChildAt(2).findViewById(R.id.sticker).performClick();
        idle();
        // Stickers travel as their asset path in plain text.
        assertEquals(List.of("anna>_sticker:Smile/sm1.png", "anna>_sticker:SmileGysha/3.png"), borisGot());
        // The second sent item is kept in the dialog list with the sticker mode.
        assertEquals(MessageMode.STICKER, FragmentDialogUser.list_message.get(1).getMode());
        assertEquals(app.getString(R.string.info_message_send), footer());
    }

    private String copy(int row) {
        // The latest popup before the long press; if it is still the latest afterwards, no menu
        // opened and null is returned.
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        FragmentDialogUser.listMess.setSelection(row); // the list opens at its newest rows
        idle();
        // Converts the adapter position to a child index by subtracting the first visible
        // position; for example, row 3 with row 1 first visible is child 2.
        FragmentDialogUser.listMess.getListChildAt(row - FragmentDialogUser.listMess.getFirstVisiblePosition()).findViewById(R.id.message_backrgaund).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        if (popup == before) return null;
        // The first menu item copies the message text to the clipboard and confirms with a toast.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertEquals(app.getString(R.string.copy_text_ok), ShadowToast.getTextOfLatestToast());
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void aLongPressCopiesTheTextOfAMessage() throws Exception {
        openDialog("boris", "Борис", "phone-boris");
        type("Встреча в 7 \"у входа\"");
        idle();
        type("Ответ: C:\\new\\файл 👍");
        idle();
        sendFrom("boris", "Борис", "anna", "Хорошо, до встречи 😊", MessageMode.MESSAGE);
        sendFrom("boris", "Борис", "anna", "Smile/sm2.png", MessageMode.STICKER);
        // Here the push id comes from the stored USER_TOKEN_PUSH preference rather than from a
        // kept signIn() result.
        stubs.Gcm.deliver(app, server, Global.getPrefsFromX(app, PrefsName.USER_TOKEN_PUSH));
        idle();

        // Rows 0 to 3 are anna's two texts, then boris's text and sticker, in sending order.
        // Quotes, backslashes and emoji come back exactly.
        assertEquals("Встреча в 7 \"у входа\"", copy(0));
        assertEquals("Ответ: C:\\new\\файл 👍", copy(1));
        assertEquals("Хорошо, до встречи 😊", copy(2));
        assertSame(null, copy(3)); // a sticker has no text to copy
    }
}
