/*
 * Starts ActivityLogin from the package's launch intent. If the next started service is a REGISTER
 * request, it is answered through Gcm.register. The test then prints the registration id kept in
 * prefs and saves a PNG of the drawn screen under target.
 */
package com.garvabex.secretchat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.Gcm;

/**
 * The start (README): the server stand-in up, the launcher started as a phone would, GCM's stand-in
 * answering its push registration, and a screenshot in target/start.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ChatHarness {

    @Test
    public void start() throws Exception {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        Intent request = shadowOf(app).getNextStartedService();
        // The request is answered only when the next started service is exactly a REGISTER intent;
        // anything else, or no service, leaves the stored id as it was.
        if (request != null && "com.google.android.c2dm.intent.REGISTER".equals(request.getAction())) {
            Gcm.register(app);
        }
        idle();
        // USER_TOKEN_PUSH is the key that PushReceiver's registration branch writes the id to.
        System.out.println("push registration id: " + Global.getPrefsFromX(app, PrefsName.USER_TOKEN_PUSH));

        // Native graphics mode makes draw produce real pixels, and the bitmap takes the decor
        // view's size after setup.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so under Maven the file lands in the
        // project's target folder.
        File file = new File("target", "start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
