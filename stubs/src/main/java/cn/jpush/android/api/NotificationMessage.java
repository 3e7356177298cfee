// Stand-in for the JPush Android SDK's NotificationMessage: the opened notification's extras (JSON).
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationExtras;
}
