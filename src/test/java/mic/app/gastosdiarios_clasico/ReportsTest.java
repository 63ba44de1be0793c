package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios_clasico.files.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        add("+", "100", "30");
        add("-", "40", "31");
        add("-", "15", "2");
        openReport();
        choose(R.id.spinnerRight, "2024");
        assertReport("Monthly", "100.00", "55.00", "45.00", "December");
        assertReport("Yearly", "100.00", "55.00", "45.00", "2024");
        assertReport("Fortnightly", "100.00", "55.00", "45.00", "December (1-15)", "December (16-31)");
        assertReport("Weekly", "100.00", "55.00", "45.00", "Dec-2 to Dec-8", "Dec-30 to Jan-5");
        choose(R.id.spinnerPeriod, "Daily");
        choose(R.id.spinnerRight, "2024");
        assertReport("Daily", "100.00", "55.00", "45.00", "December 2,  2024", "December 30,  2024", "December 31,  2024");

        choose(R.id.spinnerPeriod, "By period");
        home.findViewById(R.id.spinnerRight).performClick();
        AppRun.settle();
        Dialog period = ShadowDialog.getLatestDialog();
        period.findViewById(R.id.spinnerDate1).performClick();
        pickDate(2024, 12, 3);
        period.findViewById(R.id.buttonOk).performClick();
        AppRun.settle();
        assertReport("By period", "100.00", "40.00", "60.00", "December 30,  2024", "December 31,  2024");

        choose(R.id.spinnerPeriod, "By day");
        home.findViewById(R.id.spinnerRight).performClick();
        pickDate(2024, 12, 30);
        assertReport("By day", "100.00", "0.00", "100.00", "Loan");
        // A day with no movement: an empty list, zero totals and no graph.
        home.findViewById(R.id.spinnerRight).performClick();
        pickDate(2024, 12, 1);
        assertReport("By day", "0.00", "0.00", "0.00");
        assertFalse(home.findViewById(R.id.buttonGraph).isEnabled());
    }

    @Test
    public void detailDialogEditsAndDeletesMovementsAndItsTotalAndTheReportFollow() {
        add("-", "40", "31");
        add("-", "15", "2", "November, 2024");
        add("+", "50", "3", "November, 2024");
        openReport();
        choose(R.id.spinnerRight, "2024");
        Dialog detail = openDetail(0);
        ListView list = (ListView) detail.findViewById(R.id.listDetail);
        assertEquals(2, list.getAdapter().getCount());
        edit(list, 0, "20");
        assertEquals("30.00", total(detail));
        clickItem(list, 1);
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        AppRun.settle();
        assertEquals(Arrays.asList("02/11/2024|20", "31/12/2024|40"), rows("SELECT date, amount FROM table_movements ORDER BY date_idx"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("-20.00", total(detail));
        detail.findViewById(R.id.buttonClose).performClick();
        AppRun.settle();
        assertReport("Monthly", "0.00", "60.00", "-60.00", "November", "December");

        // An expense report's row keeps its expense total after an edit.
        choose(R.id.spinnerType, "Expenses");
        detail = openDetail(1);
        edit((ListView) detail.findViewById(R.id.listDetail), 0, "45");
        assertEquals("45.00", total(detail));
    }

    @Test
    public void shareBuildsTheFileAndSendingNeedsTheLicence() {
        add("-", "40", "31");
        openReport();
        choose(R.id.spinnerRight, "2024");
        openDetail(0).findViewById(R.id.buttonExport).performClick();
        AppRun.settle();
        Dialog share = ShadowDialog.getLatestDialog();
        String name = ((TextView) share.findViewById(R.id.textFileName)).getText().toString();
        share.findViewById(R.id.buttonSend).performClick();
        AppRun.settle();
        File temp = new File(Environment.getExternalStorageDirectory(), "Expenses/temp/" + name);
        assertTrue(temp + " written", temp.length() > 0);
        assertTrue(licenceDialogShown());
    }

    @Test
    public void graphDrawsIncomeAndExpenseAsBarsPointsAndArea() throws Exception {
        add("+", "100", "2");
        add("-", "40", "3");
        add("+", "60", "30");
        add("-", "80", "31");
        openReport();
        choose(R.id.spinnerRight, "2024");
        choose(R.id.spinnerPeriod, "Weekly");
        Activity graph = openGraph();
        int last = 0;
        for (int chart = 0; chart < 3; chart++) {
            int[] pixels = greenAndRed(graph);
            assertTrue("chart " + chart + " income", pixels[0] > 100 && pixels[0] != last);
            assertTrue("chart " + chart + " expense", pixels[1] > 100);
            last = pixels[0];
            swipe(graph.findViewById(android.R.id.content));
        }
    }

    @Test
    public void expenseReportGraphDrawsNoIncome() {
        add("+", "100", "30");
        add("-", "40", "31");
        openReport();
        choose(R.id.spinnerRight, "2024");
        choose(R.id.spinnerType, "Expenses");
        int[] pixels = greenAndRed(openGraph());
        assertTrue("no income bar", pixels[0] < 500);
        assertTrue("expense bar", pixels[1] > 1000);
    }

    @Test
    public void lastDaysOfDecemberFallInTheLastWeekOfTheirYear() {
        add("+", "100", "30");
        add("-", "40", "31");
        add("-", "5", "1");
        openReport();
        choose(R.id.spinnerRight, "2024");
        assertReport("Weekly", "100.00", "45.00", "55.00", "Nov-25 to Dec-1", "Dec-30 to Jan-5");
    }

    @Test
    public void proScreensShowTheLicenceDialogToAFreeUser() {
        for (int button : new int[]{R.id.buttonAgenda, R.id.buttonReportsByCategory, R.id.buttonBudgets, R.id.buttonAccountBalances}) {
            home.findViewById(button).performClick();
            AppRun.settle();
            assertTrue(licenceDialogShown());
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).performClick();
            AppRun.settle();
            assertTrue(AppRun.texts(home).contains("Add expense"));
        }
    }

    /** Saves a movement through the add screen (calendar page and day), then goes back home. */
    private void add(String sign, String amount, String day) {
        add(sign, amount, day, "December, 2024");
    }

    private void add(String sign, String amount, String day, String page) {
        home.findViewById(sign.equals("+") ? R.id.buttonAddIncome : R.id.buttonAddExpenses).performClick();
        AppRun.settle();
        ((EditText) home.findViewById(R.id.editAmount)).setText(amount);
        home.findViewById(R.id.spinnerCategory).performClick();
        AppRun.settle();
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), 0);
        home.findViewById(R.id.spinnerDate).performClick();
        AppRun.settle();
        Dialog calendar = ShadowDialog.getLatestDialog();
        TextView month = (TextView) calendar.findViewById(R.id.textMonth);
        for (int i = 0; i < 120 && !month.getText().toString().equals(page); i++) {
            calendar.findViewById(R.id.buttonLeft).performClick();
        }
        find(calendar.getWindow().getDecorView(), day).performClick();
        calendar.findViewById(R.id.buttonOk).performClick();
        home.findViewById(R.id.buttonSave).performClick();
        AppRun.settle();
        home.findViewById(R.id.imageApp).performClick();
        AppRun.settle();
    }

    /** Edits the amount of a movement of a detail list through its actions menu. */
    private static void edit(ListView list, int row, String amount) {
        clickItem(list, row);
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView), 0);
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editAmount)).setText(amount);
        edit.findViewById(R.id.buttonSave).performClick();
        AppRun.settle();
    }

    private void openReport() {
        home.findViewById(R.id.buttonReportsByDate).performClick();
        AppRun.settle();
    }

    /** Picks a period (unless it is already shown) and checks the rows and the three totals. */
    private void assertReport(String period, String income, String expense, String balance, String... rows) {
        if (!text(R.id.spinnerPeriod).equals(period)) {
            choose(R.id.spinnerPeriod, period);
        }
        ListView list = (ListView) home.findViewById(R.id.listReport);
        assertEquals(period, rows.length, list.getAdapter().getCount());
        for (int i = 0; i < rows.length; i++) {
            assertNotNull(period + ": " + rows[i], find(list.getAdapter().getView(i, null, list), rows[i]));
        }
        assertEquals(period, Arrays.asList(income, expense, balance),
                Arrays.asList(text(R.id.textIncome), text(R.id.textExpense), text(R.id.textBalance)));
    }

    /** Opens a report spinner and picks the entry that reads the text. */
    private void choose(int spinner, String text) {
        home.findViewById(spinner).performClick();
        AppRun.settle();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                clickItem(list, i);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    private static void pickDate(int year, int month, int day) {
        AppRun.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
        dialog.findViewById(R.id.buttonOk).performClick();
        AppRun.settle();
    }

    private Dialog openDetail(int row) {
        clickItem((ListView) home.findViewById(R.id.listReport), row);
        return ShadowDialog.getLatestDialog();
    }

    private Activity openGraph() {
        home.findViewById(R.id.buttonGraph).performClick();
        AppRun.settle();
        return AppRun.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Counts the green (income) and red (expense) pixels of the graph on screen. */
    private static int[] greenAndRed(Activity graph) {
        View root = graph.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] counts = new int[2];
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 40; y < bitmap.getHeight(); y++) {
                int c = bitmap.getPixel(x, y);
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                if (g > r + 60 && g > b + 60) counts[0]++;
                if (r > g + 60 && r > b + 60) counts[1]++;
            }
        }
        return counts;
    }

    /** A slow horizontal swipe: the graph moves on to its next chart. */
    private static void swipe(View view) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 200, 0));
        Thread.sleep(200);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 260, 200, 0));
        AppRun.settle();
    }

    private static boolean licenceDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() && dialog.findViewById(R.id.textBenefits) != null;
    }

    private static String total(Dialog detail) {
        return ((TextView) detail.findViewById(R.id.textTotal)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static void clickItem(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        list.performItemClick(view, position, list.getAdapter().getItemId(position));
        AppRun.settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> rows(String sql) {
        List<String> list = new ArrayList<>();
        Cursor c = new Database(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        while (c.moveToNext()) {
            list.add(c.getString(0) + "|" + c.getString(1));
        }
        c.close();
        return list;
    }
}
