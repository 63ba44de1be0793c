/*
 * Seeds the app's movements table with a fixed demonstration set of incomes, expenses and budgets
 * on a background thread while a progress dialog blocks the screen. The constructor reads account
 * and category names from string resources, calls createCategories for two accounts and shows the
 * dialog. doInBackground writes data only when table_movements is empty: budgets, one movement for
 * today, the current month, and the two previous years. onPostExecute reports which case happened
 * and dismisses the dialog. Every movement passes through writeMovement, which skips any day that
 * is not a real calendar date and fills the derived date columns; the writable handle in db and
 * the finish flag link these steps.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;

/** ********************************************************************************************* *
 * ASyncTask to make the controller test and demonstration.
 * ********************************************************************************************* */

public class TestData extends AsyncTask<Void, Void, Void> {

	// Variables
	private ProgressDialog progressDialog;
	/**
	 * Written by doInBackground on the background thread and read by onPostExecute on the UI
	 * thread. It is true whenever the table was empty and seeding began, even if a
	 * NumberFormatException stopped it partway.
	 */
	private boolean finish;

    /**
     * Built from the constructor's context and used for resource strings, date parsing and toasts
     * in every step.
     */
    private Function func;
    /**
     * Used directly for the emptiness check, categories and budgets, and also as the source of the
     * writable handle kept in db.
     */
    private Database database;

    /**
     * The three account names are read once from string resources, and every seeded row stores one
     * of them as its account.
     */
    private String accountCash;
    private String accountCard;
    private String accountSavings;
    /**
     * Category name used for every income row.
     */
    private String income;
    /**
     * Captured once at construction, so every seeded movement carries the same time string and
     * rows differ in date_idx only by their date.
     */
    private String time;
    /**
     * Expense categories in resource order. The seeding code reads indices 0 through 8, so the
     * array needs at least nine entries. A shorter list makes get throw IndexOutOfBoundsException,
     * which the NumberFormatException handler in doInBackground does not catch.
     */
    private List<String> listExpenses;
    
    /**
     * Assigned only in doInBackground, before the first writeMovement call, because writeMovement
     * inserts through it. Calling writeMovement earlier would hit a null handle.
     */
    private SQLiteDatabase db;
  	private static final String TAG = "TEST_DATA";


    /** ********* Constructor ********* */

    public TestData( Context context) {
        // Everything the background work needs is gathered here before execute runs.
        // createCategories is called for the card and savings accounts only, not for cash. The
        // dialog is shown from the constructor, so the object must be created where a dialog can
        // be displayed. It cannot be cancelled and stays up until onPostExecute dismisses it.
        func = new Function( context);
        database = new Database( context);

        accountCash = func.getstr( R.string.cash);
        accountCard = func.getstr( R.string.account_name_01);
        accountSavings = func.getstr( R.string.account_name_02);

        time = func.getTime();
        income = func.getstr( R.string.sales);
        listExpenses = func.getListFromResource( R.array.categories_expense);

        database.createCategories( accountCard);
        database.createCategories( accountSavings);

        progressDialog = new ProgressDialog( context);
        progressDialog.setTitle( func.getstr( R.string.dialog_progress));
        progressDialog.setMessage( func.getstr( R.string.message_progress_01));
        progressDialog.setCancelable( false);
        progressDialog.show();
    }


    /** ********* AsyncTask Overrides ********* */

