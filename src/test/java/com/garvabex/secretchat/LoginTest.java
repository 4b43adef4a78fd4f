/*
 * Robolectric tests of signing in and registering. Each test fills the form fields, clicks the
 * button, calls idle() and then checks which activity was started, what prefs hold and which toast
 * appeared. Server accounts are set up first with serverUser. One test also sets the server's
 * reported version and download URL, and follows the update branch through DownloadUpdate to a
 * view intent.
 */
package com.garvabex.secretchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ChatHarness {

    /**
     * Returns the activity after the click, so a test can read the intent it started or the toast
     * it showed.
     */
    private ActivityLogin typeAndLogIn(String login, String pass) {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_name)).setText(login);
        ((EditText) activity.findViewById(R.id.login_pass)).setText(pass);
        activity.findViewById(R.id.btn_login).performClick();
        idle();
        return activity;
    }

    @Test
    public void aKnownUserLogsInAndMainActivityOpensWithHisName() throws Exception {
        serverUser("boris", "secret", "Борис");
        ActivityLogin activity = typeAndLogIn("boris", "secret");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The stored display name comes from the server account, because the login form has only
        // login and password fields.
        assertEquals("Борис", Global.getPrefsFromX(app, PrefsName.USER_NAME));
    }

    @Test
    public void aStoredLoginLogsInByItself() throws Exception {
        serverUser("boris", "secret", "Борис");
        // With login and password already in prefs, setup alone signs in and the form is never
        // touched.
        Global.setPrefsToX(app, PrefsName.USER_LOGIN, "boris");
        Global.setPrefsToX(app, PrefsName.USER_PASS, "secret");
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordGivesTheToastAndTheFormAgain() throws Exception {
        serverUser("boris", "secret", "Борис");
        ActivityLogin activity = typeAndLogIn("boris", "wrong");
        // A failed login shows login_fail, keeps form_login visible, hides form_in and starts no
        // activity.
        assertEquals(app.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.form_login).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.form_in).getVisibility());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNewerBuildOnTheServerOpensDownloadUpdateWithItsUrl() throws Exception {
        serverUser("boris", "secret", "Борис");
        // A version the app treats as newer sends it to DownloadUpdate instead of MainActivity,
        // with the URL in the DOWNLOAD_UPDATE extra.
        server.version = "10400";
        server.url = "http://127.0.0.1/secretchat-1.0.4.apk";
        ActivityLogin activity = typeAndLogIn("boris", "secret");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadUpdate.class.getName(), next.getComponent().getClassName());
        assertEquals(server.url, next.getStringExtra(PrefsName.DOWNLOAD_UPDATE));

        // DownloadUpdate is built from the very intent ActivityLogin started, and its button
        // passes that URL to a VIEW intent.
        DownloadUpdate update = Robolectric.buildActivity(DownloadUpdate.class, next).setup().get();
        update.findViewById(R.id.btn_download).performClick();
        Intent view = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url, view.getDataString());
    }

    @Test
    public void registeringOpensMainActivityAndATakenLoginGivesTheToast() throws Exception {
        ActivityRegister first = register("vera", "pw", "Вера");
        assertNotNull(first);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Вера", Global.getPrefsFromX(app, PrefsName.USER_NAME));

        // Registering a taken login again, with any password or name, is refused with
        // register_login_exist and opens nothing.
        ActivityRegister second = register("vera", "other", "Вера 2");
        assertEquals(app.getString(R.string.register_login_exist), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void theLinkOpensRegistration() {
        ActivityLogin loginScreen = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        loginScreen.findViewById(R.id.link_register).performClick();
        assertEquals(ActivityRegister.class.getName(), shadowOf(loginScreen).getNextStartedActivity().getComponent().getClassName());
    }

    private ActivityRegister register(String login, String pass, String name) {
        ActivityRegister activity = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        ((EditText) activity.findViewById(R.id.reg_login)).setText(login);
        ((EditText) activity.findViewById(R.id.reg_pass)).setText(pass);
        ((EditText) activity.findViewById(R.id.reg_name)).setText(name);
        activity.findViewById(R.id.btn_register).performClick();
        idle();
        return activity;
    }
}
