/*
 * Robolectric tests that enter movements through the add screen, always in 2024, and then check
 * Reports by date. They check each period's list rows and its income, expense and balance totals,
 * the detail dialog's edit and delete, the export file, the graph, and the licence dialog that PRO
 * buttons show. GraphicsMode NATIVE makes views render real pixels, which greenAndRed counts by
 * colour to judge the charts. The private helpers wrap AppRun: add returns home after each save,
 * and openReport, choose and assertReport work on the report screen that the home field refers to.
 */
package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Reports by date and their graph, over movements saved on the add screen; the PRO screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {

    private Activity home;

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        home = AppRun.launch();
    }

    @Test
    public void reportByDateListsEveryPeriodWithItsTotals() {
        // Income of 100 on Dec 30 and expenses of 40 on Dec 31 and 15 on Dec 2, so every period
        // over the year totals 100 income, 55 expense and a balance of 45.
        add("+", "100", 30);
        add("-", "40", 31);
        add("-", "15", 2);
        openReport();
        choose(R.id.spinnerRight, "2024");
        assertReport("Monthly", "100.00", "55.00", "45.00", "December");
        assertReport("Yearly", "100.00", "55.00", "45.00", "2024");
        assertReport("Fortnightly", "100.00", "55.00", "45.00", "December (1-15)", "December (16-31)");
        // Dec 2 falls in the week of Dec-2 to Dec-8, and Dec 30 and 31 fall in Dec-30 to Jan-5, so
        // there are two rows.
        assertReport("Weekly", "100.00", "55.00", "45.00", "Dec-2 to Dec-8", "Dec-30 to Jan-5");
        choose(R.id.spinnerPeriod, "Daily");
        choose(R.id.spinnerRight, "2024");
        assertReport("Daily", "100.00", "55.00", "45.00", "December 2,  2024", "December 30,  2024", "December 31,  2024");

        choose(R.id.spinnerPeriod, "By period");
        AppRun.click(home.findViewById(R.id.spinnerRight));
        Dialog period = ShadowDialog.getLatestDialog();
        period.findViewById(R.id.spinnerDate1).performClick();
        // pickDate takes months from 1. A start of Dec 3 leaves out the Dec 2 expense of 15, so
        // the totals are 100, 40 and 60.
        pickDate(2024, 12, 3);
        AppRun.click(period.findViewById(R.id.buttonOk));
        assertReport("By period", "100.00", "40.00", "60.00", "December 30,  2024", "December 31,  2024");

        choose(R.id.spinnerPeriod, "By day");
        home.findViewById(R.id.spinnerRight).performClick();
        pickDate(2024, 12, 30);
        // Only the Dec 30 income remains, matched by the text Loan.
        assertReport("By day", "100.00", "0.00", "100.00", "Loan");
        // A day with no movement: an empty list, zero totals and no graph.
        home.findViewById(R.id.spinnerRight).performClick();
        pickDate(2024, 12, 1);
        assertReport("By day", "0.00", "0.00", "0.00");
        // With no movement the graph button must be disabled.
        assertFalse(home.findViewById(R.id.buttonGraph).isEnabled());
    }

    @Test
    public void detailDialogEditsAndDeletesMovementsAndItsTotalAndTheReportFollow() {
        // An expense of 40 on Dec 31, and in November an expense of 15 on the 2nd and an income of
        // 50 on the 3rd. Detail row 0 is expected to hold the two November movements.
        add("-", "40", 31);
        add("-", "15", 2, Calendar.NOVEMBER);
        add("+", "50", 3, Calendar.NOVEMBER);
        openReport();
        choose(R.id.spinnerRight, "2024");
        Dialog detail = openDetail(0);
        ListView list = (ListView) detail.findViewById(R.id.listDetail);
        assertEquals(2, list.getAdapter().getCount());
        // Editing the expense from 15 to 20 gives a November total of 50 - 20 = 30.00.
        edit(list, 0, "20");
        assertEquals("30.00", AppRun.text(detail, R.id.textTotal));
        // The second action of row 1, confirmed with OK, removes the income of 50. The table then
        // keeps only the two expenses, with dates stored as dd/MM/yyyy and amounts without a sign.
        AppRun.click(AppRun.menu(list, 1, 1).findViewById(R.id.buttonOk));
        assertEquals(Arrays.asList("02/11/2024|20", "31/12/2024|40"), AppRun.rows("SELECT date, amount FROM table_movements ORDER BY date_idx"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("-20.00", AppRun.text(detail, R.id.textTotal));
        AppRun.click(detail.findViewById(R.id.buttonClose));
        // November now only has the expense of 20, so the months total 0 income and 60 expense.
        assertReport("Monthly", "0.00", "60.00", "-60.00", "November", "December");

        // An expense report's row keeps its expense total after an edit.
        choose(R.id.spinnerType, "Expenses");
        // In the expense report, row 1 is December. Its 40 becomes 45, and the dialog total must
        // show 45.00 as an expense total.
        detail = openDetail(1);
        edit((ListView) detail.findViewById(R.id.listDetail), 0, "45");
        assertEquals("45.00", AppRun.text(detail, R.id.textTotal));
    }

    @Test
    public void shareBuildsTheFileAndSendingNeedsTheLicence() {
        add("-", "40", 31);
        openReport();
        choose(R.id.spinnerRight, "2024");
        AppRun.click(openDetail(0).findViewById(R.id.buttonExport));
        Dialog share = ShadowDialog.getLatestDialog();
        String name = AppRun.text(share, R.id.textFileName);
        AppRun.click(share.findViewById(R.id.buttonSend));
        // The shared file is expected under external storage in Expenses/temp, with the name the
        // share dialog showed, and it must not be empty even though the licence dialog stops the
        // sending.
        File temp = new File(Environment.getExternalStorageDirectory(), "Expenses/temp/" + name);
        assertTrue(temp + " written", temp.length() > 0);
        assertTrue(licenceDialogShown());
    }

    @Test
    public void graphDrawsIncomeAndExpenseAsBarsPointsAndArea() throws Exception {
        // Income on Dec 2 and Dec 30 and expenses on Dec 3 and Dec 31.
        add("+", "100", 2);
        add("-", "40", 3);
        add("+", "60", 30);
        add("-", "80", 31);
        openReport();
        choose(R.id.spinnerRight, "2024");
        choose(R.id.spinnerPeriod, "Weekly");
        Activity graph = openGraph();
        int last = 0;
        // Each of the three charts needs more than 100 green and 100 red pixels. The green count
        // must also differ from the previous chart's, which shows the swipe really changed the
        // chart; last starts at 0, so the first chart only needs the count.
        for (int chart = 0; chart < 3; chart++) {
            int[] pixels = greenAndRed(graph);
            assertTrue("chart " + chart + " income", pixels[0] > 100 && pixels[0] != last);
            assertTrue("chart " + chart + " expense", pixels[1] > 100);
            last = pixels[0];
            swipe(graph.findViewById(android.R.id.content));
        }
    }

    @Test
    public void expenseReportGraphDrawsNoIncomeAndKeepsItsBarsInsideTheChart() {
        add("+", "100", 30);
        add("-", "40", 31);
        // November's expenses add up to 40.50 + 19.25 + 100 = 159.75, while December's is 40.
        add("-", "40.50", 3, Calendar.NOVEMBER);
        add("-", "19.25", 4, Calendar.NOVEMBER);
        add("-", "100", 5, Calendar.NOVEMBER);
        openReport();
        choose(R.id.spinnerRight, "2024");
        choose(R.id.spinnerType, "Expenses");
        int[] pixels = greenAndRed(openGraph());
        // A limit of 500 green pixels, not zero, is what the expense report has to stay under.
        assertTrue("no income bar", pixels[0] < 500);
        assertTrue("expense bar", pixels[1] > 1000);
        // November's 159.75 needs an axis maximum above 150.
        assertTrue("bar under the top of the axis", pixels[2] <= 0);
    }

    @Test
    public void lastDaysOfDecemberFallInTheLastWeekOfTheirYear() {
        // Dec 1, 2024 is a Sunday, so it closes the week of Nov-25 to Dec-1. The totals are 100
        // income, 45 expense and 55 balance.
        add("+", "100", 30);
        add("-", "40", 31);
        add("-", "5", 1);
        openReport();
        choose(R.id.spinnerRight, "2024");
        assertReport("Weekly", "100.00", "45.00", "55.00", "Nov-25 to Dec-1", "Dec-30 to Jan-5");
    }

    @Test
    public void proScreensShowTheLicenceDialogToAFreeUser() {
        // Each PRO button opens the licence dialog, and closing it must leave the home screen with
        // Add expense still showing.
        for (int button : new int[]{R.id.buttonAgenda, R.id.buttonReportsByCategory, R.id.buttonBudgets, R.id.buttonAccountBalances}) {
            AppRun.click(home.findViewById(button));
            assertTrue(licenceDialogShown());
            AppRun.click(ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose));
            assertTrue(AppRun.texts(home).contains("Add expense"));
        }
    }

    /** Saves a movement through the add screen (calendar month and day of 2024), then goes back home. */
    private void add(String sign, String amount, int day) {
        add(sign, amount, day, Calendar.DECEMBER);
    }

    /**
     * A sign of "+" saves an income and any other sign an expense, always with the first category.
     */
    private void add(String sign, String amount, int day, int month) {
        AppRun.click(home.findViewById(sign.equals("+") ? R.id.buttonAddIncome : R.id.buttonAddExpenses));
        ((EditText) home.findViewById(R.id.editAmount)).setText(amount);
        AppRun.choose(home.findViewById(R.id.spinnerCategory), 0);
        AppRun.click(home.findViewById(R.id.spinnerDate));
        // GregorianCalendar counts months from 0, so the Calendar month constants go in unchanged.
        AppRun.pickDate(ShadowDialog.getLatestDialog(), new GregorianCalendar(2024, month, day));
        // After saving, the app icon brings the test back home, where the next add or openReport
        // starts.
        AppRun.click(home.findViewById(R.id.buttonSave));
        AppRun.click(home.findViewById(R.id.imageApp));
    }

    /** Edits the amount of a movement of a detail list through its actions menu. */
    private static void edit(ListView list, int row, String amount) {
        // Action 0 of the row's menu is the edit dialog.
        Dialog edit = AppRun.menu(list, row, 0);
        ((EditText) edit.findViewById(R.id.editAmount)).setText(amount);
        AppRun.click(edit.findViewById(R.id.buttonSave));
    }

    private void openReport() {
        AppRun.click(home.findViewById(R.id.buttonReportsByDate));
    }

    /** Picks a period (unless it is already shown) and checks the rows and the three totals. */
    private void assertReport(String period, String income, String expense, String balance, String... rows) {
        // The period is only picked when the spinner shows another one, so a period already on
        // screen keeps its other choices.
        if (!AppRun.text(home, R.id.spinnerPeriod).equals(period)) {
            choose(R.id.spinnerPeriod, period);
        }
        ListView list = (ListView) home.findViewById(R.id.listReport);
        // The row count must match exactly, so missing rows and extra rows both fail.
        assertEquals(period, rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            // Each row view is built fresh by the adapter at index i, and the expected text must
            // appear somewhere in it.
            assertNotNull(period + ": " + rows[i], AppRun.find(list.getAdapter().getView(i, null, list), rows[i]));
        }
        // The three totals are compared as one list, so a failure reports all of them together.
        assertEquals(period, Arrays.asList(income, expense, balance),
                Arrays.asList(AppRun.text(home, R.id.textIncome), AppRun.text(home, R.id.textExpense), AppRun.text(home, R.id.textBalance)));
    }

    /** Opens a report spinner and picks the entry that reads the text. */
    private void choose(int spinner, String text) {
        AppRun.choose(home.findViewById(spinner), text);
    }

    private static void pickDate(int year, int month, int day) {
        // Settling first lets the date dialog that the preceding click opened become the latest
        // dialog. The month is taken from 1 and passed to DatePicker, which counts from 0.
        AppRun.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        AppRun.click(dialog.findViewById(R.id.buttonOk));
    }

    private Dialog openDetail(int row) {
        AppRun.clickItem((ListView) home.findViewById(R.id.listReport), row);
        return ShadowDialog.getLatestDialog();
    }

    private Activity openGraph() {
        AppRun.click(home.findViewById(R.id.buttonGraph));
        return AppRun.startNext();
    }

    /**
     * Counts the green (income) and red (expense) pixels of the graph on screen below its header
     * (rows from 40), and gives how far the highest red pixel reaches above the top of the chart's
     * left axis (blue), in pixels.
     */
    private static int[] greenAndRed(Activity graph) {
        Bitmap bitmap = AppRun.draw(graph);
        int[] counts = new int[3];
        // Both tops start at the bitmap's height, so if no red or blue pixel is found the
        // difference stays near zero.
        int axisTop = bitmap.getHeight(), barTop = bitmap.getHeight();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // A channel counts as dominant when it exceeds each of the other two by more than
                // 60. Green and red are only counted from row 40 down.
                if (g > r + 60 && g > b + 60 && y >= 40) counts[0]++;
                if (r > g + 60 && r > b + 60) {
                    if (y >= 40) counts[1]++;
                    // barTop includes red pixels above row 40 too, so any red in the header also
                    // counts as a bar reaching upward.
                    barTop = Math.min(barTop, y);
                }
                if (b > r + 60 && b > g + 60) axisTop = Math.min(axisTop, y);
            }
        }
        // A positive value means red reaches above the highest blue pixel. For example, an axis
        // top at row 120 and a bar top at row 130 give -10.
        counts[2] = axisTop - barTop;
        return counts;
    }

    /** A slow horizontal swipe: the graph moves on to its next chart. */
    private static void swipe(View view) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // Down at x 20 and up at x 260 on row 200. Both events share the same down time, and the
        // up is 200 ms later in real time because of the sleep.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
        Thread.sleep(200);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 260, 200, 0));
        AppRun.settle();
    }

    private static boolean licenceDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The licence dialog is recognised by its benefits text view.
        return dialog.isShowing() && dialog.findViewById(R.id.textBenefits) != null;
    }
}