    protected Void doInBackground(Void... arg0) {
        // The emptiness check makes seeding a one-time operation. If any movement already exists,
        // nothing is written and finish becomes false, so running the task a second time never
        // duplicates the demo rows.
        if( database.isEmpty( "table_movements")) {
            // The handle is stored in the field rather than a local because writeMovement, called
            // many times below, inserts through it.
            db = database.getWritableDatabase();

            // Get now values
            String currentDate = func.getDate();
            // The month is taken by character position, which assumes getDate returns dd/MM/yyyy
            // with two-digit parts. For a value like 09/04/yyyy, characters 3 and 4 give "04".
            // That string is then reused to build every date of the current month.
            String month = currentDate.substring( 3, 5);
            String year;

            try {
                // Budgets go through Database.writeBudget rather than the db handle. They are
                // written before any movement, so they exist even if a later step throws.
                createBudgets();

                // For Today
                writeMovement( accountCard, listExpenses.get( 8), "45000", "-", currentDate, time);

                // For Current Month
                year = String.valueOf( func.getYearNumber( currentDate));
                // Incomes and expenses for the current month reuse the month digits with the
                // current year. Days the month does not have are dropped one by one inside
                // writeMovement.
                setMonthIncomes( month, year);
                setMonthExpenses( month, year);

                // For Last Year (Trends)
                year = String.valueOf( func.getYearNumber( currentDate) - 1);
                // Only last year gets the trend rows, so the year before it receives incomes and
                // expenses but no first-three-category series.
                setTrends( year);
                setYearIncomes( year);
                setYearExpenses( year);

                // For two Years before
                year = String.valueOf( func.getYearNumber( currentDate) - 2);
                setYearIncomes( year);
                setYearExpenses( year);

            } catch( NumberFormatException e) {
                // A NumberFormatException ends seeding at the step that threw it. Rows inserted
                // before that point stay in the table because no transaction wraps the inserts,
                // and finish is still set to true just below.
                Log.i( TAG, "Error: " + e.getMessage());
            }

            finish = true;

        } else {
            // The table already held movements, so onPostExecute will show the attention message
            // instead of the success toast.
            finish = false;
        }

        // With result type Void, the only value to return is null; onPostExecute relies on the
        // finish field instead.
        return null;
    }


    /**
     * Runs on the UI thread after doInBackground. It shows the success toast when seeding ran and
     * the attention toast when existing movements blocked it. Then it closes the dialog opened by
     * the constructor.
     */
    protected void onPostExecute( Void args) {
        if( finish) {
            func.toast( R.string.message_toast_01);
        } else {
            func.toast( R.string.message_attention_20);
        }
    	
    	// The dismiss call comes after both branches so the non-cancelable dialog always goes away
    	// once the task completes.
    	progressDialog.dismiss();
    }


    /** ********* Methods ********* */

    private void createBudgets() {
        // Writes three budgets for the cash account. They use expense categories 2, 3 and 7 of
        // categories_expense, with amounts 1400, 1200 and 850. The names are read again through
        // getElementFromResource rather than taken from listExpenses. The other literal arguments
        // are passed straight to Database.writeBudget, which gives them their meaning.
        String category = func.getElementFromResource( 2, R.array.categories_expense);
        database.writeBudget( 0, accountCash, category, 3, 0, 1400, "", "", false);

        category = func.getElementFromResource( 3, R.array.categories_expense);
        database.writeBudget( 0, accountCash, category, 4, 0, 1200, "", "", false);

        category = func.getElementFromResource( 7, R.array.categories_expense);
        database.writeBudget( 0, accountCash, category, 4, 0, 850, "", "", false);

      }

