package com.lanneto.user.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class StatusBarUtils {

    /**
     * Dark status-bar text on a white status bar, or light text when dark is false.
     */
    public static void setTextDark(Activity activity, boolean dark) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (dark) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
            decorView.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Status bar height in px, 0 when the system defines none.
     */
    public static int getHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
