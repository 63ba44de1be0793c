/*
 * Tests the movement list screen in Robolectric. Data comes either through the home add screens,
 * using RecordsTest's shared steps, or straight through Database. Each test checks the list's row
 * count and the textBalance total, the rows of table_movements, or the files the share dialog
 * writes. Totals are signed sums of the rows shown: 100 − 12.50 − 30 = 57.50 for today's three
 * movements.
 */
package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

import jxl.Sheet;
import jxl.Workbook;
import mic.app.gastosdiarios_clasico.files.Database;

import static mic.app.gastosdiarios_clasico.RecordsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The movement list: filters, search, the row menu (EditRecords) and sharing the rows. */
@RunWith(RobolectricTestRunner.class)
public class MovementListTest {

    /**
     * Formatted once when the class loads, in the default zone in force then.
     */
    private static final String TODAY = AppRun.date(Calendar.getInstance());

    @Test
    public void listShowsTheMonthAndItsTotalThroughFiltersAndSearch() throws Exception {
        Activity a = open(true);
        // This month holds lunch, dinner and pay.
        assertList(a, 3, "57.50");
        AppRun.choose(a.findViewById(R.id.spinnerMonth), "All");
        // All months adds the old 7 expense: 57.50 − 7 = 50.50.
        assertList(a, 4, "50.50");
        AppRun.click(a.findViewById(R.id.imageIncome));
        // imageIncome leaves the three expenses, totalled as the positive 12.50 + 30 + 7.
        assertList(a, 3, "49.50");
        AppRun.choose(a.findViewById(R.id.spinnerCategories), "Food");
        // Food keeps lunch and the old 7: 19.50.
        assertList(a, 2, "19.50");
        AppRun.click(a.findViewById(R.id.imageSearch));
        ((EditText) a.findViewById(R.id.editSearch)).setText("din");
        AppRun.settle();
        // The search finds dinner alone although Food was chosen, and its total keeps the minus
        // sign.
        assertList(a, 1, "-30.00");
        // leaving the search goes back to the expense filter, with its total
        AppRun.click(a.findViewById(R.id.imageCancel));
        // The Food choice does not come back: three rows, not two.
        assertList(a, 3, "49.50");
    }

    @Test
    public void rowMenuEditsCopiesDeletesAndShowsPhotos() throws Exception {
        Activity a = open(false);
        // Edit changes lunch in place, so its row keeps its _id.
        menu(a, "lunch", "Edit");
        ((EditText) latest().findViewById(R.id.editAmount)).setText("15");
        save(latest());
        // Copy saves a new pay row after the others.
        menu(a, "pay", "Copy");
        save(latest());
        menu(a, "dinner", "Delete");
        AppRun.click(latest().findViewById(R.id.buttonOk));
        // With dinner deleted: 100 + 100 − 15 = 185.00.
        assertList(a, 3, "185.00");
        assertEquals(Arrays.asList("15|lunch", "100|pay", "100|pay"), AppRun.rows("SELECT amount, detail FROM table_movements ORDER BY _id"));
        menu(a, "pay", "Show photos");
        assertDialogSays("This record has no photos.");
    }

    @Test
    public void shareWritesTheListedRowsAsXlsOrCsvAndSendingNeedsPro() throws Exception {
        Activity a = open(false);
        menu(a, "dinner", "Delete");
        AppRun.click(latest().findViewById(R.id.buttonOk));
        AppRun.click(a.findViewById(R.id.imageShare));
        // Without the licence, Send stops at the PRO dialog, but the file for the checks below is
        // already in Expenses/temp; XLS is the format used when none is chosen.
        AppRun.click(latest().findViewById(R.id.buttonSend));
        assertDialogSays("PRO licence required");
        Sheet sheet = Workbook.getWorkbook(shared(".xls")).getSheet(0);
        String cells = "";
        for (int row = 0; row < sheet.getRows(); row++) {
            for (int column = 0; column < sheet.getColumns(); column++) {
                // All cells are joined with | so that one contains check covers the whole sheet.
                cells += sheet.getCell(column, row).getContents() + "|";
            }
        }
        assertTrue(cells, cells.contains("lunch") && cells.contains("pay") && !cells.contains("dinner"));

        AppRun.click(a.findViewById(R.id.imageShare));
        Dialog share = latest();
        AppRun.choose(share.findViewById(R.id.spinnerFormat), "CSV");
        AppRun.click(share.findViewById(R.id.buttonSend));
        String csv = new String(Files.readAllBytes(shared(".csv").toPath()), StandardCharsets.UTF_8);
        // Fields are quoted. Income amounts sit in one column and expense amounts in the next, the
        // other left empty, both with two decimals.
        assertTrue(csv, csv.contains("\"Cash\",\"Food\",\"\",\"12.50\",\"lunch\"")
                && csv.contains("\"Cash\",\"Salary\",\"100.00\",\"\",\"pay\"") && !csv.contains("dinner"));
    }

