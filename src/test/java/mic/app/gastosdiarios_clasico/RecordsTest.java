/*
 * Tests adding income and expense in Robolectric (calculator, category list, date and time
 * pickers, refusals) and the home screen's balance panel and buttons, some of them behind the PRO
 * licence. Saved rows are read from table_movements and compared as pipe-joined strings. The
 * static helpers at the end, from launch to assertDialogSays, are also used by MovementListTest
 * through a static import, so changing them changes both classes.
 */
package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import mic.app.gastosdiarios_clasico.files.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Adding income and expense (calculator, category, date and time pickers) and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

    @Test
    public void addExpenseAndIncomeAreSavedAndChangeTheHomeBalance() throws Exception {
        Activity a = launch();
        AppRun.click(a.findViewById(R.id.buttonAddExpenses));
        a.findViewById(R.id.imageCalculator).performClick();
        // 12 + 8 is computed, then Yes copies 20 into the amount field.
        press(latest(), R.id.button1, R.id.button2, R.id.buttonAdd, R.id.button8, R.id.buttonYes);
        pickCategory(a, "Food");
        // the 5th of last month at 2:30 pm
        Calendar day = fifthOfLastMonth();
        AppRun.click(a.findViewById(R.id.spinnerDate));
        AppRun.pickDate(latest(), day);
        AppRun.click(a.findViewById(R.id.spinnerTime));
        TimePickerDialog time = (TimePickerDialog) latest();
        // 14:30 on the picker is stored as 02:30 pm.
        time.updateTime(14, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) a.findViewById(R.id.editDetail)).setText("groceries");
        save(a);
        AppRun.back(a);
        add(a, R.id.buttonAddIncome, "100", "Salary", "pay");

        // The income's time is not compared: the CASE gives an empty string for a + row.
        assertEquals(Arrays.asList("Cash|Food|20|-|groceries|" + AppRun.date(day) + "|02:30 pm",
                "Cash|Salary|100|+|pay|" + AppRun.date(Calendar.getInstance()) + "|"),
                AppRun.rows("SELECT account, category, amount, sign, detail, date,"
                        + " CASE WHEN sign='-' THEN time ELSE '' END FROM table_movements ORDER BY _id"));
        // The 20 is spent last month, so this month's Expense reads 0.00, and the panel holds
        // -20.00 and Balance 80.00 = 100 − 20.
        assertTrue(String.join("|", AppRun.texts(a)),
                String.join("|", AppRun.texts(a)).contains("Income|100.00|Remaining|-20.00|Expense|0.00|Balance|80.00"));
        // the balance moved to the top and back again is shown once
        ViewGroup bottom = a.findViewById(R.id.frameBalanceBottom);
        AppRun.click(bottom.findViewById(R.id.textTitle));
        AppRun.click(latest().findViewById(R.id.radioPosition1));
        AppRun.click(latest().findViewById(R.id.radioPosition2));
        // One child means the balance view was not added twice.
        assertEquals(1, bottom.getChildCount());
    }

    @Test
    public void addWithoutAmountOrCategorySavesNothingAndPhotosNeedPro() throws Exception {
        Activity a = launch();
        AppRun.click(a.findViewById(R.id.buttonAddExpenses));
        pickCategory(a, "Food");
        save(a);
        assertDialogSays("The amount is empty or not valid.");
        AppRun.back(a);
        AppRun.click(a.findViewById(R.id.buttonAddIncome));
        ((EditText) a.findViewById(R.id.editAmount)).setText("5");
        save(a);
        assertDialogSays("Please choose a category.");
        // The gallery asks for the licence before any photo is chosen.
        AppRun.click(a.findViewById(R.id.buttonGallery));
        assertDialogSays("PRO licence required");
        // Neither refused save wrote a row.
        assertEquals("[]", AppRun.rows("SELECT _id FROM table_movements").toString());
    }

    @Test
    public void calculatorEqualsWithoutOperatorChangedOperatorAndSubtractionFromANegative() throws Exception {
        Activity a = launch();
        AppRun.click(a.findViewById(R.id.buttonAddExpenses));
        a.findViewById(R.id.imageCalculator).performClick();
        Dialog calculator = latest();
        TextView result = calculator.findViewById(R.id.textResult);
        // Equals with no operator shows the number as typed.
        press(calculator, R.id.button2, R.id.button5, R.id.buttonResult);
        assertEquals("25", result.getText().toString());
        // a second operator replaces the first one
        press(calculator, R.id.buttonClear, R.id.button6, R.id.buttonMultiply, R.id.buttonAdd, R.id.button2, R.id.buttonResult);
        // The second operator replaces the first, so this is 6 + 2 = 8.
        assertEquals("8", result.getText().toString());
        press(calculator, R.id.buttonClear, R.id.button2, R.id.buttonDeduct, R.id.button5, R.id.buttonResult);
        assertEquals("-3", result.getText().toString());
        // Pressing − after a result carries on from it: −3 − 4 = −7, and Yes copies that into the
        // amount.
        press(calculator, R.id.buttonDeduct, R.id.button4, R.id.buttonResult, R.id.buttonYes);
        assertEquals("-7", AppRun.text(a, R.id.editAmount));
    }

    @Test
    public void homeShowsTheSelectedAccountAndItsButtonsOpenTheScreens() throws Exception {
        Activity a = launch();
        // a former licensed user's data: movements in a second account, which is not selected
        Database db = new Database(a);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Cash gets 100 in today and 30 out last year; the 50 in the unselected Savings stays out
        // of the totals.
        db.writeMovement(0, "Cash", "Salary", "100", "+", "", AppRun.date(Calendar.getInstance()), "09:00 am", "", "", true, false);
        db.writeMovement(0, "Cash", "Food", "30", "-", "", AppRun.date(lastYear), "09:00 am", "", "", true, false);
        db.writeMovement(0, "Savings", "Food", "50", "-", "", AppRun.date(Calendar.getInstance()), "09:00 am", "", "", true, false);
        AppRun.click(a.findViewById(R.id.imageApp));
        // Totals match Cash alone: −30.00 from earlier and Balance 70.00 = 100 − 30.
        assertTrue(String.join("|", AppRun.texts(a)),
                String.join("|", AppRun.texts(a)).contains("Income|100.00|Remaining|-30.00|Expense|0.00|Balance|70.00"));

        // the full screen shows the account and the PRO buttons
        a.findViewById(R.id.imageCertificate).performClick();
        AppRun.click(latest().findViewById(R.id.buttonOk));
        // Each PRO button opens the licence dialog, which is closed before the next tap.
        int[] pro = {R.id.spinnerSelectedAccount, R.id.buttonAgenda, R.id.buttonReportsByCategory,
                R.id.buttonBudgets, R.id.buttonAccountBalances};
        for (int id : pro) {
            AppRun.click(a.findViewById(id));
            assertDialogSays("PRO licence required");
            latest().findViewById(R.id.buttonClose).performClick();
        }
        int[] free = {R.id.buttonAddIncome, R.id.buttonAddExpenses, R.id.buttonMovementList,
                R.id.buttonReportsByDate, R.id.buttonFrequentRecords, R.id.buttonSettings};
        // Titles are paired by index with the buttons in free.
        String[] titles = {"Add income", "Add expense", "Records", "Report by date", "Frequent records", "Settings"};
        for (int i = 0; i < free.length; i++) {
            AppRun.click(a.findViewById(free[i]));
            assertEquals(titles[i], AppRun.text(a, R.id.textTitle));
            AppRun.back(a);
        }
    }

    // ---- shared steps (also used by MovementListTest) ----

    /** Launches a fresh install to the home screen. */
    static Activity launch() throws Exception {
        AppRun.prepare();
        return AppRun.launch();
    }

    /**
     * The dialog shown last, as Robolectric's ShadowDialog records it.
     */
    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Adds a movement on the add screen opened by the home button, then goes back home. */
    static void add(Activity a, int button, String amount, String category, String detail) {
        AppRun.click(a.findViewById(button));
        ((EditText) a.findViewById(R.id.editAmount)).setText(amount);
        pickCategory(a, category);
        ((EditText) a.findViewById(R.id.editDetail)).setText(detail);
        save(a);
        AppRun.back(a);
    }

    static void pickCategory(Activity a, String category) {
        AppRun.choose(a.findViewById(R.id.spinnerCategory), category);
    }

    static void save(Activity a) {
        AppRun.click(a.findViewById(R.id.buttonSave));
    }

    /** The 5th of last month. */
    static Calendar fifthOfLastMonth() {
        // One month back, then day 5, a day that every month has.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, -1);
        day.set(Calendar.DAY_OF_MONTH, 5);
        return day;
    }

    /**
     * Clicks the views in the order given, like a row of key presses.
     */
    static void press(Dialog dialog, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
    }

    static void assertDialogSays(String text) {
        List<String> texts = AppRun.texts(latest());
        // Passes only when the latest dialog is still showing and one of its texts equals the
        // given text; the list of texts is the failure message.
        assertTrue(texts.toString(), latest().isShowing() && texts.contains(text));
    }
}