    /**
     * Writes 36 cash expenses: the first three expense categories on day 01 of each of the twelve
     * months of the given year, giving one amount per category per month. Because every date is
     * the first of a month, isValid never rejects one. For example, month 01 adds up to 1516 +
     * 3819 + 3474 = 8809.
     */
    private void setTrends( String year) {
        String cat1 = listExpenses.get( 0);
        String cat2 = listExpenses.get( 1);
        String cat3 = listExpenses.get( 2);

        writeMovement( accountCash, cat1, "1516", "-", "01/01/" + year, time);
        writeMovement( accountCash, cat2, "3819", "-", "01/01/" + year, time);
        writeMovement( accountCash, cat3, "3474", "-", "01/01/" + year, time);

        writeMovement( accountCash, cat1, "623", "-", "01/02/" + year, time);
        writeMovement( accountCash, cat2, "4450", "-", "01/02/" + year, time);
        writeMovement( accountCash, cat3, "2739", "-", "01/02/" + year, time);

        writeMovement( accountCash, cat1, "697", "-", "01/03/" + year, time);
        writeMovement( accountCash, cat2, "5646", "-", "01/03/" + year, time);
        writeMovement( accountCash, cat3, "5081", "-", "01/03/" + year, time);

        writeMovement( accountCash, cat1, "1529", "-", "01/04/" + year, time);
        writeMovement( accountCash, cat2, "6452", "-", "01/04/" + year, time);
        writeMovement( accountCash, cat3, "3600", "-", "01/04/" + year, time);

        writeMovement( accountCash, cat1, "554", "-", "01/05/" + year, time);
        writeMovement( accountCash, cat2, "7702", "-", "01/05/" + year, time);
        writeMovement( accountCash, cat3, "3821", "-", "01/05/" + year, time);

        writeMovement( accountCash, cat1, "1005", "-", "01/06/" + year, time);
        writeMovement( accountCash, cat2, "5875", "-", "01/06/" + year, time);
        writeMovement( accountCash, cat3, "2700", "-", "01/06/" + year, time);

        writeMovement( accountCash, cat1, "2738", "-", "01/07/" + year, time);
        writeMovement( accountCash, cat2, "5289", "-", "01/07/" + year, time);
        writeMovement( accountCash, cat3, "2780", "-", "01/07/" + year, time);

        writeMovement( accountCash, cat1, "2318", "-", "01/08/" + year, time);
        writeMovement( accountCash, cat2, "4989", "-", "01/08/" + year, time);
        writeMovement( accountCash, cat3, "1981", "-", "01/08/" + year, time);

        writeMovement( accountCash, cat1, "3183", "-", "01/09/" + year, time);
        writeMovement( accountCash, cat2, "5550", "-", "01/09/" + year, time);
        writeMovement( accountCash, cat3, "2504", "-", "01/09/" + year, time);

        writeMovement( accountCash, cat1, "1233", "-", "01/10/" + year, time);
        writeMovement( accountCash, cat2, "6912", "-", "01/10/" + year, time);
        writeMovement( accountCash, cat3, "4332", "-", "01/10/" + year, time);

        writeMovement( accountCash, cat1, "2760", "-", "01/11/" + year, time);
        writeMovement( accountCash, cat2, "1878", "-", "01/11/" + year, time);
        writeMovement( accountCash, cat3, "2002", "-", "01/11/" + year, time);

        writeMovement( accountCash, cat1, "3875", "-", "01/12/" + year, time);
        writeMovement( accountCash, cat2, "2760", "-", "01/12/" + year, time);
        writeMovement( accountCash, cat3, "2360", "-", "01/12/" + year, time);

    }

