/*
 * Robolectric tests that drive the daily reminder and the six balance widgets through the AppRun
 * helper, starting each test from a freshly prepared and launched home screen. The reminder dialog
 * is reached through the Settings list. Saving it schedules an alarm in the shadow AlarmManager,
 * and sending that alarm's PendingIntent posts a notification and arms the next one. To fire an
 * alarm, fireAt replaces the process-wide default time zone, so setUp saves the zone first and
 * tearDown puts it back. The widget test creates one instance per provider, adds an expense, taps
 * each widget and follows the last tap, then expects every widget to show the new month figures.
 */
package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import mic.app.gastosdiarios_clasico.activities.ActivityPassword;
import mic.app.gastosdiarios_clasico.widgets.WidgetProviderBigBlack;
import mic.app.gastosdiarios_clasico.widgets.WidgetProviderBigWhite;
import mic.app.gastosdiarios_clasico.widgets.WidgetProviderMediumBlack;
import mic.app.gastosdiarios_clasico.widgets.WidgetProviderMediumWhite;
import mic.app.gastosdiarios_clasico.widgets.WidgetProviderSmallBlack;
import mic.app.gastosdiarios_clasico.widgets.WidgetProviderSmallWhite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder (Settings › Reminders, the alarm, the notification) and the six widgets. */
@RunWith(RobolectricTestRunner.class)
public class ReminderWidgetsTest {

    /**
     * Milliseconds in an hour; fireAt and the 23-hour check build a day from it.
     */
    private static final long HOUR = 3600 * 1000L;

