/*
 * Handles GCM broadcasts for the chat. A registration intent stores the push id in prefs. Every
 * other push is routed by its topic extra, and its title extra is the peer's login. New text and
 * image messages go through onMessage; an image is first downloaded on a worker thread while
 * goAsync keeps the broadcast open. onMessage uses MainActivity's static fragment stack and pause
 * flag to decide whether to notify, and whether to broadcast the message to the open dialog or
 * store it and raise the unread counters, then reports delivery to the server. Delivered, seen and
 * online-response pushes are relayed as broadcasts, and an online check is answered only while the
 * main screen is up.
 */
package com.garvabex.secretchat.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.garvabex.secretchat.BackgroundTask;
import com.garvabex.secretchat.Global;
import com.garvabex.secretchat.METOD;
import com.garvabex.secretchat.MainActivity;
import com.garvabex.secretchat.PrefsName;
import com.garvabex.secretchat.R;
import com.garvabex.secretchat.message.AdapterAllMessage;
import com.garvabex.secretchat.message.FragmentDialogUser;
import com.garvabex.secretchat.message.MessageMode;
import com.garvabex.secretchat.message.UserMassage;
import com.garvabex.secretchat.utils.DataHelper;
import com.garvabex.secretchat.utils.LoadSaveListPush;
import com.garvabex.secretchat.utils.LoadSaveUserMessage;

