package mic.app.gastosdiarios_clasico.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import mic.app.gastosdiarios_clasico.R;

/**
 * Schedules, cancels and reports the daily reminder broadcast to NotificationReceiver.
 */
public class AlarmNotification {
    private static final String TAG = "NOTIFICATIONS";

    private Context context;
    private AlarmManager alarmManager;
    private Function func;
    private boolean isConfirmationVisible;

    public AlarmNotification(Context context, boolean isConfirmationVisible) {
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.context = context;
        this.func = new Function(context);
        this.isConfirmationVisible = isConfirmationVisible;
    }

    /**
     * Set the alarm
     *
     * @param hour   new hour for notification
     * @param minute new minute for notification
     */

    public void set(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        long now = System.currentTimeMillis();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        long triggerAtMillis = calendar.getTimeInMillis();
        String date = func.getstr(R.string.today);

        // A time already reached today moves to the same time tomorrow; this keeps triggerAtMillis after now,
        // so the alarm that fires at this minute is not armed again for the same minute.
        if (triggerAtMillis <= now) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            date = func.getstr(R.string.tomorrow);
            triggerAtMillis = calendar.getTimeInMillis();
        }

        messageLog(now, triggerAtMillis);
        // Request code 0 with the same action and receiver makes this the same PendingIntent that
        // cancel() and isSetAlarm() look up, and FLAG_UPDATE_CURRENT replaces it instead of adding
        // a second alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // setExact fires once only, with no repeat, while the older path uses setRepeating with a
        // one-day interval.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(0, triggerAtMillis, pendingIntent);
        else
            alarmManager.setRepeating(0, triggerAtMillis, AlarmManager.INTERVAL_DAY, pendingIntent);

        // Runs after scheduling so that isSetAlarm() finds the PendingIntent just created.
        confirmAlarm(calendar, date);
    }

    /**
     * Cancel the alarm
     */

    public void cancel() {
        // FLAG_NO_CREATE returns null when no matching alarm exists, so cancelling with nothing
        // set does nothing.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    /**
     *  Show alert
     *
     * @param calendar date and time for notification
     * @param date 		today or tomorrow
     */

    private void confirmAlarm(Calendar calendar, String date) {
        if (isSetAlarm()) {
            String message = func.getstr(R.string.notifications_enabled) + "\n";
            message += date + " " + calendarToString(calendar) + "\n";
            message += func.doubleDigit(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + func.doubleDigit(calendar.get(Calendar.MINUTE)) + " " + func.getstr(R.string.hrs);

            if (this.isConfirmationVisible)
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();

            Log.i(TAG, message);
        } else
            Log.i(TAG, "Alarm is not active!");
    }

    /**
     *  Send log
     */

    private void messageLog(long now, long alarmTime) {
        long alarm = alarmTime - now;

        Log.i(TAG, "now: " + now + " = " + getDuration(now));
        Log.i(TAG, "alarmTime: " + alarmTime + " = " + getDuration(alarmTime));
        Log.i(TAG, "alarm: " + alarm + " = " + getDuration(alarm));
    }

    /**
     *  Split a duration into days, hours, minutes, and seconds
     */

    private String getDuration(long milliseconds) {
        // Throws on a negative value; every caller passes now, a later time or their gap, so none
        // is negative.
        if (milliseconds < 0)
            throw new IllegalArgumentException("Duration must be greater than zero!");

        // Each unit is taken off before the next smaller unit is read; for example 90061000 ms
        // gives 1 day, 1 hour, 1 minute and 1 second.
        long days = TimeUnit.MILLISECONDS.toDays(milliseconds);
        milliseconds -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
        milliseconds -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds);
        milliseconds -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds);
        return String.valueOf(days) + " Days " + hours + " Hours " + minutes + " Minutes " + seconds + " Seconds";
    }

    /**
     * Get intent for alarm
     */

    private Intent getIntent() {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("NOTIFICATION_ALARM");
        return intent;
    }

    /**
     * Check if alarm is set
     */

    private boolean isSetAlarm() {
        // The lookup only tells whether a matching PendingIntent exists and creates none.
        return PendingIntent.getBroadcast(context, 0, getIntent(), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    /**
     * Date String
     *
     * @param calendar year, month, and day for current date
     */

    private String calendarToString(Calendar calendar) {
        int dayMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so 1 is added to give 1 to 12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        return func.doubleDigit(dayMonth) + "/" + func.doubleDigit(month) + "/" + String.valueOf(year);
    }

    /**
     * Save notifications in SharedPreferences
     *
     * @param hour     new hour for save
     * @param minute   new minute for save
     * @param isActive true if active notifications
     */

    public void save(int hour, int minute, boolean isActive) {
        SharedPreferences.Editor editor = func.getSharedPreferences().edit();
        editor.putInt("notification_hours", hour);
        editor.putInt("notification_minutes", minute);
        editor.putBoolean("notifications_enabled", isActive);
        editor.apply();
    }
}
