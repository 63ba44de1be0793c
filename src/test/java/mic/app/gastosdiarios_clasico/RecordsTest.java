package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import mic.app.gastosdiarios_clasico.files.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Adding income and expense (calculator, category, date and time pickers) and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Test
    public void addExpenseAndIncomeAreSavedAndChangeTheHomeBalance() throws Exception {
        Activity a = launch();
        a.findViewById(R.id.buttonAddExpenses).performClick();
        AppRun.settle();
        a.findViewById(R.id.imageCalculator).performClick();
        press(latest(), R.id.button1, R.id.button2, R.id.buttonAdd, R.id.button8, R.id.buttonYes);
        pickCategory(a, "Food");
        // the 5th of last month at 2:30 pm
        a.findViewById(R.id.spinnerDate).performClick();
        Dialog calendar = latest();
        calendar.findViewById(R.id.buttonLeft).performClick();
        pick(calendar.getWindow().getDecorView(), "5").performClick();
        calendar.findViewById(R.id.buttonOk).performClick();
        a.findViewById(R.id.spinnerTime).performClick();
        AppRun.settle();
        TimePickerDialog time = (TimePickerDialog) latest();
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.editDetail)).setText("groceries");
        save(a);
        a.onBackPressed();
        AppRun.settle();
        add(a, R.id.buttonAddIncome, "100", "Salary", "pay");

        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 5);
        assertEquals("Cash|Food|20|-|groceries|" + date(day) + "|02:30 pm\n"
                + "Cash|Salary|100|+|pay|" + date(Calendar.getInstance()) + "|",
                rows(a, "SELECT account, category, amount, sign, detail, date,"
                        + " CASE WHEN sign='-' THEN time ELSE '' END FROM table_movements ORDER BY _id"));
        assertTrue(String.join("|", AppRun.texts(a)),
                String.join("|", AppRun.texts(a)).contains("Income|100.00|Remaining|-20.00|Expense|0.00|Balance|80.00"));
    }

    @Test
    public void addWithoutAmountOrCategorySavesNothingAndPhotosNeedPro() throws Exception {
        Activity a = launch();
        a.findViewById(R.id.buttonAddExpenses).performClick();
        AppRun.settle();
        pickCategory(a, "Food");
        save(a);
        assertDialogSays("The amount is empty or not valid.");
        a.onBackPressed();
        AppRun.settle();
        a.findViewById(R.id.buttonAddIncome).performClick();
        AppRun.settle();
        ((EditText) a.findViewById(R.id.editAmount)).setText("5");
        save(a);
        assertDialogSays("Please choose a category.");
        a.findViewById(R.id.buttonGallery).performClick();
        AppRun.settle();
        assertDialogSays("PRO licence required");
        assertEquals("", rows(a, "SELECT _id FROM table_movements"));
    }

    @Test
    public void calculatorEqualsWithoutOperatorAndSubtractionFromANegative() throws Exception {
        Activity a = launch();
        a.findViewById(R.id.buttonAddExpenses).performClick();
        AppRun.settle();
        a.findViewById(R.id.imageCalculator).performClick();
        Dialog calculator = latest();
        TextView result = calculator.findViewById(R.id.textResult);
        press(calculator, R.id.button2, R.id.button5, R.id.buttonResult);
        assertEquals("25", result.getText().toString());
        press(calculator, R.id.buttonClear, R.id.button2, R.id.buttonDeduct, R.id.button5, R.id.buttonResult);
        assertEquals("-3", result.getText().toString());
        press(calculator, R.id.buttonDeduct, R.id.button4, R.id.buttonResult, R.id.buttonYes);
        assertEquals("-7", ((EditText) a.findViewById(R.id.editAmount)).getText().toString());
    }

    @Test
    public void homeShowsTheSelectedAccountAndItsButtonsOpenTheScreens() throws Exception {
        Activity a = launch();
        // a former licensed user's data: movements in a second account, which is not selected
        Database db = new Database(a);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        db.writeMovement(0, "Cash", "Salary", "100", "+", "", date(Calendar.getInstance()), "09:00 am", "", "", true, false);
        db.writeMovement(0, "Cash", "Food", "30", "-", "", date(lastYear), "09:00 am", "", "", true, false);
        db.writeMovement(0, "Savings", "Food", "50", "-", "", date(Calendar.getInstance()), "09:00 am", "", "", true, false);
        a.findViewById(R.id.imageApp).performClick();
        AppRun.settle();
        assertTrue(String.join("|", AppRun.texts(a)),
                String.join("|", AppRun.texts(a)).contains("Income|100.00|Remaining|-30.00|Expense|0.00|Balance|70.00"));

        // the full screen shows the account and the PRO buttons
        a.findViewById(R.id.imageCertificate).performClick();
        latest().findViewById(R.id.buttonOk).performClick();
        AppRun.settle();
        int[] pro = {R.id.spinnerSelectedAccount, R.id.buttonAgenda, R.id.buttonReportsByCategory,
                R.id.buttonBudgets, R.id.buttonAccountBalances};
        for (int id : pro) {
            a.findViewById(id).performClick();
            AppRun.settle();
            assertDialogSays("PRO licence required");
            latest().findViewById(R.id.buttonClose).performClick();
        }
        int[] free = {R.id.buttonAddIncome, R.id.buttonAddExpenses, R.id.buttonMovementList,
                R.id.buttonReportsByDate, R.id.buttonFrequentRecords, R.id.buttonSettings};
        String[] titles = {"Add income", "Add expense", "Records", "Report by date", "Frequent records", "Settings"};
        for (int i = 0; i < free.length; i++) {
            a.findViewById(free[i]).performClick();
            AppRun.settle();
            assertEquals(titles[i], ((TextView) a.findViewById(R.id.textTitle)).getText().toString());
            a.onBackPressed();
            AppRun.settle();
        }
    }

    // ---- shared steps (also used by MovementListTest) ----

    /**
     * Launches to the home screen. The app's AsyncTasks run in turn on the thread that starts them
     * (Robolectric resets this after each test): AppRun.settle can miss a task whose new pool
     * thread has not started yet, and then return before it ends.
     */
    static Activity launch() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
        AppRun.prepare();
        return AppRun.launch();
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Adds a movement on the add screen opened by the home button, then goes back home. */
    static void add(Activity a, int button, String amount, String category, String detail) {
        a.findViewById(button).performClick();
        AppRun.settle();
        ((EditText) a.findViewById(R.id.editAmount)).setText(amount);
        pickCategory(a, category);
        ((EditText) a.findViewById(R.id.editDetail)).setText(detail);
        save(a);
        a.onBackPressed();
        AppRun.settle();
    }

    static void pickCategory(Activity a, String category) {
        a.findViewById(R.id.spinnerCategory).performClick();
        AppRun.settle();
        pick((ListView) latest().findViewById(R.id.listView), category);
    }

    static void save(Activity a) {
        a.findViewById(R.id.buttonSave).performClick();
        AppRun.settle();
    }

    static void press(Dialog dialog, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
    }

    /** Taps the row of a list that shows the text. */
    static void pick(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(text)) {
                View shown = list.getChildAt(i - list.getFirstVisiblePosition());
                list.performItemClick(shown != null ? shown : row, i, list.getAdapter().getItemId(i));
                AppRun.settle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + rowsOf(list));
    }

    /** The view inside the group that shows the text. */
    static View pick(View group, String text) {
        if (group instanceof TextView && ((TextView) group).getText().toString().equals(text)) {
            return group;
        }
        if (group instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
                View found = pick(((ViewGroup) group).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> rowsOf(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    static void assertDialogSays(String text) {
        List<String> texts = texts(latest().getWindow().getDecorView());
        assertTrue(texts.toString(), latest().isShowing() && texts.contains(text));
    }

    static String date(Calendar day) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(day.getTime());
    }

    /** The rows of a query, columns joined by "|", rows by newlines. */
    static String rows(Activity a, String sql) {
        Cursor cursor = new Database(a).getCursor(sql);
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                text.append(i > 0 ? "|" : text.length() > 0 ? "\n" : "").append(cursor.getString(i));
            }
        }
        cursor.close();
        return text.toString();
    }
}