import org.apache.commons.lang3.StringEscapeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * GCM: stores the push registration id, and takes the pushes by their topic: messages, delivered,
 * seen and online.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The registration reply has no topic, so it is handled first and returns. A reply without
        // registration_id leaves the stored token as it was.
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            if (intent.getStringExtra("registration_id") != null) {
                Global.setPrefsToX(context, PrefsName.USER_TOKEN_PUSH, intent.getStringExtra("registration_id"));
            }
            return;
        }
        String topic = intent.getStringExtra("topic");
        String title = intent.getStringExtra("title");
        // The title is the peer's login in every branch below, so a push that lacks either the
        // topic or the title is dropped without a trace.
        if (topic == null || title == null) return;

        if (topic.equals(METOD.NEW_MESSAGE)) {
            // A text push carries the message itself in the message extra, and the delivered
            // report gets an empty string as its server path.
            onMessage(context, intent, intent.getStringExtra("message"), "");
        } else if (topic.equals(METOD.NEW_IMAGE)) {
            // the picture is fetched off the main thread, then handled like a message
            final PendingResult result = goAsync();
            final String serverPath = intent.getStringExtra("message");
            // The network read runs on its own thread because it may not run on the main thread.
            // goAsync keeps this broadcast open until result.finish().
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String path = download(serverPath, intent.getStringExtra("title"));
                    // Posting back to the main looper makes onMessage run on the same thread as it
                    // does for text pushes, where it reads MainActivity's static fields.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (path != null) onMessage(context, intent, path, serverPath);
                            // finish is called whether or not the download worked, which releases
                            // the broadcast. A picture that could not be fetched gives no
                            // notification, no stored message and no delivered report.
                            result.finish();
                        }
                    });
                }
            }).start();
        } else if (topic.equals(METOD.MESSAGE_DELIVERED)) {
            // Delivered and seen receipts are only relayed as broadcasts that carry the peer's
            // login in EXSTRA_TITLE.
            context.sendBroadcast(new Intent(PrefsName.MESSAGE_DELIVERED_INTENT).putExtra(PrefsName.EXSTRA_TITLE, title));
        } else if (topic.equals(METOD.MESSAGE_SEEN)) {
            context.sendBroadcast(new Intent(PrefsName.MESSAGE_SEEN_INTENT).putExtra(PrefsName.EXSTRA_TITLE, title));
        } else if (topic.equals(METOD.CHECK_USER_ONLINE)) {
            // The check is answered only while MainActivity exists and is not paused. A closed or
            // backgrounded app sends no response at all.
            if (MainActivity.activity != null && !MainActivity.MODE_IN_PAUSE) {
                new BackgroundTask(context, null, null).execute(METOD.CHECK_USER_ONLINE_RESPONSE, title, Global.getPrefsFromX(context, PrefsName.USER_LOGIN));
            }
        } else if (topic.equals(METOD.CHECK_USER_ONLINE_RESPONSE)) {
            // The answer to an online check this app sent is relayed with the peer's login.
            context.sendBroadcast(new Intent(METOD.CHECK_USER_ONLINE_RESPONSE).putExtra(PrefsName.EXSTRA_TITLE, title));
        }
    }

    /**
     * Runs on the main thread for both kinds of message. msg is the text, or the local file path
     * for a picture; deletePath is the picture's server path, or empty for text.
     */
    private void onMessage(Context context, Intent intent, String msg, String deletePath) {
        String login = intent.getStringExtra("title");
        String name = intent.getStringExtra("user_name");
        String sendTime = intent.getStringExtra("send_time");
        String mode = intent.getStringExtra("mode");
        String token = intent.getStringExtra("my_token");
        String image = intent.getStringExtra("user_image");

        // The sender's dialog entry is added for every message, before either branch below runs.
        AdapterAllMessage.addNewDialog(context, null, name, login, token, image);

        int pushId = -1;
        // There are three cases. If the dialog is on top and the app is in front, no notification
        // is posted and pushId stays -1. If the dialog is on top but the app is paused, a
        // notification is posted and the message is broadcast. If the dialog is not on top, a
        // notification is posted and the message is stored.
        boolean open = isDialogOpen(login);
        if (!open || MainActivity.MODE_IN_PAUSE) {
            pushId = notify(context, login, name, msg, sendTime, mode, token, image);
        }

        // With the dialog on top, the message goes out only as a broadcast with all its fields and
        // the notification id. It is neither stored nor counted as unread here.
        if (open) {
            context.sendBroadcast(new Intent(PrefsName.NEW_MESSAGE_INTENT)
                    .putExtra(PrefsName.EXSTRA_MSG, msg)
                    .putExtra(PrefsName.EXSTRA_NAME, name)
                    .putExtra(PrefsName.EXSTRA_TITLE, login)
                    .putExtra(PrefsName.EXSTRA_SENDER_TOKEN, token)
                    .putExtra(PrefsName.EXSTRA_USER_IMAGE, image)
                    .putExtra(PrefsName.EXSTRA_SEND_TIME, sendTime)
                    .putExtra(PrefsName.EXSTRA_SEND_MODE, mode)
                    .putExtra(PrefsName.INTENT_NUMBER_PUSH, pushId));
        } else {
            // Otherwise the message is added to the list loaded under the day key LoadDate(0) and
            // saved back. RulesTest shows that SaveList keeps only entries dated today, which is
            // why the message is stamped with getCD().
            ArrayList<UserMassage> list = LoadSaveUserMessage.LoadList(context, login, DataHelper.LoadDate(0));
            list.add(new UserMassage(null, name, login, token, image, msg, PrefsName.MESSAGE_INCOM, sendTime, DataHelper.getCD(), mode));
            LoadSaveUserMessage.SaveList(context, list, login);

            // Both counters go up by one: the total, and the sender's own count under login +
            // NEW_MESSAGE_INT. Three messages from two senders bring the total to 3. commit writes
            // before the update broadcasts below go out.
            Global.getPrefs(context).edit()
                    .putInt(PrefsName.NEW_MESSAGE_INT, Global.getPrefs(context).getInt(PrefsName.NEW_MESSAGE_INT, 0) + 1)
                    .putInt(login + PrefsName.NEW_MESSAGE_INT, Global.getPrefs(context).getInt(login + PrefsName.NEW_MESSAGE_INT, 0) + 1)
                    .commit();

            // one notification, so one ItemPush, per sender
            ArrayList<ItemPush> pushes = LoadSaveListPush.LoadList(context);
            // An entry already kept for this login holds the same id, because notify derives the
            // id from the login alone.
            boolean kept = false;
            for (ItemPush push : pushes) kept |= login.equals(push.getLogin());
            if (!kept) {
                pushes.add(new ItemPush(login, String.valueOf(pushId)));
                LoadSaveListPush.SaveList(context, pushes);
            }
        }

        // Both update broadcasts and the delivered report run for every message. The report
        // carries the peer's login, this user's stored login, the picture's server path and the
        // message_id_temp extra.
        context.sendBroadcast(new Intent(PrefsName.NEW_MESSAGE_INTENT_UPDATE_NAV));
        context.sendBroadcast(new Intent(PrefsName.NEW_MESSAGE_INTENT_UPDATE_LIST));
        new BackgroundTask(context, null, null).execute(METOD.MESSAGE_DELIVERED, login,
                Global.getPrefsFromX(context, PrefsName.USER_LOGIN), deletePath, intent.getStringExtra("message_id_temp"));
    }

    /** Whether MainActivity shows the dialog with login now. */
    private static boolean isDialogOpen(String login) {
        // The last entry of MainActivity.list_fragment is the fragment on screen, so an empty
        // stack means no dialog is open.
        if (MainActivity.list_fragment.isEmpty()) return false;
        android.app.Fragment top = MainActivity.list_fragment.get(MainActivity.list_fragment.size() - 1);
        // All three must hold: the fragment is a dialog, it is still attached, and its static
        // USER_LOGIN equals this sender.
        return top instanceof FragmentDialogUser && top.isAdded() && login.equals(FragmentDialogUser.USER_LOGIN);
    }

    /** A notification whose tap opens the dialog; its id, one per sender, is returned. */
    private static int notify(Context context, String login, String name, String msg, String sendTime, String mode,
                              String token, String image) {
        // Clearing the sign bit keeps the id non-negative and the same for every message from one
        // login. For example, a hash of -5 becomes 2147483643. A sender's next message therefore
        // replaces the notification instead of adding one.
        int pushId = login.hashCode() & 0x7fffffff;
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TASK makes a
        // tap start MainActivity afresh, with these extras naming the dialog to open.
        Intent open = new Intent(context, MainActivity.class)
                .putExtra(PrefsName.INTENT_OPEN_FRAGMENT, PrefsName.INTENT_MESSAGE)
                .putExtra(PrefsName.INTENT_OPEN_USER, login)
                .putExtra(PrefsName.INTENT_USER_NAME, name)
                .putExtra(PrefsName.INTENT_USER_REG_ID, token)
                .putExtra(PrefsName.INTENT_USER_IMAGE, image)
                .putExtra(PrefsName.INTENT_USER_SEND_TIME, sendTime)
                .putExtra(PrefsName.INTENT_USER_SEND_MODE, mode)
                .putExtra(PrefsName.INTENT_NUMBER_PUSH, pushId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Only the plain message mode shows the text, decoded with fromX and then unescapeJava,
        // which reverses the escape-then-toX order that RulesTest checks. Any other mode shows the
        // attachment string.
        String text = MessageMode.MESSAGE.equals(mode)
                ? StringEscapeUtils.unescapeJava(Global.fromX(msg, PrefsName.X))
                : context.getResources().getString(R.string.notification_attachment);
        // pushId is also the PendingIntent request code, so each sender has its own pending
        // intent, and FLAG_UPDATE_CURRENT refreshes its extras on the next message. Auto-cancel
        // removes the notification when it is tapped.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(R.drawable.ic_contact)
                .setContentTitle(name)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, pushId, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(pushId, notification);
        return pushId;
    }

    /** The picture at the server path, saved in Message/<sender>/; null when it can't be fetched. */
    private static String download(String serverPath, String login) {
        // The file goes under Message/<login> on external storage and is named by the last segment
        // of the server path. For example, img/a.jpg is saved as a.jpg, and a later picture with
        // the same name overwrites it.
        File dir = new File(Environment.getExternalStorageDirectory(), "Message" + File.separator + login);
        dir.mkdirs();
        File file = new File(dir, new File(serverPath).getName());
        try {
            InputStream in = new URL(PrefsName.getBaseUrl() + serverPath).openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. Each chunk of up to
            // 8192 bytes is written as soon as it is read.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            out.close();
            in.close();
            return file.getPath();
        } catch (IOException e) {
            // An IOException from the connection or from the file is printed and turns into null,
            // so the caller posts no message for the picture.
            e.printStackTrace();
            return null;
        }
    }
}
