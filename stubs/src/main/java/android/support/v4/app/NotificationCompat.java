/*
 * Stand-in for the Android support library's android.support.v4.app.NotificationCompat (the
 * library is not served). Its Builder is the framework's Notification.Builder for the given
 * notification channel id, so every setter and build() are the framework's own.
 */
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {

    public static class Builder extends Notification.Builder {

        public Builder(Context context, String channelId) {
            // This needs API 26, while the library's builder also works below it and ignores the
            // channel there.
            super(context, channelId);
        }
    }
}