    /**
     * Writes 46 income rows on days 01 through 30 of one month, all in cash under the income
     * category, with several rows on some days. Day 31 is never used. In February of a non-leap
     * year, the rows dated 29 (1200) and 30 (800) fail isValid and are skipped, leaving 44 rows.
     * In a leap-year February only the day-30 row is dropped.
     */
    private void setMonthIncomes( String month, String year) {
        writeMovement( accountCash, income, "3800", "+", "01/" + month + "/" + year, time);
        writeMovement( accountCash, income, "1700", "+", "01/" + month + "/" + year, time);
        writeMovement( accountCash, income, "1200", "+", "02/" + month + "/" + year, time);
        writeMovement( accountCash, income, "2500", "+", "03/" + month + "/" + year, time);
        writeMovement( accountCash, income, "3560", "+", "03/" + month + "/" + year, time);
        writeMovement( accountCash, income, "800", "+", "04/" + month + "/" + year, time);
        writeMovement( accountCash, income, "1600", "+", "05/" + month + "/" + year, time);
        writeMovement( accountCash, income, "800", "+", "06/" + month + "/" + year, time);
        writeMovement( accountCash, income, "2280", "+", "06/" + month + "/" + year, time);
        writeMovement( accountCash, income, "600", "+", "07/" + month + "/" + year, time);
        writeMovement( accountCash, income, "1200", "+", "08/" + month + "/" + year, time);
        writeMovement( accountCash, income, "400", "+", "09/" + month + "/" + year, time);
        writeMovement( accountCash, income, "1100", "+", "10/" + month + "/" + year, time);
        writeMovement( accountCash, income, "500", "+", "11/" + month + "/" + year, time);
        writeMovement( accountCash, income, "800", "+", "12/" + month + "/" + year, time);
        writeMovement( accountCash, income, "700", "+", "13/" + month + "/" + year, time);
        writeMovement( accountCash, income, "2790", "+", "13/" + month + "/" + year, time);
        writeMovement( accountCash, income, "1300", "+", "14/" + month + "/" + year, time);
        writeMovement( accountCash, income, "800", "+", "15/" + month + "/" + year, time);
        writeMovement( accountCash, income, "1300", "+", "16/" + month + "/" + year, time);
        writeMovement( accountCash, income, "400", "+", "17/" + month + "/" + year, time);
        writeMovement( accountCash, income, "2650", "+", "17/" + month + "/" + year, time);
        writeMovement( accountCash, income, "500", "+", "18/" + month + "/" + year, time);
        writeMovement( accountCash, income, "5750", "+", "18/" + month + "/" + year, time);
        writeMovement( accountCash, income, "600", "+", "19/" + month + "/" + year, time);
        writeMovement( accountCash, income, "8900", "+", "19/" + month + "/" + year, time);
        writeMovement( accountCash, income, "700", "+", "20/" + month + "/" + year, time);
        writeMovement( accountCash, income, "500", "+", "20/" + month + "/" + year, time);
        writeMovement( accountCash, income, "400", "+", "20/" + month + "/" + year, time);
        writeMovement( accountCash, income, "800", "+", "21/" + month + "/" + year, time);
        writeMovement( accountCash, income, "2840", "+", "21/" + month + "/" + year, time);
        writeMovement( accountCash, income, "1860", "+", "21/" + month + "/" + year, time);
        writeMovement( accountCash, income, "1900", "+", "22/" + month + "/" + year, time);
        writeMovement( accountCash, income, "800", "+", "23/" + month + "/" + year, time);
        writeMovement( accountCash, income, "1500", "+", "23/" + month + "/" + year, time);
        writeMovement( accountCash, income, "3400", "+", "23/" + month + "/" + year, time);
        writeMovement( accountCash, income, "900", "+", "24/" + month + "/" + year, time);
        writeMovement( accountCash, income, "4960", "+", "24/" + month + "/" + year, time);
        writeMovement( accountCash, income, "2780", "+", "24/" + month + "/" + year, time);
        writeMovement( accountCash, income, "600", "+", "25/" + month + "/" + year, time);
        writeMovement( accountCash, income, "6580", "+", "25/" + month + "/" + year, time);
        writeMovement( accountCash, income, "800", "+", "26/" + month + "/" + year, time);
        writeMovement( accountCash, income, "500", "+", "27/" + month + "/" + year, time);
        writeMovement( accountCash, income, "1300", "+", "28/" + month + "/" + year, time);
        writeMovement( accountCash, income, "1200", "+", "29/" + month + "/" + year, time);
        writeMovement( accountCash, income, "800", "+", "30/" + month + "/" + year, time);
    }

