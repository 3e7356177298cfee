// Stand-in for the JiGuang SDK's JCollectionAuth: remembers the privacy consent and auto-wakeup choices.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static volatile boolean auth, autoWakeup = true;

    public static void setAuth(Context context, boolean enable) { auth = enable; }

    public static void enableAutoWakeup(Context context, boolean enable) { autoWakeup = enable; }
}
