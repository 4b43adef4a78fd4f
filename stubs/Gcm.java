package stubs;

/*
 * A stand-in for GCM, the push service (a host that can't be had here). It gives the app a push
 * registration id and hands it the pushes that ChatServer queued for that id, as the c2dm
 * REGISTRATION and RECEIVE broadcasts a phone would get. Test code only.
 */

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

public class Gcm {

    /** Sends the app a new registration id, as GCM answers a c2dm REGISTER request; returns it. */
    public static String register(Context context) {
        // The id is made up locally in this stub, while real GCM gets a registration id from
        // Google's servers.
        String id = "gcm-" + UUID.randomUUID();
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setPackage(context.getPackageName())
                .putExtra("registration_id", id));
        return id;
    }

    /** Hands the app every push queued on the server for this registration id; returns how many. */
    public static int deliver(Context context, ChatServer server, String registrationId) throws Exception {
        JSONArray pushes = new JSONArray(read(server.baseUrl() + "gcm?to=" + URLEncoder.encode(registrationId, "UTF-8")));
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName());
            for (Iterator<String> keys = push.keys(); keys.hasNext(); ) {
                String key = keys.next();
                intent.putExtra(key, push.getString(key));
            }
            context.sendBroadcast(intent);
        }
        return pushes.length();
    }

    private static String read(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