    /**
     * Writes three blocks of expenses for one month. The first 30 rows alternate between cash and
     * card, one per day from 01 to 30, using categories 0, 1, 2, 3 and 5. The second 30 rows cover
     * the same days with categories 0, 1, 4, 5, 6 and 7. The last six rows are savings-account
     * rows on days 25 to 30. As with incomes, days the month lacks are skipped by writeMovement.
     */
    private void setMonthExpenses( String month, String year) {
        writeMovement( accountCash, listExpenses.get( 2), "50", "-", "01/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 0), "150", "-", "02/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "500", "-", "03/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "250", "-", "04/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 2), "50", "-", "05/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 3), "500", "-", "06/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 2), "50", "-", "07/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 0), "150", "-", "08/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 3), "550", "-", "09/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 2), "500", "-", "10/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 5), "543", "-", "11/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 0), "150", "-", "12/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 2), "450", "-", "13/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 1), "10", "-", "14/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 2), "150", "-", "15/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 0), "250", "-", "16/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "990", "-", "17/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 2), "650", "-", "18/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 3), "150", "-", "19/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 0), "350", "-", "20/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 2), "250", "-", "21/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 3), "750", "-", "22/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 2), "150", "-", "23/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 0), "550", "-", "24/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 2), "350", "-", "25/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 5), "789", "-", "26/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 3), "450", "-", "27/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 0), "350", "-", "28/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 2), "250", "-", "29/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "567", "-", "30/" + month + "/" + year, time);

        writeMovement( accountCash, listExpenses.get( 0), "50", "-", "01/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 5), "950", "-", "02/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 6), "500", "-", "03/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 7), "250", "-", "04/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 5), "550", "-", "05/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 0), "500", "-", "06/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 6), "50", "-", "07/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 7), "150", "-", "08/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 4), "250", "-", "09/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "900", "-", "10/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 6), "150", "-", "11/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 0), "150", "-", "12/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 4), "420", "-", "13/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "950", "-", "14/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 0), "150", "-", "15/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 7), "250", "-", "16/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "1500", "-", "17/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 5), "990", "-", "18/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 0), "150", "-", "19/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 7), "350", "-", "20/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "2500", "-", "21/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 1), "10", "-", "22/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 6), "150", "-", "23/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 7), "550", "-", "24/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 4), "630", "-", "25/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 0), "150", "-", "26/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 6), "450", "-", "27/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 7), "350", "-", "28/" + month + "/" + year, time);
        writeMovement( accountCard, listExpenses.get( 5), "2500", "-", "29/" + month + "/" + year, time);
        writeMovement( accountCash, listExpenses.get( 1), "15", "-", "30/" + month + "/" + year, time);

        // These savings amounts carry two decimals, while every other seeded amount is a whole
        // number. Amounts are passed as strings and stored in the amount column exactly as
        // written.
        writeMovement( accountSavings, listExpenses.get( 2), "350.25", "-", "25/" + month + "/" + year, time);
        writeMovement( accountSavings, listExpenses.get( 4), "1500.44", "-", "26/" + month + "/" + year, time);
        writeMovement( accountSavings, listExpenses.get( 3), "450.17", "-", "27/" + month + "/" + year, time);
        writeMovement( accountSavings, listExpenses.get( 2), "350.56", "-", "28/" + month + "/" + year, time);
        writeMovement( accountSavings, listExpenses.get( 2), "677.99", "-", "29/" + month + "/" + year, time);
        writeMovement( accountSavings, listExpenses.get( 4), "150.81", "-", "30/" + month + "/" + year, time);
    }

    /**
     * Writes twelve incomes, one on day 01 of each month, spread across cash, savings and card.
     * Every date is valid, so all twelve rows are inserted. Together they total 195500 for each
     * year this method is called with.
     */
    private void setYearIncomes( String year) {
        writeMovement( accountCash, income, "15000", "+", "01/01/" + year, time);
        writeMovement( accountSavings, income, "17500", "+", "01/02/" + year, time);
        writeMovement( accountSavings, income, "18000", "+", "01/03/" + year, time);
        writeMovement( accountCash, income, "16000", "+", "01/04/" + year, time);
        writeMovement( accountSavings, income, "13000", "+", "01/05/" + year, time);
        writeMovement( accountCash, income, "17000", "+", "01/06/" + year, time);
        writeMovement( accountSavings, income, "8000", "+", "01/07/" + year, time);
        writeMovement( accountSavings, income, "9000", "+", "01/08/" + year, time);
        writeMovement( accountCash, income, "14000", "+", "01/09/" + year, time);
        writeMovement( accountCash, income, "13000", "+", "01/10/" + year, time);
        writeMovement( accountCard, income, "25000", "+", "01/11/" + year, time);
        writeMovement( accountCash, income, "30000", "+", "01/12/" + year, time);
    }

    /**
     * Writes twelve cash expenses, one on day 01 of each month, all in category 5. They total
     * 43550 per year, against the 195500 of incomes written by setYearIncomes for the same year.
     */
    private void setYearExpenses( String year) {
        writeMovement( accountCash, listExpenses.get( 5), "3000", "-", "01/01/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "1750", "-", "01/02/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "2800", "-", "01/03/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "1000", "-", "01/04/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "2300", "-", "01/05/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "7500", "-", "01/06/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "2800", "-", "01/07/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "3900", "-", "01/08/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "3000", "-", "01/09/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "2300", "-", "01/10/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "8700", "-", "01/11/" + year, time);
        writeMovement( accountCash, listExpenses.get( 5), "4500", "-", "01/12/" + year, time);
    }

    /**
     * Builds one table_movements row and inserts it through db. The day, week, fortnight, month,
     * year and date_idx columns are derived from the date string, plus time for date_idx, by
     * Function methods, so the date must be in the dd/MM/yyyy form those methods parse. Each call
     * produces at most one row.
     */
    private void writeMovement( String account, String category, String amount, String sign, String date, String time) {
        // An impossible date such as day 30 of February is skipped without an exception; only the
        // log line written in isValid records it.
        if( isValid( date)) {
            // Reflection lists the public fields of the generated R.string class. Each one is a
            // static int holding a string resource id.
            Field[] fields = R.string.class.getFields();
            // Random.nextInt(n) returns a value from 0 to n-1, so index runs from 0 to
            // fields.length - 2. With 500 fields, for example, indices 0 to 498 can be drawn. The
            // class needs at least two fields, since nextInt(0) throws IllegalArgumentException. A
            // new Random is created on every call.
            int index = new Random().nextInt( fields.length - 1);
            ContentValues insertValues = new ContentValues();

            insertValues.put( "account", account);                  // account name
            insertValues.put( "category", category);                // category name
            insertValues.put( "amount", amount);                    // amount value
            insertValues.put( "sign", sign);                        // sign value
            insertValues.put( "time", time);                        // time string
            insertValues.put( "date", date);                        // date string
            // date_idx combines the date with the shared time string, so all rows on the same day
            // get the same index.
            insertValues.put( "date_idx", func.getDateIdx( date, time)); // date idx long value
            insertValues.put( "day", func.getDayNumber( date));         // day integer value
            insertValues.put( "week", func.getWeekNumber( date));       // week integer value
            insertValues.put( "fortnight", func.getBiweekNumber( date)); // fortnight integer value
            insertValues.put( "month", func.getMonthNumber( date));     // month integer value
            insertValues.put( "year", func.getYearNumber( date));       // year integer value
            // All three flags start false on every seeded row, so each row is stored as an
            // unconfirmed, unselected, non-transfer movement.
            insertValues.put( "transfer", false);                   // transfer boolean value
            insertValues.put( "confirmed", false);                  // confirmed boolean value
            insertValues.put( "selected", false);                   // selected boolean value

            // For a static field, Field.getInt ignores its object argument, so passing
            // R.string.class simply reads the resource id, which getstr then turns into text. If
            // the access fails, the row is still inserted below, just without a detail value.
            try {
                // Random string resource as the movement detail
                insertValues.put( "detail", func.getstr( fields[index].getInt(R.string.class)));

            } catch( IllegalAccessException e) {
                Log.i( TAG, "Error: " + e.getMessage());
            }

            // The insert sits outside the try block, so a failed detail lookup never prevents the
            // row from being written.
            db.insert( "table_movements", null, insertValues);
        }
    }
    
    /**
     * Splits the date into year, month and day through Function, then asks a strict Calendar to
     * build it. It returns false when the combination does not exist.
     */
    private boolean isValid( String date) {
        int year = func.getYearNumber( date);
        int month = func.getMonthNumber( date);
        int day = func.getDayNumber( date);

        boolean result = true;

        try {
            Calendar c = Calendar.getInstance();
            // A lenient calendar would roll day 30 of February over into early March. Non-lenient
            // mode rejects such values instead.
            c.setLenient( false);
            // Calendar months are zero-based, so the one-based month parsed from the string is
            // reduced by one.
            c.set( year, month - 1, day);
            // set only stores the fields; validation happens when getTime forces the calendar to
            // compute. That is the point where a non-lenient calendar throws
            // IllegalArgumentException. For day 30 and month 2, set(year, 1, 30) succeeds, getTime
            // throws, and the method returns false.
            c.getTime();

        } catch( Exception e) {
            result = false;
            // Logs the rejected date in day/month/year order, built from the parsed numbers rather
            // than the original string.
            Log.i( TAG, "date: " + day + "/" + month + "/" + year);
        }

        return result;
    }

}
