package com.garvabex.secretchat.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.garvabex.secretchat.ChatHarness;
import com.garvabex.secretchat.Global;
import com.garvabex.secretchat.METOD;
import com.garvabex.secretchat.MainActivity;
import com.garvabex.secretchat.PrefsName;
import com.garvabex.secretchat.R;
import com.garvabex.secretchat.message.FragmentDialogUser;
import com.garvabex.secretchat.message.MessageMode;
import com.garvabex.secretchat.message.UserMassage;
import com.garvabex.secretchat.utils.DataHelper;
import com.garvabex.secretchat.utils.LoadSaveUserMessage;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import stubs.Gcm;

public class PushReceiverTest extends ChatHarness {

    private String myPushId;
    private ActivityController<MainActivity> main;

    @Before
    public void annaWithFriends() throws Exception {
        serverUser("anna", "pw", "Анна");
        serverUser("boris", "pw", "Борис");
        serverUser("vera", "pw", "Вера");
        otherPhone("boris", "pw");
        otherPhone("vera", "pw");
        myPushId = signIn("anna", "pw", "Анна");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private void deliver() throws Exception {
        Gcm.deliver(app, server, myPushId);
        idle();
    }

    /** A report (delivered, seen, online...) from that user's phone to anna. */
    private void report(String topic, String from) throws Exception {
        post("push.php", "topic", topic, "title", from, "token", "anna");
    }

    /** "topic:title" of each push that user's phone got. */
    private List<String> gotBy(String login) throws Exception {
        List<String> got = new ArrayList<>();
        JSONArray pushes = pushesFor("phone-" + login);
        for (int i = 0; i < pushes.length(); i++) got.add(pushes.getJSONObject(i).getString("topic") + ":" + pushes.getJSONObject(i).getString("title"));
        return got;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The message as its row shows it. */
    private static String text(UserMassage message) {
        return message.getMode().equals(MessageMode.MESSAGE) ? StringEscapeUtils.unescapeJava(Global.fromX(message.getMsg(), PrefsName.X)) : message.getMsg();
    }

    private int count(String key) {
        return Global.getPrefs(app).getInt(key, 0);
    }

    private String footer() {
        return FragmentDialogUser.info_text.getText().toString();
    }

    @Test
    public void whileTheDialogIsOpenATextAndAStickerShowInTheListWithoutNotification() throws Exception {
        openDialog("boris", "Борис", "phone-boris");
        pushesFor("phone-boris"); // what opening the dialog sent
        sendFrom("boris", "Борис", "anna", "Привет!\nКак ты?", MessageMode.MESSAGE);
        sendFrom("boris", "Борис", "anna", "Smile/sm5.png", MessageMode.STICKER);
        deliver();

        List<UserMassage> list = FragmentDialogUser.list_message;
        assertEquals(2, list.size());
        assertEquals(PrefsName.MESSAGE_INCOM, list.get(0).getOutgo());
        assertEquals("Привет!\nКак ты?", text(list.get(0)));
        assertEquals("Smile/sm5.png", text(list.get(1)));
        assertEquals(0, notifications().size());
        assertEquals(0, count(PrefsName.NEW_MESSAGE_INT));
        assertEquals(2, gotBy("boris").stream().filter(t -> t.equals(METOD.MESSAGE_DELIVERED + ":anna")).count());
    }

    @Test
    public void whileItIsNotOpenTheyAreStoredCountedAndTheNotificationOpensTheDialog() throws Exception {
        sendFrom("boris", "Борис", "anna", "Первое", MessageMode.MESSAGE);
        sendFrom("boris", "Борис", "anna", "Второе", MessageMode.MESSAGE);
        sendFrom("vera", "Вера", "anna", "Smile/sm7.png", MessageMode.STICKER);
        deliver();

        assertEquals(2, LoadSaveUserMessage.LoadList(app, "boris", DataHelper.LoadDate(0)).size());
        assertEquals("Smile/sm7.png", LoadSaveUserMessage.LoadList(app, "vera", DataHelper.LoadDate(0)).get(0).getMsg());
        assertEquals(3, count(PrefsName.NEW_MESSAGE_INT));
        assertEquals(2, count("boris" + PrefsName.NEW_MESSAGE_INT));
        assertEquals(2, notifications().size());
        assertTrue(gotBy("boris").contains(METOD.MESSAGE_DELIVERED + ":anna"));

        Notification fromBoris = notifications().getAllNotifications().stream()
                .filter(n -> "Борис".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals("Второе", fromBoris.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(fromBoris.contentIntent).getSavedIntent();
        assertEquals(PrefsName.INTENT_MESSAGE, open.getStringExtra(PrefsName.INTENT_OPEN_FRAGMENT));

        MainActivity tapped = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle();
        assertTrue(MainActivity.list_fragment.get(MainActivity.list_fragment.size() - 1) instanceof FragmentDialogUser);
        assertEquals("phone-boris", FragmentDialogUser.USER_REG_ID);
        assertEquals("Первое", text(FragmentDialogUser.list_message.get(0)));
        assertEquals("Борис", tapped.getSupportActionBar().getTitle());
        assertEquals(0, count("boris" + PrefsName.NEW_MESSAGE_INT));
        assertEquals(1, count(PrefsName.NEW_MESSAGE_INT));
        assertEquals(1, notifications().size());
    }

    @Test
    public void deliveredSeenAndOnlineShowInTheOpenDialog() throws Exception {
        openDialog("boris", "Борис", "phone-boris");
        ((EditText) main.get().findViewById(R.id.text_new_mess)).setText("Ты тут?");
        main.get().findViewById(R.id.btn_send_mess).performClick();
        idle();
        report(METOD.MESSAGE_DELIVERED, "boris");
        deliver();
        assertEquals(app.getString(R.string.info_message_delivered), footer());
        report(METOD.MESSAGE_SEEN, "vera"); // another dialog's report leaves this one alone
        deliver();
        assertEquals(app.getString(R.string.info_message_delivered), footer());
        report(METOD.MESSAGE_SEEN, "boris");
        report(METOD.CHECK_USER_ONLINE_RESPONSE, "boris");
        deliver();
        assertEquals(app.getString(R.string.info_message_seen), footer());
        assertEquals("boris - online", main.get().getSupportActionBar().getSubtitle());
    }

    @Test
    public void theReceiverBranches() throws Exception {
        // online checks are answered only while MainActivity is in front
        report(METOD.CHECK_USER_ONLINE, "boris");
        deliver();
        assertEquals(List.of(METOD.CHECK_USER_ONLINE_RESPONSE + ":anna"), gotBy("boris"));
        main.pause();
        report(METOD.CHECK_USER_ONLINE, "boris");
        deliver();
        assertEquals(List.of(), gotBy("boris"));
        main.resume();

        // with boris's dialog open, vera's message goes to her file and a notification
        openDialog("boris", "Борис", "phone-boris");
        sendFrom("vera", "Вера", "anna", "Это Вера", MessageMode.MESSAGE);
        deliver();
        assertEquals(0, FragmentDialogUser.list_message.size());
        assertEquals(1, LoadSaveUserMessage.LoadList(app, "vera", DataHelper.LoadDate(0)).size());
        assertEquals(1, notifications().size());
        // vera's message sent for her open dialog but reaching boris's, opened meanwhile, goes to her day
        app.sendBroadcast(new Intent(PrefsName.NEW_MESSAGE_INTENT).putExtra(PrefsName.EXSTRA_TITLE, "vera")
                .putExtra(PrefsName.EXSTRA_MSG, "Smile/sm1.png").putExtra(PrefsName.EXSTRA_SEND_MODE, MessageMode.STICKER));
        idle();
        assertEquals(0, FragmentDialogUser.list_message.size());
        assertEquals("Smile/sm1.png", LoadSaveUserMessage.LoadList(app, "vera", DataHelper.LoadDate(0)).get(1).getMsg());

        // the dialog open with the app in the background: in the list and notified, seen on return
        main.pause();
        pushesFor("phone-boris");
        sendFrom("boris", "Борис", "anna", "Ау", MessageMode.MESSAGE);
        deliver();
        assertEquals(1, FragmentDialogUser.list_message.size());
        assertEquals(2, notifications().size());
        assertEquals(List.of(METOD.MESSAGE_DELIVERED + ":anna"), gotBy("boris"));
        main.resume();
        idle();
        assertEquals(List.of(METOD.MESSAGE_SEEN + ":anna"), gotBy("boris"));
        assertEquals(1, notifications().size());
    }
}
