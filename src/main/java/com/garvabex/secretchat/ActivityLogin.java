/*
 * Starts the sign-in. onCreate wires up the login form and asks for a push id when none is stored.
 * If a login and password are both stored, onCreate calls login at once, without waiting for a
 * tap. login saves its arguments, enciphered, through Global.setPrefsToX. It then hands
 * METOD.LOGIN, the credentials, the device id and the push id to BackgroundTask, together with the
 * two form views. The public static fields are overwritten by each new instance, so they point at
 * the latest screen and its views.
 */
package com.garvabex.secretchat;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

/**
 * Launcher: logs in by itself with the stored login and password, else shows the login form.
 */
public class ActivityLogin extends Activity {

    public static Activity activity;
    public static View form_login, form_in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        form_login = findViewById(R.id.form_login);
        form_in = findViewById(R.id.form_in);
        final EditText login = (EditText) findViewById(R.id.login_name);
        final EditText pass = (EditText) findViewById(R.id.login_pass);

        // pushId returns "" both when nothing is stored and when an empty value is stored. The
        // registration request is therefore sent on each start until USER_TOKEN_PUSH holds a
        // value.
        if ("".equals(pushId(this))) {
            // asks GCM for a push registration id; the answer comes to the push receiver
            Intent registration = new Intent("com.google.android.c2dm.intent.REGISTER");
            registration.setPackage("com.google.android.gms");
            registration.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
            startService(registration);
        }

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(login.getText().toString(), pass.getText().toString());
            }
        });
        findViewById(R.id.link_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityLogin.this, ActivityRegister.class));
            }
        });

        String storedLogin = Global.getPrefsFromX(this, PrefsName.USER_LOGIN);
        String storedPass = Global.getPrefsFromX(this, PrefsName.USER_PASS);
        // getPrefsFromX returns null only when a key was never stored. A stored empty string
        // therefore also prevents the automatic login.
        if (storedLogin != null && !"".equals(storedLogin) && storedPass != null && !"".equals(storedPass)) {
            login(storedLogin, storedPass);
        }
    }

    private void login(String login, String pass) {
        // The values are saved before the request is sent, so typed credentials become the stored
        // ones even if the server rejects them. The next start's automatic login then sends them
        // again.
        Global.setPrefsToX(this, PrefsName.USER_LOGIN, login);
        Global.setPrefsToX(this, PrefsName.USER_PASS, pass);
        new BackgroundTask(this, form_login, form_in).execute(METOD.LOGIN, login, pass, deviceId(this), pushId(this));
    }

    static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may come back null. An empty string is used instead, so the device-id
        // argument passed to execute is never null.
        return id == null ? "" : id;
    }

    static String pushId(Context context) {
        String id = Global.getPrefsFromX(context, PrefsName.USER_TOKEN_PUSH);
        return id == null ? "" : id;
    }
}
