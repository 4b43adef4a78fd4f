/*
 * Two checks of the first screens: with nothing stored, ActivityLogin shows its login form; once
 * signed in, MainActivity shows the messages title and the user's name and login in the drawer
 * header.
 */
package com.garvabex.secretchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends ChatHarness {

    @Test
    public void withNothingStoredTheLoginFormShows() {
        // With no stored login there is no automatic sign-in, so form_login stays visible and
        // form_in stays hidden.
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.form_login).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.form_in).getVisibility());
    }

    @Test
    public void signedInTheMainScreenShowsMessagesAndTheUser() throws Exception {
        serverUser("anna", "pw1", "Анна");
        signIn("anna", "pw1", "Анна");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(app.getString(R.string.title_message), main.getSupportActionBar().getTitle());
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Анна", ((TextView) header.findViewById(R.id.naw_name)).getText().toString());
        assertEquals("anna", ((TextView) header.findViewById(R.id.naw_login)).getText().toString());
    }
}
