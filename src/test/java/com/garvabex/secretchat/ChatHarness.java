package com.garvabex.secretchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.garvabex.secretchat.message.FragmentDialogUser;
import com.garvabex.secretchat.message.MessageMode;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.ChatServer;
import stubs.Gcm;

/**
 * Runs the app in Robolectric against the server stand-in on 127.0.0.1; BackgroundTask's work
 * runs as soon as it is started, and its onPostExecute at the next idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ChatHarness {

    protected ChatServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = new ChatServer(0);
        // Set before the app runs any request in the test.
        System.setProperty("secretchat.server", server.baseUrl());
        app = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // the app's statics outlive a test in Robolectric's sandbox
        MainActivity.list_fragment.clear();
        MainActivity.list_title.clear();
        MainActivity.list_sab_title.clear();
        MainActivity.MODE_IN_PAUSE = false;
        MainActivity.activity = null;
        MainActivity.imageUri = null;
        MainActivity.LIST_USER_LAST_SEARCH_FERST_VISIBLE_POSSITION = 0;
        MainActivity.POSITION_FRAGMENT = PositionMain.POSITION_0;
        // With "" no sender's dialog counts as open until openDialog sets it.
        FragmentDialogUser.USER_LOGIN = "";
        FragmentUser.list.clear();
    }

    @After
    public void stopServer() {
        // the lists' scrolling and layout end in the test that started them, not in the next one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        server.stop();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work on other threads included). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s. Each round idles the main looper, so work posted from
        // other threads, such as a downloaded picture's message, gets to run.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
        }
    }

    /** A user on the server, as register.php makes him. */
    protected void serverUser(String login, String pass, String name) throws Exception {
        post("register.php", "user_login", login, "user_pass", pass, "user_name", name, "imei", "", "public", "");
    }

    /** Signed in on this phone as ActivityLogin leaves it, with a push id from GCM. */
    protected String signIn(String login, String pass, String name) throws Exception {
        // The idle lets main-looper work queued by the registration run before the logins are
        // stored.
        String pushId = Gcm.register(app);
        idle();
        Global.setPrefsToX(app, PrefsName.USER_LOGIN, login);
        Global.setPrefsToX(app, PrefsName.USER_PASS, pass);
        Global.setPrefsToX(app, PrefsName.USER_NAME, name);
        // The push id travels in the "public" field, so pushes for this login reach this phone.
        post("login.php", "login_name", login, "login_pass", pass, "imei", "", "public", pushId);
        return pushId;
    }

    /** Logs another user in from another phone; returns his push id. */
    protected String otherPhone(String login, String pass) throws Exception {
        // This must equal the "phone-" + login that sendFrom sends as my_token. MainScreenTest
        // checks that stored dialogs keep it.
        String pushId = "phone-" + login;
        post("login.php", "login_name", login, "login_pass", pass, "imei", "", "public", pushId);
        return pushId;
    }

    /** Opens the dialog with that user in the running MainActivity, as AdapterAllMessage does. */
    protected static FragmentDialogUser openDialog(String login, String name, String pushId) {
        FragmentDialogUser dialog = new FragmentDialogUser();
        Bundle args = new Bundle();
        args.putString(PrefsName.LOGIN_TO_FRAGMENT, login);
        args.putString(PrefsName.NAME_TO_FRAGMENT, name);
        args.putString(PrefsName.REG_ID_TO_FRAGMENT, pushId);
        args.putString(PrefsName.IMAGE_TO_FRAGMENT, "");
        dialog.setArguments(args);
        MainActivity.replaseFragment(dialog, MainActivity.list_fragment.size() + 1, name, login);
        // The idle commits the fragment, so it is added and on top when the test goes on.
        idle();
        return dialog;
    }

    protected static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The unread count on the drawer's Messages item. */
    protected static String navCount() {
        return ((TextView) MainActivity.navigationView.getMenu().findItem(R.id.nav_message).getActionView()).getText().toString();
    }

    /** What another user's phone sends through push.php (text enciphered as the app does it). */
    protected String sendFrom(String from, String name, String to, String text, String mode) throws Exception {
        // Escaped first, then enciphered, the reverse of PushReceiver.notify. Attachment modes
        // send the text as it is.
        String message = mode.equals(MessageMode.MESSAGE) ? Global.toX(StringEscapeUtils.escapeJava(text), PrefsName.X) : text;
        return post("push.php", "topic", METOD.NEW_MESSAGE, "title", from, "token", to, "message", message, "my_token", "phone-" + from,
                "my_login", from, "user_name", name, "send_time", "12:00", "mode", mode);
    }

    /** The pushes queued for that push id, taken off the server as a phone would get them. */
    protected JSONArray pushesFor(String pushId) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "gcm?to=" + URLEncoder.encode(pushId, "UTF-8")).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    protected String post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            // Fields come as name/value pairs, and an odd count throws. Only values are encoded:
            // ("a","1","b","x y") gives "a=1&b=x+y".
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // HttpURLConnection throws on an error status, so a failed request fails the test here.
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }
}
