/*
 * Robolectric tests of MainActivity after sign-in. Menu choices go straight to
 * onNavigationItemSelected and the back key goes through onKeyDown, each followed by idle() before
 * the toolbar title, MainActivity.list_fragment and the views are checked. Incoming messages are
 * queued with sendFrom and handed to the app with Gcm.deliver. The tests cover the conversation
 * list and unread badge, back closing the drawer, then popping the dialog, then finishing, the
 * user search, a recreated screen, settings with an uploaded photo, and log-out.
 */
package com.garvabex.secretchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvabex.secretchat.message.FragmentAllMessage;
import com.garvabex.secretchat.message.FragmentDialogUser;
import com.garvabex.secretchat.message.MessageMode;
import com.garvabex.secretchat.utils.LoadSaveListDialogs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.Gcm;

public class MainScreenTest extends ChatHarness {

    /**
     * Each test sets this with openMain before calling nav, back, title or text, since all of them
     * read it.
     */
    private MainActivity main;

    private void nav(int id) {
        // The item comes from the static MainActivity.navigationView menu, the same item a tap
        // would pass.
        main.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(id));
        idle();
    }

    private void back() {
        // Only an ACTION_DOWN event is sent, because that is the event onKeyDown receives.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private String title() {
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A profile photo uploaded as CropActivity does it; the server's name for it is stored. */
    private void uploadPhoto() throws Exception {
        // The bitmap is 40 pixels wide, which is the width waitForPhoto expects; that is how the
        // uploaded photo is told apart from a placeholder.
        File file = new File(app.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        new BackgroundTask(app, null, null).execute(METOD.NEW_IMAGE_PROFIL, file.getPath());
        idle();
    }

    /** Picasso hands its result over after a batch delay, so the clock has to move. */
    private static void waitForPhoto(ImageView view) throws Exception {
        // Up to 100 rounds of 20 ms real sleep plus 100 ms of main-looper time, so about 2 s of
        // wall time at most. The loop stops at the first drawable, and a placeholder then fails
        // the width check.
        for (int i = 0; i < 100 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(40, view.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void theMainScreenShowsUserCountAndDialogsAndBackClosesPopsThenFinishes() throws Exception {
        serverUser("anna", "pw", "Анна");
        serverUser("boris", "pw", "Борис");
        serverUser("vera", "pw", "Вера");
        // signIn's result is what Gcm.deliver later takes to reach this signed-in app.
        String me = signIn("anna", "pw", "Анна");
        uploadPhoto();
        // Three messages from two senders: the list shows one row per sender, so 2, while the nav
        // badge counts every message, so 3.
        sendFrom("boris", "Борис", "anna", "Привет", MessageMode.MESSAGE);
        sendFrom("boris", "Борис", "anna", "Ты тут?", MessageMode.MESSAGE);
        sendFrom("vera", "Вера", "anna", "Hi", MessageMode.MESSAGE);
        Gcm.deliver(app, server, me);
        idle();
        main = openMain();
        assertEquals(app.getString(R.string.title_message), title());
        assertEquals(2, FragmentAllMessage.listMessage.getChildCount());
        assertEquals("3", navCount());
        waitForPhoto(MainActivity.profile_image);

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer opens with animate set to false, so it is open at once; back then starts a
        // closing slide.
        drawer.openDrawer(GravityCompat.START, false);
        back();
        for (int i = 0; i < 20; i++) { // the slide moves on in computeScroll, called in drawing, which Robolectric skips
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Row 1 opens its dialog on top of the list fragment. One back pops it, leaves a single
        // fragment and restores the messages title without finishing.
        FragmentAllMessage.listMessage.getChildAt(1).performClick();
        idle();
        assertTrue(MainActivity.list_fragment.get(1) instanceof FragmentDialogUser);
        back();
        assertEquals(1, MainActivity.list_fragment.size());
        assertEquals(app.getString(R.string.title_message), title());
        assertFalse(main.isFinishing());

        // Rate and policy only start VIEW intents and leave the fragment stack alone, so the next
        // back, with one fragment left, finishes the activity.
        nav(R.id.nav_rate);
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.garvabex.secretchat", rate.getDataString());
        nav(R.id.nav_policy);
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(server.baseUrl() + "privacy_policy_chat.html", policy.getDataString());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSearchListsUsersAndATapOpensTheDialogAndAddsTheConversationOnce() throws Exception {
        // Of the four accounts, two have logins starting with bor, and the search lists those two
        // in login order.
        serverUser("anna", "pw", "Анна");
        serverUser("boris", "pw", "Борис");
        serverUser("borislav", "pw", "Борислав");
        serverUser("vera", "pw", "Вера");
        signIn("anna", "pw", "Анна");
        // otherPhone gives the second match a registration id of its own, which the stored
        // conversation is checked for below.
        otherPhone("borislav", "pw");
        main = openMain();
        nav(R.id.nav_followers);
        assertEquals(app.getString(R.string.text_followers), title());
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(item.isVisible());
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        // The query is submitted while the search field has focus, as it would be when typed.
        shadowOf(main).setCurrentFocus(search.findFocus()); // the field the user types in
        search.setQuery("bor", true);
        idle();
        assertEquals(2, FragmentUser.list.size());

        // Tapping the same row and going back twice must leave exactly one stored conversation,
        // carrying the tapped user's registration id.
        for (int i = 0; i < 2; i++) { // the same user twice
            assertEquals("boris", ((TextView) FragmentUser.list_user.getChildAt(0).findViewById(R.id.user_login)).getText().toString());
            assertEquals("Борислав", ((TextView) FragmentUser.list_user.getChildAt(1).findViewById(R.id.user_name)).getText().toString());
            FragmentUser.list_user.getChildAt(1).performClick();
            idle();
            assertTrue(MainActivity.list_fragment.get(1) instanceof FragmentDialogUser);
            assertEquals("Борислав", title());
            back();
        }
        assertEquals(1, LoadSaveListDialogs.LoadList(app).size());
        assertEquals("phone-borislav", LoadSaveListDialogs.LoadList(app).get(0).getregID());

        item.expandActionView();
        shadowOf(main).setCurrentFocus(search.findFocus());
        search.setQuery("vera", true);
        assertEquals(2, FragmentUser.list.size()); // the rows shown keep their list until the results reach the main thread
        idle();
        assertEquals(1, FragmentUser.list.size());
    }

    @Test
    public void anotherOpenExtraOrARecreatedScreenShowsTheConversationListOnce() throws Exception {
        serverUser("anna", "pw", "Анна");
        signIn("anna", "pw", "Анна");
        // An open-fragment extra other than the message one still lands on the conversation list
        // with one child in content. Recreating the activity must not add a second child.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(PrefsName.INTENT_OPEN_FRAGMENT, "open_settings")).setup();
        idle();
        assertEquals(app.getString(R.string.title_message), String.valueOf(screen.get().getSupportActionBar().getTitle()));
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.content)).getChildCount());
        screen.recreate();
        idle();
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.content)).getChildCount());
    }

    @Test
    public void settingsShowTheStoredNameLoginAndPhoto() throws Exception {
        serverUser("anna", "pw", "Анна");
        signIn("anna", "pw", "Анна");
        main = openMain();
        nav(R.id.nav_settings);
        assertEquals(app.getString(R.string.title_menu_settings), title());
        assertEquals("Анна", text(R.id.settings_name));
        assertEquals("anna", text(R.id.settings_login));
        assertNotNull(((ImageView) main.findViewById(R.id.settings_photo)).getDrawable()); // no photo: the placeholder stays

        // After an upload, opening settings again loads the stored photo, recognised by its
        // 40-pixel width.
        uploadPhoto();
        nav(R.id.nav_settings);
        waitForPhoto((ImageView) main.findViewById(R.id.settings_photo));
    }

    @Test
    public void logOutTellsTheServerOpensLoginAndClearsTheLogin() throws Exception {
        serverUser("anna", "pw", "Анна");
        serverUser("boris", "pw", "Борис");
        String me = signIn("anna", "pw", "Анна");
        sendFrom("boris", "Борис", "anna", "Привет", MessageMode.MESSAGE);
        Gcm.deliver(app, server, me);
        idle();
        uploadPhoto();
        main = openMain();
        // Log-out starts ActivityLogin, empties the stored login and photo to "" and clears the
        // conversation list. A message sent to this account afterwards is answered by the server
        // with failure 1.
        nav(R.id.nav_exit);
        assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", Global.getPrefsFromX(app, PrefsName.USER_LOGIN));
        assertEquals("", Global.getPrefsFromX(app, PrefsName.USER_PHOTO)); // the next user gets no photo of this one
        assertEquals(0, LoadSaveListDialogs.LoadList(app).size());
        assertTrue(sendFrom("boris", "Борис", "anna", "Ты где?", MessageMode.MESSAGE).contains("\"failure\":1")); // exit.php forgot this phone

        // When the stored login is one the server rejects, log-out shows exit_error and starts
        // nothing.
        Global.setPrefsToX(app, PrefsName.USER_LOGIN, "ghost"); // a login the server does not know
        main = openMain();
        nav(R.id.nav_exit);
        assertEquals(app.getString(R.string.exit_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
