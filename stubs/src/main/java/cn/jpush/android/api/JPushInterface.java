// Stand-in for the JPush Android SDK's JPushInterface: init gives this install a stable registration id.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public class JPushInterface {
    private static volatile String registrationId = "";
    private static volatile boolean debugMode, smartPush;

    public static void setSmartPushEnable(Context context, boolean enable) { smartPush = enable; }

    public static void setDebugMode(boolean debug) { debugMode = debug; }

    public static synchronized void init(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            // Made here at once, unlike the real SDK, whose registration id comes from its server.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).commit();
        }
        registrationId = id;
    }

    public static String getRegistrationID(Context context) { return registrationId; }
}
