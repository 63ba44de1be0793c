/*
 * Moves data from a legacy database layout into the current tables, then fills in the week number
 * of every stored movement, showing progress for each phase. onCreate renames the legacy tables
 * when "movimientos" exists, creates the new cardviews and currencies tables and counts old and
 * new movement rows. The UpdateTables background task then copies each old table inside one SQLite
 * transaction, and its onPostExecute starts UpdateWeekNumber. That task writes week values date by
 * date unless the "week_is_updated" preference says it was already done, then closes the screen
 * and may open ActivityMain. Both tasks share the progress bar, the timing fields and the outer
 * Database instance, and the back key is blocked while they run.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Screen with no controls of its own: it runs both tasks from onCreate and closes itself when the
 * second task ends.
 */
public class ActivityUpdateTables extends Activity {

    /**
     * id_card values treated as the three add-button cards; updateTableCardviews writes a default
     * row for any of them absent from the old cardviews.
     */
    private static final int CARD_BUTTONS_ADD_01 = 6;
    private static final int CARD_BUTTONS_ADD_02 = 7;
    private static final int CARD_BUTTONS_ADD_03 = 8;
    /**
     * Key of the table_preferences row that records whether week numbers are written; only the
     * exact value "true" counts as done.
     */
    private static final String KEY = "week_is_updated";
    /**
     * Period value passed to writeCardview for the default add-button cards.
     */
    private static final int MONTHLY = 3;
    /**
     * Passed as the first argument of every write call in this class.
     */
    private static final int NEW_RECORD = 0;
    private static final String TAG = "INFORMATION";
    private Database database;
    private Function func;
    /**
     * Counts the copy steps that ran, and is logged when the copy ends; creating default cardviews
     * adds one extra step.
     */
    private int counter = 0;
    private ProgressBar progressBar;
    private SharedPreferences preferences;
    private TextView textProgress;
    /**
     * Both flags are set only in onCreate, when the matching legacy table is renamed, and are read
     * later on the background thread.
     */
    private boolean existBudgets;
    private boolean existCardViews;
    /**
     * countOldMovements also sets the progress maximum for the copy phase; together with
     * countTableMovements it decides whether the copy runs at all.
     */
    private int countOldMovements;
    private int countTableMovements;
    /**
     * Shared by both tasks; each onPreExecute resets start, so every log line reports the time of
     * its own phase.
     */
    private long start;
    private long end;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tables);

        database = new Database(this);
        func = new Function(this);
        // The preferences are read later for "current_account" when accounts are copied.
        preferences = func.getSharedPreferences();
        Theme theme = new Theme(this, findViewById(android.R.id.content));

        theme.setLayoutMain(R.id.layoutMain);
        theme.setTextView(R.id.textAppName);
        theme.setTextView(R.id.textMessage1);
        theme.setTextView(R.id.textMessage2);

        progressBar = theme.setProgressDrawable(R.id.progressBar, R.drawable.progressbar_blue);
        textProgress = theme.setTextView(R.id.textProgress);

        // A "movimientos" table marks the legacy layout. Once it is renamed, later launches skip
        // this branch, unless a failed copy renamed it back.
        if (database.isTableExists("movimientos")) {

            Log.i(TAG, "creating new tables");
            // Balances are dropped rather than renamed, so they are not copied into any new table.
            database.deleteTable("balances");
            if (database.isTableExists("automaticas")) {
                database.renameTable("automaticas", "old_automatics");
            }
            if (database.isTableExists("cardviews")) {
                database.renameTable("cardviews", "old_cardviews");
                // Records that cardviews were present, so updateTableCardviews copies them instead
                // of only creating defaults.
                existCardViews = true;
            }
            if (database.isTableExists("categorias")) {
                database.renameTable("categorias", "old_categories");
            }
            if (database.isTableExists("cuentas")) {
                database.renameTable("cuentas", "old_accounts");
            }
            if (database.isTableExists("movimientos")) {
                database.renameTable("movimientos", "old_movements");
            }
            if (database.isTableExists("presupuestos")) {
                database.renameTable("presupuestos", "old_budgets");
                existBudgets = true;
            }
            if (database.isTableExists("registros")) {
                database.renameTable("registros", "old_records");
            }

            // The new tables are created before counting, so the new movements count reflects the
            // current layout.
            database.createTableCardviews();
            database.createTableCurrencies();

            // Counts are taken after the renames, so old_movements holds the legacy rows here.
            countOldMovements = database.getCount("old_movements", "rows");
            countTableMovements = database.getCount("table_movements", "rows");

            Log.i(TAG, "Version: " + database.getVersion());
            Log.i(TAG, "old_movements: " + countOldMovements + ", table_movements: " + countTableMovements);

        } else {
            // Zero counts make doInBackground skip the copy and leave the first progress maximum
            // at 0.
            countOldMovements = 0;
            countTableMovements = 0;
        }

        // The week-number task reads and writes this table, so it must exist even when no
        // migration happened.
        if (!database.isTableExists("table_preferences")) {
            database.createTablePreferences();
        }

        // Started last, so the task sees every field set above.
        UpdateTables updateTables = new UpdateTables();
        updateTables.execute();

    }

    /**
     * Returns true only when the stored value equals "true". When no row exists, it inserts one
     * with "false" and returns false, so the later update at the end of the week task always has a
     * row to change.
     */
    private boolean isUpdatedWeekNumber() {
        boolean isUpdated = false;
        Cursor cursor = database.getCursor("SELECT * FROM table_preferences WHERE key = '" + KEY + "'");
        if (cursor.moveToFirst()) {
            isUpdated = database.getString(cursor, "value")
                    .equals("true");
        } else {
            database.writePreference(NEW_RECORD, KEY, "false");
        }
        cursor.close();
        return isUpdated;
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key this returns false without calling super, because of the short-circuit;
        // every other key goes to the default handling.
        return keyCode != KeyEvent.KEYCODE_BACK && super.onKeyDown(keyCode, event);
    }

    /**
     * Finishing after starting ActivityMain removes this screen from the back stack.
     */
    private void startActivityMain() {
        Intent intent = new Intent(this, ActivityMain.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    private class UpdateTables extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            start = System.currentTimeMillis();
            Log.i(TAG, "Start updating tables...");
            // The maximum equals the number of old movement rows, and the 0-based cursor positions
            // published by updateTableMovements move the bar along it.
            progressBar.setMax(countOldMovements);
            textProgress.setText("0%");

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Integer division runs before the widening to double. For example, at position 49 of
            // 200 rows, 4900 / 200 gives 24, and the last position, 199, shows 99.
            double progress = values[0] * 100 / countOldMovements;
            textProgress.setText(func.roundDouble(progress) + " %");
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            end = System.currentTimeMillis();
            double milliseconds = (double) (end - start);
            Log.i(TAG, "Tables update completed... (" + milliseconds / 1000 + " seconds)");
            Log.i(TAG, "Tables changed: " + counter);
            // The week update runs whether the copy succeeded, failed or was skipped.
            UpdateWeekNumber updateWeekNumber = new UpdateWeekNumber();
            updateWeekNumber.execute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The copy runs only when legacy movements exist and the new movements table is still
            // empty, so rows already copied into table_movements are not written twice.
            if((countOldMovements > 0) && (countTableMovements == 0)) {
                Log.i(TAG, "UPDATING...");
                // The copy is one transaction: a failed step undoes the steps before it, and the old
                // tables get their names back, so openDatabase does not delete them with their data.
                SQLiteDatabase db = database.getSQLiteDatabase();
                db.beginTransaction();
                try {
                    updateTableAccounts();
                    updateTableAutomatics();
                    updateTableBudgets();
                    updateTableCardviews();
                    updateTableCategories();
                    updateTableMovements();
                    updateTableRecords();
                    // Marked successful only after all seven steps, so the endTransaction call
                    // after the try block commits them together.
                    db.setTransactionSuccessful();
                } catch (RuntimeException runtimeException) {
                    Log.i(TAG, "Error: " + runtimeException.getMessage());
                    // Ending without the success mark rolls back every write of the steps above,
                    // before the renames run.
                    db.endTransaction();
                    database.renameTable("old_automatics", "automaticas");
                    database.renameTable("old_cardviews", "cardviews");
                    database.renameTable("old_categories", "categorias");
                    database.renameTable("old_accounts", "cuentas");
                    database.renameTable("old_movements", "movimientos");
                    database.renameTable("old_budgets", "presupuestos");
                    database.renameTable("old_records", "registros");
                    return false;
                }
                db.endTransaction();
            }
            // Also true when no copy was needed.
            return true;
        }

        /**
         * Copies each old account into the new table. A sign of "-" makes balancePositive false,
         * and any other sign, including empty, makes it true. An account is selected only when its
         * name equals a non-empty "current_account" preference.
         */
        private void updateTableAccounts() {
            Log.i(TAG, "updating table account...");
            counter++;
            Cursor cursor = database.getCursor("SELECT * FROM old_accounts");
            String currentAccount = preferences.getString("current_account", "");
            if (cursor.moveToFirst()) {
                do{
                    String name = database.getString(cursor, "cuenta");
                    String detail = database.getString(cursor, "detalle");
                    String sign = database.getString(cursor, "signo");
                    String icon = database.getString(cursor, "icono");
                    double income = database.getDouble(cursor, "ingresos");
                    double expenses = database.getDouble(cursor, "gastos");
                    double balance = database.getDouble(cursor, "saldo");
                    double balanceNegativeMax = database.getDouble(cursor, "maximo_negativo");
                    double balancePositiveMax = database.getDouble(cursor, "maximo_positivo");
                    boolean balancePositive = !sign.equals("-");
                    boolean isSelected = !currentAccount.isEmpty() && currentAccount.equals(name);
                    database.writeAccount(NEW_RECORD, name, detail, 0, sign, "",
                            1, icon, income, expenses, balance, balanceNegativeMax, balancePositiveMax, balancePositive, true, isSelected);
                } while(cursor.moveToNext());
            }
            cursor.close();
            // Verify if there is at least one account selected
            List<String> selectedAccounts = database.getListSelectedAccounts();
            // If nothing ended up selected, the account named by the cash string is preferred,
            // then the first account in the list; with no accounts, nothing is selected.
            if (selectedAccounts.size() == 0) {
                Log.i(TAG, "Not selected accounts, the app will select one...");
                List<String> accounts = database.getListAccounts();
                int i = accounts.indexOf(func.getstr(R.string.cash));
                if (i > -1) {
                    database.selectAccount(func.getstr(R.string.cash));
                } else if (accounts.size() >= 1) {
                    database.selectAccount(accounts.get(0));
                }
            }
        }

        /**
         * Copies each old automatic operation under a generated title: the operations title plus a
         * 1-based index, giving titles ending in " 1", " 2" and so on in cursor order.
         */
        private void updateTableAutomatics() {
            Log.i(TAG, "updating table automatics...");
            counter++;
            Cursor cursor = database.getCursor("SELECT * FROM old_automatics");
            int index = 1;
            if (cursor.moveToFirst()) {
                do {
                    String title = func.getstr(R.string.operations_title) + " " + index;
                    String oldFrequency = database.getString(cursor, "regla");
                    String period = database.getString(cursor, "periodo");
                    String repeat = database.getString(cursor, "repetir");
                    String account = database.getString(cursor, "cuenta");
                    String category = database.getString(cursor, "categoria");
                    double amount = database.getDouble(cursor, "cantidad");
                    String oldSign = database.getString(cursor, "tipo");
                    String detail = database.getString(cursor, "detalle");
                    // This one date value is passed as both of the last two arguments and also
                    // gives dayOfWeek; the old table supplies no date.
                    String date = func.getDate();
                    String forever = func.getstr(R.string.infinite_symbol);
                    String transationId = func.createCode();
                    int numberRepeat = 0;
                    // A repeat equal to the infinite symbol becomes 0; any other value is parsed
                    // as a number.
                    if (!repeat.equals(forever)) {
                        numberRepeat = func.strToInt(repeat);
                    }
                    String sign = "+";
                    // Only a type equal to the expense string becomes "-"; every other type
                    // becomes "+".
                    if (oldSign.equals(func.getstr(R.string.expense))) {
                        sign = "-";
                    }
                    // A non-empty period takes precedence over the old rule
                    String frequency = oldFrequency;
                    if (!period.isEmpty()) {
                        frequency = period;
                    }
                    index++;
                    int dayOfWeek = func.getDayNumber(date);
                    database.writeAutomatic(NEW_RECORD, title, getPeriod(frequency),
                            numberRepeat, dayOfWeek, false, account, category, amount, sign, detail,
                            transationId, date, date);

                } while(cursor.moveToNext());
            }
            cursor.close();
        }

        /**
         * Linear search for the first exact match in the periods array. For example, a match with
         * the third entry returns 2, and text that matches nothing returns 0, the same as the
         * first entry.
         */
        private int getPeriod(String period) {
            List<String> periods = func.getListFromResource(R.array.periods);
            int index = 0;
            for (int i = 0; i < periods.size(); i++) {
                if(periods.get(i).equals(period)) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        private void updateTableBudgets() {
            // No legacy presupuestos table means nothing to copy, and this step is not counted.
            if (!existBudgets) {
                Log.i(TAG, "Table budgets DOESN'T EXISTS!");
                return;
            }

            Log.i(TAG, "updating table budgets...");
            counter++;
            Cursor cursor = database.getCursor("SELECT * FROM old_budgets");
            if (cursor.moveToFirst()) {
                do{
                    String account = database.getString(cursor, "cuenta");
                    String category = database.getString(cursor, "categoria");
                    int period = database.getInteger(cursor, "periodo");
                    double amount = database.getDouble(cursor, "cantidad");
                    double totalBudget = database.getDouble(cursor, "presupuesto");
                    String startDate = database.getString(cursor, "fecha_inicial");
                    String endDate = database.getString(cursor, "fecha_final");
                    boolean favorite = database.getBoolean(cursor, "mostrar");
                    // The old "all" text is replaced by the separate all-accounts and
                    // all-categories strings used by the new table.
                    if (account.equals(func.getstr(R.string.all))) {
                        account = func.getstr(R.string.account_all);
                    }
                    if (category.equals(func.getstr(R.string.all))) {
                        category = func.getstr(R.string.category_all);
                    }
                    database.writeBudget(NEW_RECORD, account, category, period, amount, totalBudget, startDate, endDate, favorite);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }

        private void updateTableCardviews() {

            // With no legacy table, only the default cards are created, and the step is not
            // counted.
            if (!existCardViews) {
                database.createCardviews();
                Log.i(TAG, "Table cardviews DOESN'T EXISTS!");
                return;
            }

            Log.i(TAG, "updating table cardviews...");
            counter++;
            Cursor cursor = database.getCursor("SELECT * FROM old_cardviews");
            int records = 0;
            // Verify if exist the cardview ADD_01
            boolean isCardAdd01 = false;
            // Verify if exist the cardview ADD_02
            boolean isCardAdd02 = false;
            // Verify if exist the cardview ADD_03
            boolean isCardAdd03 = false;
            if (cursor.moveToFirst()) {
                do{
                    // A card is visible only when the stored text is exactly "si".
                    boolean visible = database.getString(cursor, "visible")
                            .equals("si");
                    int idCard = database.getInteger(cursor, "id_card");
                    int period = database.getInteger(cursor, "periodo");
                    int indice = database.getInteger(cursor, "indice");
                    String name = database.getString(cursor, "nombre");
                    String type = database.getString(cursor, "tipo");
                    switch (idCard) {
                        case CARD_BUTTONS_ADD_01:
                            isCardAdd01 = true;
                            break;
                        case CARD_BUTTONS_ADD_02:
                            isCardAdd02 = true;
                            break;
                        case CARD_BUTTONS_ADD_03:
                            isCardAdd03 = true;
                            break;
                    }
                    database.writeCardview(NEW_RECORD, idCard, name, period, type, visible, indice);
                    records++;
                } while(cursor.moveToNext());
            }
            // No old cardviews: create the default ones
            if (records == 0) {
                Log.i(TAG, "creating table cardviews...");
                counter++;
                // The defaults are marked as present so that the checks below write no extra
                // add-button rows.
                isCardAdd01 = true;
                isCardAdd02 = true;
                isCardAdd03 = true;
                database.createCardviews();
            }
            // Each missing add-button card gets a hidden row with the MONTHLY period, "-" and a
            // fixed index of 2, 3 or 4.
            if (!isCardAdd01) {
                database.writeCardview(NEW_RECORD, CARD_BUTTONS_ADD_01, MONTHLY, "-", false, 2);
            }
            if (!isCardAdd02) {
                database.writeCardview(NEW_RECORD, CARD_BUTTONS_ADD_02, MONTHLY, "-", false, 3);
            }
            if (!isCardAdd03) {
                database.writeCardview(NEW_RECORD, CARD_BUTTONS_ADD_03, MONTHLY, "-", false, 4);
            }
            cursor.close();
        }

        private void updateTableCategories() {
            Log.i(TAG, "updating table categories...");
            counter++;
            Cursor cursor = database.getCursor("SELECT * FROM old_categories");
            // Older categories tables may lack an icon column, so its presence is checked once
            // before the loop; rows without it get "category_empty".
            boolean isColumnExists = database.isColumnExists("old_categories", "icono");
            if (cursor.moveToFirst()) {
                do{
                    String account = database.getString(cursor, "cuenta");
                    String category = database.getString(cursor, "categoria");
                    String sign = database.getString(cursor, "signo");
                    String icon = "category_empty";
                    if (isColumnExists) {
                        icon = database.getString(cursor, "icono");
                    }
                    database.writeCategory(NEW_RECORD, account, category, icon, sign, false);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }

        private void updateTableMovements() {
            Log.i(TAG, "updating table movements...");
            counter++;
            Cursor cursor = database.getCursor("SELECT * FROM old_movements");
            if (cursor.moveToFirst()) {
                do{
                    String account = database.getString(cursor, "cuenta");
                    String category = database.getString(cursor, "categoria");
                    // The amount is read and written as text, so its format passes through
                    // unchanged.
                    String amount = database.getString(cursor, "cantidad");
                    String sign = database.getString(cursor, "signo");
                    String detail = database.getString(cursor, "detalle");
                    String date = database.getString(cursor, "fecha");
                    String time = database.getString(cursor, "hora");
                    // Verifies if the category is a transfer
                    boolean transfer = category.equals(func.getstr(R.string.transfer));
                    // The transfer flag is set only when the category text equals the transfer
                    // string.
                    database.writeMovement(NEW_RECORD, account, category, amount, sign,
                            detail, date, time, "","", true, transfer);
                    // Positions are 0-based, so with 200 rows the last update is 199 and the bar
                    // stops one step short of its maximum.
                    publishProgress(cursor.getPosition());
                } while(cursor.moveToNext());
            }
            cursor.close();
        }

        private void updateTableRecords() {
            Log.i(TAG, "updating table records...");
            counter++;
            Cursor cursor = database.getCursor("SELECT * FROM old_records");
            if (cursor.moveToFirst()) {
                do{
                    String title = database.getString(cursor, "titulo");
                    String account = database.getString(cursor, "cuenta");
                    String category = database.getString(cursor, "categoria");
                    String amount = database.getString(cursor, "cantidad");
                    String sign = database.getString(cursor, "signo");
                    String detail = database.getString(cursor, "detalle");
                    String date = database.getString(cursor, "fecha");
                    // The write takes account before title, which is not the order in which they
                    // were read.
                    database.writeRecord(NEW_RECORD, account, title, category,
                            amount, sign, detail, date);
                } while(cursor.moveToNext());
            }
            cursor.close();
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class UpdateWeekNumber extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Opened in onPreExecute and iterated in doInBackground.
         */
        private Cursor cursor;
        private int countMovements;
        private SQLiteDatabase db;

        private UpdateWeekNumber() {
            db = database.getSQLiteDatabase();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A forced update stores "0", which isUpdatedWeekNumber reads as not done, so every
            // date is processed again.
            boolean forceUpdate = getIntent().getBooleanExtra("force_week_update", false);
            if (forceUpdate) {
                database.update("table_preferences", "value", "0",
                        "key='" + KEY + "'");
            }

            Log.i(TAG, "Start week number update...");
            // One row per distinct date, ordered by date_idx. For example, 500 movements spread
            // over 120 dates give 120 updates and a progress maximum of 120.
            String sql = "SELECT DISTINCT date FROM table_movements" +
                    " ORDER BY date_idx";
            cursor = database.getCursor(sql);
            countMovements = cursor.getCount();

            start = System.currentTimeMillis();
            progressBar.setMax(countMovements);
            textProgress.setText("0%");

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Same integer division as the copy phase, here over distinct dates.
            double progress = values[0] * 100 / countMovements;
            textProgress.setText(func.roundDouble(progress) + " %");
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Boolean response) {
            end = System.currentTimeMillis();
            double milliseconds = (double) (end - start);
            Log.i(TAG, "Week number update completed... (" + milliseconds / 1000 + " seconds)");
            // ActivityMain opens only when the caller asks for it; the screen closes either way.
            boolean isCallMain = getIntent().getBooleanExtra("start_activity_main", false);
            if (isCallMain) {
                startActivityMain();
            }
            finish();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Reading the flag may also insert the "false" row, so the update below has a row to
            // set.
            boolean isWeekUpdate = isUpdatedWeekNumber();
            if (!isWeekUpdate) {
                Log.i(TAG, "Updating...");
                try {
                    if (cursor.moveToFirst()) {
                        do{
                            String date = cursor.getString(0);
                            String sql = "UPDATE table_movements" +
                                    " SET week = '" + func.getWeekNumber(date) + "'" +
                                    " WHERE date='" + date + "'";
                            // Each statement sets the same week value on every movement that
                            // shares this date.
                            db.compileStatement(sql).executeUpdateDelete();
                            publishProgress(cursor.getPosition());
                        } while(cursor.moveToNext());
                    }
                    // The flag becomes "true" only after every date is processed, so an exception
                    // leaves it unset and the next run processes all dates again.
                    database.update("table_preferences", "value", "true",
                            "key='" + KEY + "'");
                } catch (RuntimeException runtimeException) {
                    Log.i(TAG, "Error: " + runtimeException.getMessage());
                }
            } else {
                Log.i(TAG, "Week number is updated, no changes were necessary...");
            }
            // Always true; onPostExecute does not read the result.
            return true;
        }
    }

}
