/*
 * Registration screen. A tap stores the typed login, password and name in the enciphered
 * preferences. It then runs METOD.REGISTER through BackgroundTask with those three values plus
 * ActivityLogin's device id and push id.
 */
package com.garvabex.secretchat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * New account: login, password and name go to register.php.
 */
public class ActivityRegister extends Activity {

    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        activity = this;
        final EditText login = (EditText) findViewById(R.id.reg_login);
        final EditText pass = (EditText) findViewById(R.id.reg_pass);
        final EditText name = (EditText) findViewById(R.id.reg_name);

        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.setPrefsToX(activity, PrefsName.USER_LOGIN, login.getText().toString());
                Global.setPrefsToX(activity, PrefsName.USER_PASS, pass.getText().toString());
                Global.setPrefsToX(activity, PrefsName.USER_NAME, name.getText().toString());
                // Unlike the login call, no form views are passed. After the method name, the
                // argument order is login, password, name, device id, push id.
                new BackgroundTask(activity, null, null).execute(METOD.REGISTER, login.getText().toString(), pass.getText().toString(),
                        name.getText().toString(), ActivityLogin.deviceId(activity), ActivityLogin.pushId(activity));
            }
        });
    }
}