    @Test
    public void editKeepsTheScheduleCodeAndMovesATransferToItsNewMonth() throws Exception {
        Activity a = launch();
        // _id 1 is the coded movement; 2 and 3 are the transfer pair.
        Database db = new Database(a);
        // a movement written by a frequent record, and a transfer made with the licence
        db.writeMovement(0, "Cash", "Food", "40", "-", "rent", TODAY, "09:00 am", "", "CODE00000000001", true, false);
        writeTransfer(db);
        // both sides of a transfer share one date_idx
        db.getWritableDatabase().execSQL("UPDATE table_movements SET date_idx=(SELECT date_idx FROM table_movements WHERE _id=2) WHERE _id=3");
        AppRun.click(a.findViewById(R.id.buttonMovementList));
        // Editing rent changes only its detail, and the code stays.
        menu(a, "rent", "Edit");
        ((EditText) latest().findViewById(R.id.editDetail)).setText("rent paid");
        save(latest());
        menu(a, "move", "Edit");
        Dialog edit = latest();
        // Moving one side of the transfer to the 5th of last month must move both sides.
        Calendar day = fifthOfLastMonth();
        AppRun.click(edit.findViewById(R.id.spinnerDate));
        AppRun.pickDate(latest(), day);
        save(edit);

        // Expected for each side: month number, year, and the first ten characters of date_idx as
        // yyyyMMdd followed by the literal 10, since digits are not SimpleDateFormat pattern
        // letters.
        String month = (day.get(Calendar.MONTH) + 1) + "|" + day.get(Calendar.YEAR) + "|"
                + new java.text.SimpleDateFormat("yyyyMMdd10", java.util.Locale.US).format(day.getTime());
        assertEquals(Arrays.asList("rent paid|CODE00000000001", "move|" + month, "move|" + month),
                AppRun.rows("SELECT detail, CASE WHEN transfer='1' THEN month || '|' || year || '|'"
                        + " || substr(date_idx, 1, 10) ELSE code END FROM table_movements ORDER BY _id"));
        // Only rent is left in this month's view.
        assertList(a, 1, "-40.00");
    }

    @Test
    public void copyOfATransferWritesBothItsMovementsAndKeepsTheOriginal() throws Exception {
        Activity a = launch();
        Database db = new Database(a);
        writeTransfer(db);
        AppRun.click(a.findViewById(R.id.buttonMovementList));
        // Copying writes a new pair with the edited amount, while the original rows keep 25.
        menu(a, "move", "Copy");
        ((EditText) latest().findViewById(R.id.editAmount)).setText("30");
        save(latest());
        assertEquals(Arrays.asList("Cash|-|25", "Savings|+|25", "Cash|-|30", "Savings|+|30"),
                AppRun.rows("SELECT account, sign, amount FROM table_movements WHERE transfer='1' ORDER BY _id"));
    }

    @Test
    public void categoryFilterListsCategoriesWhenSeveralAccountsAreSelected() throws Exception {
        Activity a = launch();
        Database db = new Database(a);
        // two accounts selected, as a licensed user leaves them
        db.selectAccount("Savings");
        // Two incomes, one in each selected account.
        db.writeMovement(0, "Cash", "Salary", "100", "+", "pay", TODAY, "09:00 am", "", "", true, false);
        db.writeMovement(0, "Savings", "Loan", "60", "+", "loan", TODAY, "09:00 am", "", "", true, false);
        AppRun.click(a.findViewById(R.id.buttonMovementList));
        // imageExpense leaves the incomes of both accounts: 100 + 60.
        AppRun.click(a.findViewById(R.id.imageExpense));
        assertList(a, 2, "160.00");
        // Salary comes from Cash and is offered although two accounts are selected.
        AppRun.choose(a.findViewById(R.id.spinnerCategories), "Salary");
        assertList(a, 1, "100.00");
    }

    /** A transfer of 25 from Cash to Savings, made with the licence: its two movements. */
    private static void writeTransfer(Database db) {
        // The last argument true is what the queries read as transfer='1'.
        db.writeMovement(0, "Cash", "Transfer", "25", "-", "move", TODAY, "10:00 am", "", "", true, true);
        db.writeMovement(0, "Savings", "Transfer", "25", "+", "move", TODAY, "10:00 am", "", "", true, true);
    }

    /** Home → Records over three movements of today (and one of another month this year when asked). */
    private static Activity open(boolean otherMonth) throws Exception {
        Activity a = launch();
        add(a, R.id.buttonAddExpenses, "12.50", "Food", "lunch");
        add(a, R.id.buttonAddExpenses, "30", "Restaurant", "dinner");
        add(a, R.id.buttonAddIncome, "100", "Salary", "pay");
        if (otherMonth) {
            // The 5th of the month before, or of February when today is January, so the row stays
            // in this year.
            Calendar day = Calendar.getInstance();
            day.set(Calendar.DAY_OF_MONTH, 5);
            day.add(Calendar.MONTH, day.get(Calendar.MONTH) == Calendar.JANUARY ? 1 : -1);
            new Database(a).writeMovement(0, "Cash", "Food", "7", "-", "old", AppRun.date(day), "09:00 am", "", "", true, false);
        }
        AppRun.click(a.findViewById(R.id.buttonMovementList));
        return a;
    }

    private static void assertList(Activity a, int rows, String total) {
        ListView list = a.findViewById(R.id.listMovements);
        // The rows' texts serve as the failure message when the count differs.
        assertEquals(AppRun.rows(list).toString(), rows, list.getCount());
        assertEquals(total, AppRun.text(a, R.id.textBalance));
    }

    /** Taps the list row that shows the text, then the menu action. */
    private static void menu(Activity a, String row, String action) {
        AppRun.clickItem((ListView) a.findViewById(R.id.listMovements), row);
        // The row menu is the latest dialog, and its actions are picked by their text.
        AppRun.clickItem((ListView) latest().findViewById(R.id.listView), action);
    }

    private static void save(Dialog edit) {
        AppRun.click(edit.findViewById(R.id.buttonSave));
    }

    /** The file the share dialog wrote, by its extension. */
    private static File shared(String extension) {
        // Returns the first file in Expenses/temp with that ending, and an AssertionError when
        // none has it.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Expenses/temp").listFiles();
        for (File file : files) {
            if (file.getName().endsWith(extension)) {
                return file;
            }
        }
        throw new AssertionError("no " + extension + " file");
    }
}
