/*
 * Drives the frequent-records screen through Robolectric and checks what it writes to
 * table_movements and table_automatics. Every test starts from setUp, which launches the app with
 * the device's date one day behind the UTC date and opens the screen. A test reaches a later start
 * by calling launchOnDay with a greater number, which moves the default time zone forward and
 * launches again. Dates from at and day use the zone in force when they run, so a list built
 * before a relaunch keeps that day's strings and is compared with what the later start wrote.
 * tearDown puts the run's own zone back.
 */
package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Frequent records: operations made on the screen write their movements at once and, at a later
 * start, the ones that fell due. The app reads the date from java.util.Calendar; days pass between
 * starts by moving the default time zone, the clock itself is never faked.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequentRecordsTest {

    /**
     * Positions of the actions in an operation row's menu, passed through menu to AppRun.menu;
     * RECORDS opens the list of movements that operation wrote.
     */
    private static final int EDIT = 0, DELETE = 1, RECORDS = 2, RESET = 3;
    /**
     * Read when the test instance is built, before setUp changes the default zone, so tearDown can
     * restore the zone the run started with.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        // Starting on day -1 lets a later launchOnDay(0) or launchOnDay(1) act as a next start one
        // or two days on.
        home = launchOnDay(-1);
        open();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void operationsWriteTheirMovementsAndTheNextStartWritesWhatFellDue() {
        // A daily operation from two days back, switched on: days -2, -1 and today are all due at
        // once, hence 3 records.
        Dialog saved = save(fill(newOperation(), "Daily", at(-2), "12", true));
        assertTrue(AppRun.texts(saved).contains("3 records created"));
        saved.findViewById(R.id.buttonOk).performClick();
        // A monthly start of tomorrow is not due yet, so saving writes nothing.
        assertTrue(AppRun.texts(save(fill(newOperation(), "Monthly", at(1), "30", true))).contains("No record created yet"));
        // day(1) is tomorrow in setUp's zone; after the relaunch below it is today.
        List<String> daily = Arrays.asList(day(-2), day(-1), day(0), day(1));
        assertEquals(daily.subList(0, 3), dates("Operation 1"));
        assertEquals(Collections.emptyList(), dates("Operation 2"));

        // One day later, the start itself writes Operation 1's fourth day and Operation 2's first
        // month, both dated day(1).
        home = launchOnDay(0);
        open();
        assertEquals(daily, dates("Operation 1"));
        assertEquals(daily.subList(3, 4), dates("Operation 2"));
        // Row 1 is Operation 2, and its records list holds its single movement of 30.
        Dialog records = menu(1, RECORDS);
        assertEquals(1, ((ListView) records.findViewById(R.id.listSchedule)).getAdapter().getCount());
        assertTrue(AppRun.texts(records).contains("30.00"));
    }

    @Test
    public void editDisableResetAndDeleteOperations() {
        // The 3 times choice caps the records at three, although days -4 through today are all
        // due.
        save(fill(newOperation(), "Daily", at(-4), "12", true, "3 times"));
        // With enable false the switch is never tapped, so the operation is saved off and writes
        // nothing.
        save(fill(newOperation(), "Daily", at(0), "30", false));
        List<String> three = Arrays.asList(day(-4), day(-3), day(-2));
        assertEquals(three, dates("Operation 1"));
        assertEquals(Collections.emptyList(), dates("Operation 2"));

        Dialog edit = menu(0, EDIT);
        ((EditText) edit.findViewById(R.id.editAmount)).setText("15");
        save(edit);
        assertEquals(three, dates("Operation 1")); // the limit of 3 still holds
        edit = menu(0, EDIT);
        // A second tap of the switch turns the operation off, which the enabled column below shows
        // as 0.
        edit.findViewById(R.id.imageSwitch).performClick();
        save(edit);
        assertEquals("[15|0]", AppRun.rows("SELECT amount, enabled FROM table_automatics WHERE title='Operation 1'").toString());

        // Reset turns the operation back on and writes its movements again with the edited amount:
        // still three rows, now reaching 15 instead of 12.
        AppRun.click(menu(0, RESET).findViewById(R.id.buttonOk));
        assertEquals("[15|1]", AppRun.rows("SELECT amount, enabled FROM table_automatics WHERE title='Operation 1'").toString());
        assertEquals("[3|15]", AppRun.rows("SELECT count(*), max(m.amount) FROM table_movements m, table_automatics a"
                + " WHERE m.code=a.code AND a.title='Operation 1'").toString());

        // Row 1 is Operation 2; after it is deleted one operation remains.
        AppRun.click(menu(1, DELETE).findViewById(R.id.buttonOk));
        assertEquals("[1]", AppRun.rows("SELECT count(*) FROM table_automatics").toString());
    }

    @Test
    public void anEmptyAmountOrNoCategoryIsRefused() {
        Dialog edit = newOperation();
        ((EditText) edit.findViewById(R.id.editAmount)).setText("12");
        // With an amount but no category, the expense form asks for an expense category.
        assertTrue(AppRun.texts(save(edit)).contains("Please choose an expense category."));
        // Switching to income changes the refusal to the general category text.
        edit.findViewById(R.id.imageIncome).performClick();
        assertTrue(AppRun.texts(save(edit)).contains("Please choose a category."));
        // fill picks a category, so only the empty amount is left to refuse.
        fill(edit, "Daily", at(0), "", true);
        assertTrue(AppRun.texts(save(edit)).contains("The amount is empty or not valid."));
        // None of the three saves stored an operation.
        assertEquals("[0]", AppRun.rows("SELECT count(*) FROM table_automatics").toString());
    }

    @Test
    public void theDailyRunWritesAMovementOnTheDayItFallsDue() {
        // Today now equals the UTC date, and the daily start is set for tomorrow, so nothing is
        // due when it is saved.
        home = launchOnDay(0);
        open();
        save(fill(newOperation(), "Daily", at(1), "12", true));
        // Taken before the relaunch, while day(1) still means tomorrow.
        String due = day(1);
        // Launching on day 1 is enough: the movement is written without opening the
        // frequent-records screen again.
        home = launchOnDay(1);
        assertEquals(Collections.singletonList(due), dates("Operation 1"));
    }

    @Test
    public void monthlyOperationsOnThe31stWriteOneMovementPerPeriod() {
        // Thirteen months back with the date set to 1 first, so the month step is not clamped by a
        // long day. If that month is short, the month before it has 31 days, since no two months
        // in a row are short; a start in February moves to January.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -13);
        start.set(Calendar.DATE, 1);
        if (start.getActualMaximum(Calendar.DATE) < 31) start.add(Calendar.MONTH, -1);
        start.set(Calendar.DATE, 31);
        save(fill(newOperation(), "Monthly", start, "12", true)).findViewById(R.id.buttonOk).performClick();
        save(fill(newOperation(), "Every two months", start, "30", true));
        // Each month's movement falls on the month's last day when it has no 31st, as lastDays
        // builds them.
        assertEquals(lastDays(start, 1), dates("Operation 1"));
        assertEquals(lastDays(start, 2), dates("Operation 2"));
    }

    @Test
    public void weeklyOperationsRunOnTheWeekdayOfTheirStart() {
        Dialog edit = fill(newOperation(), "Weekly", at(-10), "12", true);
        // The form names the weekday of the start date, in English.
        assertTrue(AppRun.texts(edit).contains(new SimpleDateFormat("EEEE", Locale.US).format(at(-10).getTime())));
        save(edit).findViewById(R.id.buttonOk).performClick();
        // Days -10 and -3 are due; the next week, day 4, is still ahead.
        assertEquals(Arrays.asList(day(-10), day(-3)), dates("Operation 1"));

        Calendar start = at(-40); // back to monthly: the day of the month (8-28: no weekday number) again
        // The day of the month is clamped to 8..28, so 3 becomes 8 and 30 becomes 28, and the same
        // date exists one month later.
        start.set(Calendar.DATE, Math.max(8, Math.min(start.get(Calendar.DATE), 28)));
        edit = fill(newOperation(), "Weekly", start, "30", true);
        // The frequency is changed after the date was picked, and the saved operation runs monthly
        // from that date.
        choose(edit, R.id.spinnerFrequent, "Monthly");
        save(edit);
        // The start lies 33 to 43 days back, so one month later is due and two months later is
        // still ahead.
        List<String> monthly = new ArrayList<>(Collections.singletonList(AppRun.date(start)));
        start.add(Calendar.MONTH, 1);
        monthly.add(AppRun.date(start));
        assertEquals(monthly, dates("Operation 2"));
    }

    @Test
    public void recordsCreatedRightAfterSavingDeleteOnlyThatOperationsRecords() {
        // Operation 1 writes days -2, -1 and today.
        save(fill(newOperation(), "Daily", at(-2), "12", true)).findViewById(R.id.buttonOk).performClick();
        // Operation 2 writes day -1 and today, and View records on its result opens a list of only
        // those two.
        AppRun.click(save(fill(newOperation(), "Daily", at(-1), "30", true)).findViewById(R.id.buttonViewRecords));
        Dialog records = ShadowDialog.getLatestDialog();
        ListView list = (ListView) records.findViewById(R.id.listSchedule);
        // Deleting the first row leaves the other 30 movement, and the total follows it.
        AppRun.click(AppRun.menu(list, 0, DELETE).findViewById(R.id.buttonOk));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("30.00", AppRun.text(records, R.id.textTotal));

        // Delete all, once confirmed, also turns Operation 2 off, while Operation 1 and its three
        // movements stay.
        AppRun.click(records.findViewById(R.id.buttonDeleteAll));
        AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk));
        assertEquals("[Operation 1:1,Operation 2:0]", AppRun.rows("SELECT group_concat(title || ':' || enabled) FROM table_automatics").toString());
        assertEquals(Arrays.asList(day(-2), day(-1), day(0)), dates("Operation 1"));
        assertEquals(Collections.emptyList(), dates("Operation 2"));
    }

    // The device moves to a time zone where today is `days` after the UTC date, then the app starts.
    private static Activity launchOnDay(int days) {
        // Minutes past UTC midnight now; an offset of days·1440 + 720 − minute minutes puts the
        // local clock at noon. At 23:00 UTC (minute 1380) with days -1 the offset is −2100
        // minutes, −35 h, so the local clock reads 12:00 of the day before. Noon keeps the test's
        // run far from a date change.
        int minute = (int) (System.currentTimeMillis() / 60000 % 1440);
        // Noon of that day: the offset may pass a real zone's 14 hours, which a SimpleTimeZone allows.
        TimeZone.setDefault(new SimpleTimeZone((days * 1440 + 720 - minute) * 60000, "GMT"));
        return AppRun.launch();
    }

    private void open() {
        AppRun.click(home.findViewById(R.id.buttonFrequentRecords));
    }

    private Dialog newOperation() {
        // The editor for a new operation is the dialog shown last after the tap.
        AppRun.click(home.findViewById(R.id.buttonNewOperation));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the editor in this order: frequency, start date, the repeat choice only when one is
     * passed, the first category in its list, one tap of the switch when enable is true, then the
     * amount. Returns the same dialog so save can follow.
     */
    private static Dialog fill(Dialog edit, String period, Calendar start, String amount, boolean enable,
                               String... repeat) {
        choose(edit, R.id.spinnerFrequent, period);
        pickDate(edit, start);
        if (repeat.length > 0) choose(edit, R.id.spinnerRepeat, repeat[0]);
        choose(edit, R.id.spinnerCategory, null);
        if (enable) edit.findViewById(R.id.imageSwitch).performClick();
        ((EditText) edit.findViewById(R.id.editAmount)).setText(amount);
        return edit;
    }

    /**
     * Taps Save and returns the dialog shown last, which is the save's message (records created,
     * or a refusal) when one opens.
     */
    private static Dialog save(Dialog edit) {
        AppRun.click(edit.findViewById(R.id.buttonSave));
        return ShadowDialog.getLatestDialog();
    }

    // Taps the operation's row, then the action in its menu; returns the dialog that opens.
    private Dialog menu(int row, int action) {
        return AppRun.menu((ListView) home.findViewById(R.id.listOperations), row, action);
    }

    // Picks an item of a list dialog by its text (null: the first item).
    private static void choose(Dialog dialog, int spinner, String item) {
        if (item == null) {
            AppRun.choose(dialog.findViewById(spinner), 0);
        } else {
            AppRun.choose(dialog.findViewById(spinner), item);
        }
    }

    // The screen's calendar: pages to the month, taps the day, OK.
    private static void pickDate(Dialog edit, Calendar day) {
        AppRun.click(edit.findViewById(R.id.spinnerStartDate));
        AppRun.pickDate(ShadowDialog.getLatestDialog(), day);
    }

    /**
     * A date days from now in the current default zone, so its result shifts with launchOnDay.
     */
    private static Calendar at(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar;
    }

    /**
     * Formatted as table_movements.date holds it, so the lists from dates compare as strings.
     */
    private static String day(int days) {
        return AppRun.date(at(days));
    }

    // From start (a 31st) to today: the last day of every `months`-th month.
    private static List<String> lastDays(Calendar start, int months) {
        // Each step sets the day to 1 before adding months, then takes that month's last day. From
        // January 31 with months 1, the next entries are February 28 or 29, then March 31. The
        // loop stops at the first date after now.
        List<String> days = new ArrayList<>();
        for (Calendar c = (Calendar) start.clone(); !c.after(Calendar.getInstance()); ) {
            days.add(AppRun.date(c));
            c.set(Calendar.DATE, 1);
            c.add(Calendar.MONTH, months);
            c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
        }
        return days;
    }

    /**
     * Dates of the movements whose code joins to the operation with that title, in date_idx order;
     * the list is empty when the operation wrote none.
     */
    private static List<String> dates(String title) {
        return AppRun.rows("SELECT m.date FROM table_movements m, table_automatics a WHERE m.code=a.code"
                + " AND a.title='" + title + "' ORDER BY m.date_idx");
    }
}
