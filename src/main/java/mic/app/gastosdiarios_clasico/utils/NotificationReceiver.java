/*
 * Runs when the scheduled alarm fires: shows a reminder notification, advances a stored message
 * counter, and schedules the next alarm. Each run takes the message at the saved index from a
 * fixed list of ten strings, posts it under a single notification id, saves the next index
 * wrapping from 9 to 0, and passes the stored hour and minute to AlarmNotification.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Action name published for the intents that reach this receiver.
     */
    public static final String ACTION_ALARM_RECEIVER = "NOTIFICATION_ALARM";

    private SharedPreferences preferences;
    private Context context;
    private Function func;

    @Override
    public void onReceive(Context ctx, Intent intent) {

        context = ctx;
        func = new Function(context);
        preferences = func.getSharedPreferences();

        // The index must stay within 0 to 9 to match the ten messages; the wrap below keeps it
        // there once written.
        int index = preferences.getInt("notification_message", 0);
        List<String> list = getListMessages();

        // Decoded again on every run, since the receiver keeps no state between broadcasts.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_expenses_2);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // From Android 8 a notification is shown only on a channel the app has created.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel("DAILY_2_APP", func.getstr(R.string.settings_notifications), NotificationManager.IMPORTANCE_DEFAULT));

        // The channel id here must equal the one created above for the notification to show on
        // Android 8 and later. Tapping opens ActivityMain.
        Notification noti = new NotificationCompat.Builder(context, "DAILY_2_APP")
                        .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, ActivityMain.class), PendingIntent.FLAG_IMMUTABLE))
                        .setContentTitle(func.getstr(R.string.app_name))
                        .setContentText(list.get(index))
                        .setLargeIcon(bitmap)
                        .setSmallIcon(R.drawable.icon_notifications)
                        .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                        .setLights(Color.RED, 3000, 3000)
                        .setSound(soundUri).build();

        // Assigning rather than OR-ing replaces the flags the builder set with auto-cancel, so a
        // tap dismisses it.
        noti.flags = Notification.FLAG_AUTO_CANCEL;
        // A fixed id of 0 means each reminder replaces the previous one instead of stacking.
        manager.notify(0, noti);

        // Example: after message index 9 the counter becomes 10, wraps to 0, and the next run
        // shows the first message again.
        index++;
        if (index >= 10) index = 0;
        preferences.edit().putInt("notification_message", index).apply();

        // Scheduled again on every run, so the reminder keeps repeating only as long as each
        // broadcast is received.
        setRepeating();

    }

    /**
     * List position is the stored counter value, so message 01 is index 0 and message 10 is index
     * 9.
     */
    private List<String> getListMessages() {
        List<String> list = new ArrayList<>();

        list.add(func.getstr(R.string.notification_message_01));
        list.add(func.getstr(R.string.notification_message_02));
        list.add(func.getstr(R.string.notification_message_03));
        list.add(func.getstr(R.string.notification_message_04));
        list.add(func.getstr(R.string.notification_message_05));
        list.add(func.getstr(R.string.notification_message_06));
        list.add(func.getstr(R.string.notification_message_07));
        list.add(func.getstr(R.string.notification_message_08));
        list.add(func.getstr(R.string.notification_message_09));
        list.add(func.getstr(R.string.notification_message_10));

        return list;
    }

    private void setRepeating() {

        // Defaults give 20:30 when the user has never set a time.
        int hours = preferences.getInt("notification_hours", 20);
        int minutes = preferences.getInt("notification_minutes", 30);

        new AlarmNotification(context, false).set(hours, minutes);

    }

}