    private Activity home;
    /**
     * The default time zone from before the test; fireAt installs a fixed-offset zone, and later
     * tests would see it without this copy.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        // Saved before the app is prepared or launched, so what is restored is the zone the test
        // run started with.
        zone = TimeZone.getDefault();
        AppRun.prepare();
        home = AppRun.launch();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void reminderPostsItsNotificationAtTheSavedTimeAndArmsTheNextDay() throws Exception {
        Dialog reminder = openReminder();
        // A single tap on hours-up is expected to make the saved time 21:30, which both the toast
        // and the alarm must then show.
        reminder.findViewById(R.id.imageHoursUp).performClick();
        AppRun.click(reminder.findViewById(R.id.buttonSave));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("21:30"));
        // The earliest pending alarm; it is the one the save just armed.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals("21:30", hourMinute(alarm.triggerAtTime));

        // The alarm goes off at 21:30:00, within the second it was set for.
        long firedAt = fireAt(alarm);
        // The notification at index 0 of the shadow manager is the one the alarm posted.
        Notification notification = shadowOf(notifications()).getNotification(0);
        assertEquals(home.getString(R.string.notification_message_01),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Android 8 and later drop a notification whose channel the app has not created.
        assertNotNull(notifications().getNotificationChannel(notification.getChannelId()));
        // Firing the alarm must arm another one for the same hour and minute.
        ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
        assertEquals("21:30", hourMinute(next.triggerAtTime));
        // firedAt is the real clock reading taken before the zone shift, so a gap above 23 hours
        // means the next firing is on the following day and not later on the same one.
        assertTrue("next reminder tomorrow, not in " + (next.triggerAtTime - firedAt) + " ms", next.triggerAtTime - firedAt > 23 * HOUR);
        // Android 12 and later refuse a PendingIntent that is neither immutable nor mutable.
        assertTrue(alarm.operation.isImmutable() && next.operation.isImmutable());
        assertTrue(notification.contentIntent.isImmutable());
    }

    @Test
    public void reminderMessagesCycleAndSwitchingOffCancelsTheAlarm() throws Exception {
        Dialog reminder = openReminder();
        AppRun.click(reminder.findViewById(R.id.buttonSave));
        // Eleven firings, each settled before the next alarm is read. The notification at index 0
        // is then expected to carry message 01 again, so the messages repeat.
        for (int day = 1; day <= 11; day++) {
            alarms().getNextScheduledAlarm().operation.send();
            AppRun.settle();
        }
        assertEquals(home.getString(R.string.notification_message_01), shadowOf(notifications())
                .getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        reminder = openReminder();
        // The switch turns the reminder off, and saving must remove every scheduled alarm.
        reminder.findViewById(R.id.imageSwitch).performClick();
        AppRun.click(reminder.findViewById(R.id.buttonSave));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void widgetsShowTheMonthFiguresAndOpenTheAppWhichUpdatesThem() {
        // The shadow lets the test create widget instances and read their views without a
        // launcher.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(home));
        List<Class<? extends AppWidgetProvider>> providers = new ArrayList<>();
        providers.add(WidgetProviderSmallBlack.class);
        providers.add(WidgetProviderMediumBlack.class);
        providers.add(WidgetProviderBigBlack.class);
        providers.add(WidgetProviderSmallWhite.class);
        providers.add(WidgetProviderMediumWhite.class);
        providers.add(WidgetProviderBigWhite.class);
        // Each layout goes with the provider at the same index.
        int[] layouts = {R.layout.widget_balance_small_black, R.layout.widget_balance_medium_black,
                R.layout.widget_balance_big_black, R.layout.widget_balance_small_white,
                R.layout.widget_balance_medium_white, R.layout.widget_balance_big_white};
        int[] ids = new int[6];
        for (int i = 0; i < 6; i++) {
            ids[i] = widgets.createWidget(providers.get(i), layouts[i]);
            // A fresh install has no movements, so every widget starts at 0.00.
            assertTrue(AppRun.texts(widgets.getViewFor(ids[i])).contains("0.00"));
        }

        // The expense is added after the widgets were drawn, so they still show 0.00 until the app
        // refreshes them.
        AppRun.addExpense(home, "25");
        Intent tapped = null;
        for (int id : ids) {
            AppRun.click(widgets.getViewFor(id).findViewById(R.id.myWidget));
            // Each widget's tap has to start ActivityPassword. With FLAG_NO_CREATE the lookup
            // returns null unless a matching PendingIntent already exists.
            tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ActivityPassword.class.getName(), tapped.getComponent().getClassName());
            // Android 12 and later refuse a PendingIntent that is neither immutable nor mutable.
            assertNotNull(PendingIntent.getActivity(home, 0, tapped, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE));
        }
        // Only the last tapped intent is followed. Opening the app that way must refresh all six
        // widgets.
        AppRun.follow(tapped);

        for (int i = 0; i < 6; i++) {
            List<String> shown = AppRun.texts(widgets.getViewFor(ids[i]));
            assertTrue(providers.get(i).getSimpleName() + shown, shown.contains("25.00") && shown.contains("-25.00"));
        }
    }

    /**
     * Reaches the reminder dialog from home: the app icon, the Settings button, then item 11 of
     * the settings list.
     */
    private Dialog openReminder() {
        AppRun.click(home.findViewById(R.id.imageApp));
        AppRun.click(home.findViewById(R.id.buttonSettings));
        AppRun.clickItem((ListView) home.findViewById(R.id.listSettings), 11);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fires the alarm with the device clock showing its time: the time zone is moved so that
     * now reads as the alarm's hour and minute, second 0. Returns that moment.
     */
    private static long fireAt(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        long now = System.currentTimeMillis();
        // The trigger rounded down to its minute. For example, 21:30:42.500 becomes 21:30:00.000.
        long wanted = alarm.triggerAtTime - alarm.triggerAtTime % 60000;
        long day = 24 * HOUR;
        // The gap from now to wanted, folded into the range from minus 12 hours up to just under
        // plus 12 hours. Java's % keeps the sign of a negative gap, so a day is added before the
        // second %. For example, a gap of -20 h gives -20 h + 24 h + 12 h = 16 h, then 16 h - 12 h
        // = 4 h, the same clock time as -20 h.
        long shift = ((wanted - now) % day + day + day / 2) % day - day / 2;
        // The new offset is the old one at wanted plus shift. The local clock at the real time now
        // then reads wanted's hour and minute at second 0. The zone is a fixed offset with no
        // daylight-saving rules.
        TimeZone.setDefault(new SimpleTimeZone((int) (TimeZone.getDefault().getOffset(wanted) + shift), "Device"));
        alarm.operation.send();
        AppRun.settle();
        // Returns the real time, which the caller compares with the next trigger.
        return now;
    }

    /**
     * Formats in whatever default zone is current, so after fireAt it reads times in the shifted
     * zone.
     */
    private static String hourMinute(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
