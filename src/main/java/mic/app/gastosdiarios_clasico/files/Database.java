/*
 * Keeps the app's data in one SQLite database that holds nine tables: accounts, automatic
 * operations, budgets, cards, categories, currencies, movements, preferences and records. Each
 * table is built from a list of fields with an auto-increment _id, and can be filled with default
 * rows. Writes pass through save(), which inserts when id is 0 and updates by _id otherwise. Reads
 * either return Cursors, which the caller must close, or are read through the typed getters, which
 * fall back to "" or 0. The one currencies row flagged selected is the base ISO code, and each
 * account's iso_code and rate convert its sums when more than one account is selected. Columns
 * added later are created once by the verify methods, each run controlled by a SharedPreferences
 * flag.
 */
package mic.app.gastosdiarios_clasico.files;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.models.ModelAccounts;
import mic.app.gastosdiarios_clasico.models.ModelCategories;
import mic.app.gastosdiarios_clasico.models.ModelCategoryIcon;
import mic.app.gastosdiarios_clasico.models.ModelCurrency;
import mic.app.gastosdiarios_clasico.models.ModelField;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.IconFactory;

/**
 * SQLite helper for the whole app. The Range lint warning is silenced because getColumnIndex
 * results go straight into the Cursor getters, and the getters rely on their catch blocks rather
 * than checking for -1.
 */
@SuppressLint("Range")
public class Database extends SQLiteOpenHelper {

    /**
     * Tag for the info and error log lines written by this class.
     */
    private static final String TAG = "INFORMATION";
    /**
     * Passed as the fields argument of getCursorOrder and getCursorWhere to select every column,
     * as in "SELECT * FROM table_accounts".
     */
    public static final String ALL_FIELDS = "*";

    // Tables name
    public static final String TABLE_ACCOUNTS = "table_accounts";
    public static final String TABLE_AUTOMATICS = "table_automatics";
    public static final String TABLE_BUDGETS = "table_budgets";
    public static final String TABLE_CARDVIEWS = "table_cardviews";
    public static final String TABLE_CATEGORIES = "table_categories";
    public static final String TABLE_CURRENCIES = "table_currencies";
    public static final String TABLE_MOVEMENTS = "table_movements";
    /**
     * This table is created by onCreate but is not in reset's DROP list, so its rows survive a
     * reset.
     */
    public static final String TABLE_PREFERENCES = "table_preferences";
    public static final String TABLE_RECORDS = "table_records";

    // Tables fields type
    public static final String TYPE_INTEGER = "INTEGER";
    /**
     * These strings are copied as they are into CREATE TABLE and ALTER TABLE statements, so they
     * must be valid SQLite type names.
     */
    public static final String TYPE_REAL = "REAL";
    public static final String TYPE_TEXT = "TEXT";

    // Tables fields
    public static final String FIELD_ID = "_id";
    /**
     * Holds one of the CARD_* constants, which tells which card a row describes; the row's number
     * column sets its position.
     */
    public static final String FIELD_ID_CARD = "id_card";
    public static final String FIELD_COUNTER = "counter";
    public static final String FIELD_ACCOUNT = "account";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_NAME = "name";
    public static final String FIELD_SYMBOL = "symbol";
    public static final String FIELD_CATEGORY = "category";
    public static final String FIELD_PERIOD = "period";
    public static final String FIELD_KEY = "key";
    public static final String FIELD_VALUE = "value";
    public static final String FIELD_EACH = "each";
    /**
     * writeAutomatic stores its number parameter in this column, and createAutomatics passes 0 and
     * 12 there.
     */
    public static final String FIELD_REPEAT = "repeat";
    public static final String FIELD_ENABLED = "enabled";
    public static final String FIELD_BUDGET = "budget";
    public static final String FIELD_NUMBER = "number";
    public static final String FIELD_DETAIL = "detail";
    public static final String FIELD_SELECTED = "selected";
    public static final String FIELD_AMOUNT = "amount";
    public static final String FIELD_BALANCE_INITIAL = "initial_balance";
    public static final String FIELD_BALANCE = "balance";
    /**
     * Rows use "-" for expense and "+" for income; getListCategories also accepts "*" to mean
     * both.
     */
    public static final String FIELD_SIGN = "sign";
    public static final String FIELD_SHOW = "show";
    /**
     * Built by func.getDateIdx from the date and time. updateTransfer uses it as the key to find
     * transfer rows.
     */
    public static final String FIELD_DATE_IDX = "date_idx";
    /**
     * Kept as text; createAutomatics builds it as two-digit day, two-digit month and the year,
     * joined by slashes.
     */
    public static final String FIELD_DATE = "date";
    public static final String FIELD_DAY = "day";
    public static final String FIELD_WEEK = "week";
    /**
     * Filled from func.getBiweekNumber(date) when a movement is written.
     */
    public static final String FIELD_FORTNIGHT = "fortnight";
    public static final String FIELD_MONTH = "month";
    public static final String FIELD_YEAR = "year";
    public static final String FIELD_INCOME = "income";
    public static final String FIELD_EXPENSE = "expense";
    public static final String FIELD_CODE = "code";
    public static final String FIELD_TIME = "time";
    public static final String FIELD_ICON = "icon";
    public static final String FIELD_PICTURE = "picture";
    public static final String FIELD_DATE_INITIAL = "initial_date";
    public static final String FIELD_DATE_FINAL = "final_date";
    public static final String FIELD_DATE_NEXT = "next_date";
    public static final String FIELD_NEGATIVE_MAX = "negative_max";
    public static final String FIELD_POSITIVE_MAX = "positive_max";
    /**
     * Read as a boolean in getInitialBalance: when it is 0, the account's initial balance is
     * counted as negative.
     */
    public static final String FIELD_TYPE_VALUE = "value_type";
    /**
     * Only accounts with include_total = 1 appear in the selected-account queries, the row lists
     * and the totals.
     */
    public static final String FIELD_INCLUDE_TOTAL = "include_total";
    public static final String FIELD_ISO_CODE = "iso_code";
    /**
     * Factor that turns an account's amounts into the base currency; a value of 0 or below turns
     * conversion off for that account.
     */
    public static final String FIELD_RATE = "rate";
    public static final String FIELD_CONFIRMED = "confirmed";
    /**
     * Marks movements that belong to an account transfer; updateTransfer filters on transfer='1'.
     */
    public static final String FIELD_TRANSFER = "transfer";

    // DataBase Version
    private static final int DATABASE_VERSION = 37;

    // Constants
    private static final int SELECTION_ONE_ACCOUNT= 1;
    /**
     * Period code written to the automatics period column for the two default operations.
     */
    private static final int MONTHLY = 3;
    /**
     * Period code written to the budgets period column for the default budgets.
     */
    private static final int BUDGET_BY_MONTH = 4;

    /**
     * Integer flags written to the selected columns; boolean fields are put as Java booleans
     * instead.
     */
    private static final int FALSE = 0, TRUE = 1;

    // Cardviews
    private static final int CARD_FLOW_RECENT_DAYS = 0;
    private static final int CARD_BALANCE = 1;
    private static final int CARD_BALANCE_REMAINING = 2;
    private static final int CARD_LAST_TEN_RECORDS = 3;
    private static final int CARD_SUMMARY_BY_CATEGORY = 4;
    private static final int CARD_CHART_PIE = 5;
    private static final int CARD_BUTTONS_ADD_01 = 6;
    private static final int CARD_BUTTONS_ADD_02 = 7;
    private static final int CARD_BUTTONS_ADD_03 = 8;

    // Expense categories (index in R.array.categories_expense)
    private static final int CATEGORY_HIGHWAY = 0;
    private static final int CATEGORY_DRINKS = 1;
    private static final int CATEGORY_FOOD = 2;
    private static final int CATEGORY_FUN = 3;
    private static final int CATEGORY_EDUCATION = 4;
    private static final int CATEGORY_FUEL = 5;
    private static final int CATEGORY_HOTEL = 6;
    private static final int CATEGORY_PETS = 7;
    private static final int CATEGORY_MERCHANDISE = 8;
    private static final int CATEGORY_OTHER = 9;
    private static final int CATEGORY_PERSONAL = 10;
    private static final int CATEGORY_TIPS = 11;
    private static final int CATEGORY_RESTAURANT = 12;
    private static final int CATEGORY_CLOTHING = 13;
    private static final int CATEGORY_HEALTH = 14;
    private static final int CATEGORY_TRANSPORT = 15;

    // Income categories (index in R.array.categories_income)
    private static final int CATEGORY_SALARY = 0;
    private static final int CATEGORY_SALES = 1;
    private static final int CATEGORY_LOAN = 2;

    /**
     * Used for resources, toasts and, when the shared icon factory is absent, a local IconFactory.
     */
    private Context context;
    /**
     * Helper that supplies date parts, resource strings, codes and the SharedPreferences used by
     * the verify methods.
     */
    private Function func;

    /**
     * Opens the database file named "database" at DATABASE_VERSION with the default cursor
     * factory. SQLiteOpenHelper only opens the file on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    public Database(Context context) {
        super(context, "database", null, DATABASE_VERSION);

        this.context = context;
        func = new Function(context);
    }

// Tables creation -------------------------------------------------------------------------------------------

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If the handle passed in is read-only, a writable one is fetched instead so that the
        // CREATE statements can run.
        if (db.isReadOnly()) {
            db = getWritableDatabase();
        }
        // Each creator uses CREATE TABLE IF NOT EXISTS, so this sequence is also run again safely
        // by reset, onUpgrade and onDowngrade; tables that already exist are skipped.
        createTableAccounts(db);
        createTableAutomatics(db);
        createTableBudgets(db);
        createTableCategories(db);
        createTableCardviews(db);
        createTableCurrencies(db);
        createTableMovements(db);
        createTablePreferences(db);
        createTableRecords(db);
    }

    /**
     * Drops and recreates the data tables, then seeds the currency list and restores the base
     * currency. When withData is true it also adds the default accounts, budgets, cards,
     * categories and automatics.
     */
    public void reset(boolean withData) {
        // The base ISO code is read before the drop because the currencies table is rebuilt, and
        // setISOCode puts the selection back afterwards.
        String currencyISO = getISOCode();
        // Writable handle passed on to onCreate so that the same connection recreates the tables.
        SQLiteDatabase db = getSQLiteDatabase();

        // Delete all tables
        try {
            // The preferences table is not in this list, so its rows are kept.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUTOMATICS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUDGETS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARDVIEWS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CURRENCIES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOVEMENTS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORDS);
        } catch (IllegalStateException | SQLiteException e) {
            // A failed DROP is shown as a toast and logged, and the code goes on to recreate the
            // tables.
            logMessage(e.getMessage());
        }

        // Create all tables
        onCreate(db);

        // Create default data if you need it
        createCurrencies();
        // This must run before createAccounts, because the default accounts copy getISOCode() into
        // their iso_code. If the saved code was "", no row matches and no currency is selected.
        setISOCode(currencyISO);

        // Categories are seeded only for the cash account, whose name comes from the same string
        // resource that createAccounts uses.
        if (withData) {
            createAccounts(true);
            createBudgets();
            createCardviews();
            createCategories(func.getstr(R.string.cash));
            createAutomatics();
        }
    }

    /*
     * Create table Accounts
     */
    private void createTableAccounts(SQLiteDatabase db) {
        // Column list for accounts; createTable adds the _id key in front of it.
        List<ModelField> fields = new ArrayList<>();
        fields.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
        fields.add(new ModelField(FIELD_DETAIL, TYPE_TEXT));
        fields.add(new ModelField(FIELD_BALANCE_INITIAL, TYPE_REAL));
        fields.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
        fields.add(new ModelField(FIELD_ICON, TYPE_TEXT));
        fields.add(new ModelField(FIELD_INCOME, TYPE_REAL));
        fields.add(new ModelField(FIELD_EXPENSE, TYPE_REAL));
        fields.add(new ModelField(FIELD_BALANCE, TYPE_REAL));
        fields.add(new ModelField(FIELD_MONTH, TYPE_TEXT));
        fields.add(new ModelField(FIELD_YEAR, TYPE_TEXT));
        fields.add(new ModelField(FIELD_NEGATIVE_MAX, TYPE_TEXT));
        fields.add(new ModelField(FIELD_POSITIVE_MAX, TYPE_TEXT));
        fields.add(new ModelField(FIELD_ISO_CODE, TYPE_TEXT));
        fields.add(new ModelField(FIELD_RATE, TYPE_REAL));
        fields.add(new ModelField(FIELD_INCLUDE_TOTAL, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_TYPE_VALUE, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
        createTable(db, TABLE_ACCOUNTS, fields);
    }

    /**
     * Column list for automatic operations. The counter column is also added to older files by
     * verifyColumns.
     */
    public void createTableAutomatics(SQLiteDatabase db) {
        List<ModelField> fields = new ArrayList<>();
        fields.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
        fields.add(new ModelField(FIELD_TITLE, TYPE_TEXT));
        fields.add(new ModelField(FIELD_PERIOD, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_EACH, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_REPEAT, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_COUNTER, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_DATE_INITIAL, TYPE_TEXT));
        fields.add(new ModelField(FIELD_DATE_NEXT, TYPE_TEXT));
        fields.add(new ModelField(FIELD_CODE, TYPE_TEXT));
        fields.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
        fields.add(new ModelField(FIELD_AMOUNT, TYPE_REAL));
        fields.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
        fields.add(new ModelField(FIELD_DETAIL, TYPE_TEXT));
        fields.add(new ModelField(FIELD_ENABLED, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
        createTable(db, TABLE_AUTOMATICS, fields);
    }

    /*
     * Create table for budgets
     */
    private void createTableBudgets(SQLiteDatabase db) {
        // Column list for budgets. The amount column holds the spent total set by setTotalSpent,
        // and the budget column holds the limit.
        List<ModelField> fields = new ArrayList<>();
        fields.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
        fields.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
        fields.add(new ModelField(FIELD_PERIOD, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_AMOUNT, TYPE_REAL));
        fields.add(new ModelField(FIELD_BUDGET, TYPE_REAL));
        fields.add(new ModelField(FIELD_DATE_INITIAL, TYPE_TEXT));
        fields.add(new ModelField(FIELD_DATE_FINAL, TYPE_TEXT));
        fields.add(new ModelField(FIELD_SHOW, TYPE_TEXT));
        fields.add(new ModelField(FIELD_NUMBER, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
        createTable(db, TABLE_BUDGETS, fields);
    }

    /*
     * Create table for categories
     */
    private void createTableCategories(SQLiteDatabase db) {
        // Column list for categories, kept per account: the same category name can appear in
        // several rows, one for each account.
        List<ModelField> fields = new ArrayList<>();
        fields.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
        fields.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
        fields.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
        fields.add(new ModelField(FIELD_ICON, TYPE_TEXT));
        fields.add(new ModelField(FIELD_NUMBER, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
        createTable(db, TABLE_CATEGORIES, fields);
    }

    /*
     * Create table for cardviews
     */
    private void createTableCardviews(SQLiteDatabase db) {
        // Column list for the dashboard cards: id_card identifies the card and number sets its
        // order.
        List<ModelField> fields = new ArrayList<>();
        fields.add(new ModelField(FIELD_ID_CARD, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_NAME, TYPE_TEXT));
        fields.add(new ModelField(FIELD_PERIOD, TYPE_TEXT));
        fields.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
        fields.add(new ModelField(FIELD_SHOW, TYPE_TEXT));
        fields.add(new ModelField(FIELD_NUMBER, TYPE_INTEGER));
        createTable(db, TABLE_CARDVIEWS, fields);
    }

    /**
     * Overload for callers without a handle; it creates the table through the writable connection
     * if it is missing.
     */
    public void createTableCardviews() {
        createTableCardviews(getSQLiteDatabase());
    }

    /*
     * Create table for currencies
     */
    private void createTableCurrencies(SQLiteDatabase db) {
        // Column list for currencies; the row with selected = 1 is the base currency.
        List<ModelField> fields = new ArrayList<>();
        fields.add(new ModelField(FIELD_ISO_CODE, TYPE_TEXT));
        fields.add(new ModelField(FIELD_SYMBOL, TYPE_TEXT));
        fields.add(new ModelField(FIELD_ICON, TYPE_TEXT));
        fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
        createTable(db, TABLE_CURRENCIES, fields);
    }

    /**
     * Public overload that creates the currencies table on the writable connection.
     */
    public void createTableCurrencies() {
        createTableCurrencies(getSQLiteDatabase());
    }

    /*
     * Create table Movements
     */
    private void createTableMovements(SQLiteDatabase db) {
        // Column list for movements. Besides the raw date and time, it stores date parts derived
        // from them so that queries can group by day, week, fortnight, month or year.
        List<ModelField> fields = new ArrayList<>();
        fields.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
        fields.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
        fields.add(new ModelField(FIELD_AMOUNT, TYPE_REAL));
        fields.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
        fields.add(new ModelField(FIELD_DETAIL, TYPE_TEXT));
        fields.add(new ModelField(FIELD_DATE, TYPE_TEXT));
        fields.add(new ModelField(FIELD_TIME, TYPE_TEXT));
        fields.add(new ModelField(FIELD_CONFIRMED, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_TRANSFER, TYPE_INTEGER));
        fields.add(new ModelField(FIELD_DATE_IDX, TYPE_TEXT));
        fields.add(new ModelField(FIELD_DAY, TYPE_TEXT));
        fields.add(new ModelField(FIELD_WEEK, TYPE_TEXT));
        fields.add(new ModelField(FIELD_FORTNIGHT, TYPE_TEXT));
        fields.add(new ModelField(FIELD_MONTH, TYPE_TEXT));
        fields.add(new ModelField(FIELD_YEAR, TYPE_TEXT));
        fields.add(new ModelField(FIELD_CODE, TYPE_TEXT));
        fields.add(new ModelField(FIELD_PICTURE, TYPE_TEXT));
        fields.add(new ModelField(FIELD_ISO_CODE, TYPE_TEXT));
        fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
        createTable(db, TABLE_MOVEMENTS, fields);
    }

    /**
     * Public overload that creates the key/value preferences table on the writable connection.
     */
    public void createTablePreferences() {
        createTablePreferences(getSQLiteDatabase());
    }

    private void createTablePreferences(SQLiteDatabase db) {
        List<ModelField> fields = new ArrayList<>();
        fields.add(new ModelField(FIELD_KEY, TYPE_TEXT));
        fields.add(new ModelField(FIELD_VALUE, TYPE_TEXT));
        createTable(db, TABLE_PREFERENCES, fields);
    }

    /*
     * Create table Records
     */
    private void createTableRecords(SQLiteDatabase db) {
        // Column list for records, which have a date but no time column.
        List<ModelField> fields = new ArrayList<>();
        fields.add(new ModelField(FIELD_TITLE, TYPE_TEXT));
        fields.add(new ModelField(FIELD_ACCOUNT, TYPE_TEXT));
        fields.add(new ModelField(FIELD_CATEGORY, TYPE_TEXT));
        fields.add(new ModelField(FIELD_AMOUNT, TYPE_REAL));
        fields.add(new ModelField(FIELD_SIGN, TYPE_TEXT));
        fields.add(new ModelField(FIELD_DETAIL, TYPE_TEXT));
        fields.add(new ModelField(FIELD_DATE, TYPE_TEXT));
        fields.add(new ModelField(FIELD_DATE_IDX, TYPE_TEXT));
        fields.add(new ModelField(FIELD_CODE, TYPE_TEXT));
        fields.add(new ModelField(FIELD_SELECTED, TYPE_INTEGER));
        createTable(db, TABLE_RECORDS, fields);
    }

    /*
     * Create any table with ID (primary key, auto-increment)
     */
    private void createTable(SQLiteDatabase db, String tableName, List<ModelField> tableFields) {
        // Builds "name TYPE, " for each field; the ", " after the last pair is cut off below.
        String fields = "";
        for (ModelField tableField : tableFields) {
            fields += tableField.getName() + " " + tableField.getType() + ", ";
        }

        try {
            // An empty field list gives length 0, and then no statement runs. For example, with
            // fields account TEXT and detail TEXT, the statement is "CREATE TABLE IF NOT EXISTS t
            // (_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, detail TEXT)".
            int count = fields.length();
            if (count > 0) {
                // AUTOINCREMENT makes SQLite record the highest _id in sqlite_sequence, which is
                // what getLastId reads.
                String cad = "CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + fields.substring(0, count - 2) + ")";
                db.execSQL(cad);
                Log.i(TAG, cad);
            }
        } catch (IllegalStateException | SQLiteException e) {
            logMessage(e.getMessage());
        }
    }

// DataBase operation -----------------------------------------------------------------------------------------

    public SQLiteDatabase getSQLiteDatabase() {
        // SQLiteOpenHelper caches the writable connection, so repeated calls share one handle
        // rather than opening new ones.
        return this.getWritableDatabase();
    }

    /**
     * Gets the handle, opening it if needed, and closes it; a later getSQLiteDatabase call opens
     * it again.
     */
    public void closeDatabase() {
        SQLiteDatabase database = getSQLiteDatabase();
        if (database != null) {
            database.close();
        }
    }

    /**
     * Runs every time a connection is opened, after any create or upgrade callback.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // Write-ahead logging is disabled on API 28+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Switches the connection back to rollback-journal mode on Android 9 and later.
            db.disableWriteAheadLogging();
        }
    }

// DataBase version ----------------------------------------------------------------------------------------------

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onDatabaseChanged only writes a log line. The real work is the onCreate call that
        // follows, which adds any missing tables without changing existing ones.
        if (newVersion > oldVersion) {
            onDatabaseChanged(db);
            Log.i(TAG, "onUpgrade()");
        }
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Handles a version lower than the one in the file the same way: it logs, then creates
        // missing tables, so no data is lost.
        if (newVersion < oldVersion) {
            onDatabaseChanged(db);
            Log.i(TAG, "onDowngrade()");
        }
        onCreate(db);
    }

    /**
     * Returns the schema version stored in the file, as read through a readable connection.
     */
    public int getVersion() {
        return this.getReadableDatabase().getVersion();
    }

    /**
     * Hook called on each version change; at present it only logs.
     */
    public void onDatabaseChanged(SQLiteDatabase db) {
        Log.i(TAG, "onDatabaseChanged()");
    }

// Tables structure ---------------------------------------------------------------------------------------------

    private void addColumn(SQLiteDatabase db, String tableName, String column, String type, String defaultValue) {
        // defaultValue must not be null, since isEmpty() is called on it before the try can catch
        // anything. An empty string means no DEFAULT clause.
        try {
            String str;
            if (defaultValue.isEmpty()) {
                str = "ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + type;
            } else {
                // Example: addColumn(db, table_automatics, counter, INTEGER, "0") runs "ALTER
                // TABLE table_automatics ADD COLUMN counter INTEGER TEXT DEFAULT '0'". SQLite
                // accepts multi-word type names and applies INTEGER affinity because the name
                // contains "INT".
                str = "ALTER TABLE " + tableName + " ADD COLUMN " + column + " " + type + " TEXT DEFAULT '" + defaultValue + "'";
            }
            db.execSQL(str);
        } catch (IllegalStateException | SQLiteException e) {
            logMessage(e.getMessage());
        }
    }

    /**
     * Runs SELECT * and looks up the column name in the cursor's column list. This works even on
     * an empty table, since the columns are known without any rows. A missing table or any other
     * exception gives false.
     */
    public boolean isColumnExists(String tableName, String columnName) {
        boolean isExists;
        SQLiteDatabase database = getSQLiteDatabase();

        try {
            String cad = "SELECT * FROM " + tableName;
            Cursor cursor = database.rawQuery(cad, null);
            isExists = cursor.getColumnIndex(columnName) != -1;
            cursor.close();
        } catch (Exception e) {
            isExists = false;
        }

        return isExists;
    }

    /**
     * Same check on a handle the caller already holds; used by verifyColumns.
     */
    private boolean isColumnExists(SQLiteDatabase database, String tableName, String columnName) {
        boolean isExists;

        try {
            String cad = "SELECT * FROM " + tableName;
            Cursor cursor = database.rawQuery(cad, null);
            isExists = cursor.getColumnIndex(columnName) != -1;
            cursor.close();
        } catch (Exception e) {
            isExists = false;
        }

        return isExists;
    }

    /**
     * Asks sqlite_master with bound arguments, so the name is not spliced into SQL. A null name or
     * a closed database gives false without running a query.
     */
    public boolean isTableExists(String tableName) {
        boolean tableExist = false;
        SQLiteDatabase db = getReadableDatabase();

        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }

        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM SQLITE_MASTER WHERE TYPE = ? AND NAME = ?", new String[] {"table", tableName});
        if (cursor.moveToFirst()) {
            tableExist = (cursor.getInt(0) > 0);
        }
        cursor.close();

        return tableExist;
    }

    /**
     * Returns true when the table has no rows. If the query fails, for example because the table
     * does not exist, the error is logged and false is returned.
     */
    public boolean isEmpty(String tableName){
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cur = null;
        boolean result = false;
        try {
            String sql = "SELECT * FROM " + tableName;
            cur = database.rawQuery(sql, null);
            if (cur.getCount() <= 0) {
                result = true;
            }
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage()) ;
        }
        if(cur != null) {
            cur.close();
        }
        return result;
    }

// Write data tables --------------------------------------------------------------------------------------------

    /*
     * Save account (update if exists - insert if new)
     */
    public void writeAccount(int id, String name, String detail, double balanceInitial,
                             String sign, String isoCode, double rate, String icon,
                             double income, double expense, double balance,
                             double negativeMax, double positiveMax,
                             boolean typeValue, boolean includeTotal, boolean selected) {
        // Writes every account column at once. It is a full replacement: any column left out on
        // update would keep its old value, but here all of them are set.
        ContentValues values = new ContentValues();
        values.put(FIELD_ACCOUNT, name);
        values.put(FIELD_DETAIL, detail);
        values.put(FIELD_BALANCE_INITIAL, balanceInitial);
        values.put(FIELD_SIGN, sign);
        values.put(FIELD_ICON, icon);
        values.put(FIELD_INCOME, income);
        values.put(FIELD_EXPENSE, expense);
        values.put(FIELD_BALANCE, balance);
        values.put(FIELD_NEGATIVE_MAX, negativeMax);
        values.put(FIELD_POSITIVE_MAX, positiveMax);
        values.put(FIELD_ISO_CODE, isoCode);
        values.put(FIELD_RATE, rate);
        // ContentValues stores booleans as 1 or 0 in SQLite, which matches getBoolean's check for
        // 1 and the '1' comparisons in the WHERE clauses.
        values.put(FIELD_TYPE_VALUE, typeValue);
        values.put(FIELD_INCLUDE_TOTAL, includeTotal);
        values.put(FIELD_SELECTED, selected);

        // An id of 0 inserts a new account; any other id rewrites the row with that _id.
        save(TABLE_ACCOUNTS, id, values);
    }

    /**
     * Updates only the totals, matching by account name rather than _id. Every row with that name
     * is changed, and if no row matches, nothing is inserted.
     */
    public void writeAccount(String name, double income, double expense, double balance) {
        ContentValues values = new ContentValues();
        values.put(FIELD_ACCOUNT, name);
        values.put(FIELD_INCOME, income);
        values.put(FIELD_EXPENSE, expense);
        values.put(FIELD_BALANCE, balance);

        SQLiteDatabase database = getSQLiteDatabase();
        database.update(TABLE_ACCOUNTS, values, FIELD_ACCOUNT + "=?", new String[]{name});
    }

    /*
     * Save automatic operations
     * If id = 0 then insert automatic operation
     * If id > 0 then update automatic operation
     */
    public void writeAutomatic(int id, String title, int period, int number, int each,
                               boolean enabled, String account, String category, double amount,
                               String sign, String detail, String code,
                               String initialDate, String nextDate) {
        ContentValues values = new ContentValues();
        values.put(FIELD_TITLE, title);
        values.put(FIELD_PERIOD, period);
        // The number parameter is stored in the repeat column.
        values.put(FIELD_REPEAT, number);
        values.put(FIELD_EACH, each);
        values.put(FIELD_ENABLED, enabled);
        values.put(FIELD_ACCOUNT, account);
        values.put(FIELD_CATEGORY, category);
        values.put(FIELD_AMOUNT, amount);
        values.put(FIELD_SIGN, sign);
        values.put(FIELD_DETAIL, detail);
        values.put(FIELD_CODE, code);
        values.put(FIELD_DATE_INITIAL, initialDate);
        values.put(FIELD_DATE_NEXT, nextDate);
        // Every save clears the selection flag, so updating an automatic also deselects it. The
        // counter is not set here: an update keeps the stored counter, and a new row leaves it
        // NULL because the column has no default.
        values.put(FIELD_SELECTED, FALSE);

        save(TABLE_AUTOMATICS, id, values);
    }

    /*
     * Save budgets (update if exists - insert if new)
     */
    public void writeBudget(int id, String account, String category, int period,
                            double amount, double budget,
                            String initialDate, String finalDate, boolean show) {
        // number and selected are reset to 0 on each save, whether the row is inserted or updated.
        ContentValues values = new ContentValues();
        values.put(FIELD_ACCOUNT, account);
        values.put(FIELD_CATEGORY, category);
        values.put(FIELD_PERIOD, period);
        values.put(FIELD_AMOUNT, amount);
        values.put(FIELD_BUDGET, budget);
        values.put(FIELD_DATE_INITIAL, initialDate);
        values.put(FIELD_DATE_FINAL, finalDate);
        values.put(FIELD_SHOW, show);
        values.put(FIELD_NUMBER, 0);
        values.put(FIELD_SELECTED, 0);

        save(TABLE_BUDGETS, id, values);
    }

    /*
     * Save card view (update if exists - insert if new)
     */
    public void writeCardview(int id, int idCard, String name, int period, String sign, boolean show, int number) {
        // Full write of a card row; an id of 0 inserts it and any other id updates that _id.
        ContentValues values = new ContentValues();
        values.put(FIELD_ID_CARD, idCard);
        values.put(FIELD_NAME, name);
        values.put(FIELD_PERIOD, period);
        values.put(FIELD_SIGN, sign);
        values.put(FIELD_SHOW, show);
        values.put(FIELD_NUMBER, number);

        save(TABLE_CARDVIEWS, id, values);
    }

    /**
     * Overload that saves the card with an empty name.
     */
    public void writeCardview(int id, int idCard, int period, String sign, boolean show, int number) {
        writeCardview(id, idCard, "", period, sign, show, number);
    }

    /**
     * Save category (update if exists - insert if new)
     */
    public void writeCategory(int id, String account, String category, String icon, String sign, boolean selected) {
        // number is always written as 0, so updating a category resets it.
        ContentValues values = new ContentValues();
        values.put(FIELD_ACCOUNT, account);
        values.put(FIELD_CATEGORY, category);
        values.put(FIELD_ICON, icon);
        values.put(FIELD_SIGN, sign);
        values.put(FIELD_NUMBER, 0);
        values.put(FIELD_SELECTED, selected);

        save(TABLE_CATEGORIES, id, values);
    }

    /**
     * Save currency (update if exists - insert if new)
     */
    public void writeCurrency(int id, String iso, String symbol, String icon) {
        ContentValues values = new ContentValues();
        values.put(FIELD_ISO_CODE, iso);
        values.put(FIELD_SYMBOL, symbol);
        values.put(FIELD_ICON, icon);
        // The selected flag is set only on insert, so updating a currency's symbol or icon keeps
        // it as the base if it already was.
        if (id == 0) values.put(FIELD_SELECTED, FALSE);

        save(TABLE_CURRENCIES, id, values);
    }

    /**
     * Save movement (update if exists - insert if new)
     */
    public void writeMovement(int id, String account, String category, String amount,
                              String sign, String detail, String date, String time,
                              String picture, String code, boolean confirmed, boolean transfer) {
        // The amount arrives as text, and SQLite's REAL affinity converts numeric strings when
        // storing them.
        ContentValues values = new ContentValues();
        values.put(FIELD_ACCOUNT, account);
        values.put(FIELD_CATEGORY, category);
        values.put(FIELD_AMOUNT, amount);
        values.put(FIELD_SIGN, sign);
        values.put(FIELD_DETAIL, detail);
        values.put(FIELD_DATE, date);
        values.put(FIELD_TIME, time);
        values.put(FIELD_PICTURE, picture);
        values.put(FIELD_CODE, code);
        values.put(FIELD_CONFIRMED, confirmed);
        values.put(FIELD_TRANSFER, transfer);
        // The derived date columns are computed from date here, so they stay consistent with it.
        values.put(FIELD_DATE_IDX, func.getDateIdx(date, time));
        values.put(FIELD_DAY, func.getDayNumber(date));
        values.put(FIELD_WEEK, func.getWeekNumber(date));
        values.put(FIELD_FORTNIGHT, func.getBiweekNumber(date));
        values.put(FIELD_MONTH, func.getMonthNumber(date));
        values.put(FIELD_YEAR, func.getYearNumber(date));
        // The currency comes from the account row at write time. An unknown account stores "".
        // updateCurrencyAccounts and updateEmptyCurrencyAccounts can change it later.
        values.put(FIELD_ISO_CODE, getISOCodeFromAccount(account));
        // Any save, including an edit, leaves the movement unselected.
        values.put(FIELD_SELECTED, FALSE);

        save(TABLE_MOVEMENTS, id, values);
    }

    /**
     * Shorter form for ordinary movements: it is not confirmed, not a transfer and has no picture,
     * and the derived date columns and currency are filled the same way as in the full overload.
     */
    public void writeMovement(int id, String account, String category, String amount, String sign, String detail, String date, String time, String code) {
        ContentValues values = new ContentValues();
        values.put(FIELD_ACCOUNT, account);
        values.put(FIELD_CATEGORY, category);
        values.put(FIELD_AMOUNT, amount);
        values.put(FIELD_SIGN, sign);
        values.put(FIELD_DETAIL, detail);
        values.put(FIELD_DATE, date);
        values.put(FIELD_TIME, time);
        values.put(FIELD_CODE, code);
        values.put(FIELD_CONFIRMED, false);
        values.put(FIELD_TRANSFER, false);
        values.put(FIELD_DATE_IDX, func.getDateIdx(date, time));
        values.put(FIELD_DAY, func.getDayNumber(date));
        values.put(FIELD_WEEK, func.getWeekNumber(date));
        values.put(FIELD_FORTNIGHT, func.getBiweekNumber(date));
        values.put(FIELD_MONTH, func.getMonthNumber(date));
        values.put(FIELD_YEAR, func.getYearNumber(date));
        values.put(FIELD_ISO_CODE, getISOCodeFromAccount(account));
        values.put(FIELD_PICTURE, "");
        values.put(FIELD_SELECTED, FALSE);

        save(TABLE_MOVEMENTS, id, values);
    }

    /**
     * Stores a key/value pair; with id 0 a new row is added even if the key already exists, since
     * the table has no unique constraint.
     */
    public void writePreference(int id, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(FIELD_KEY, key);
        values.put(FIELD_VALUE, value);

        save(TABLE_PREFERENCES, id, values);
    }

    /**
     * Save records (update if exists - insert if new)
     */
    public void writeRecord(int id, String account, String title, String category, String amount, String sign, String detail, String date) {
        ContentValues values = new ContentValues();
        values.put(FIELD_TITLE, title);
        values.put(FIELD_ACCOUNT, account);
        values.put(FIELD_CATEGORY, category);
        values.put(FIELD_AMOUNT, amount);
        values.put(FIELD_SIGN, sign);
        values.put(FIELD_DETAIL, detail);
        values.put(FIELD_DATE, date);
        // Records have no time of their own, so the index is built from the record's date and the
        // current time.
        values.put(FIELD_DATE_IDX, func.getDateIdx(date, func.getTime()));
        // Records are saved with an empty code and unselected.
        values.put(FIELD_CODE, "");
        values.put(FIELD_SELECTED, FALSE);

        save(TABLE_RECORDS, id, values);
    }

    /*
     * Save any data to any table (update if exists - insert if new)
     * If id = 0 then insert data
     * If id > 0 then update data
     */
    private void save(String tableName, int id, ContentValues values) {
        // Shared write path: the caller builds the ContentValues, and this method decides between
        // insert and update.
        SQLiteDatabase database = getSQLiteDatabase();

        try {
            // Only 0 means insert. Any other id, including a negative one, becomes an update that
            // matches only a row with that _id.
            if (id == 0) {
                database.insert(tableName, null, values);
            } else {
                // The id is quoted as text, but _id has INTEGER affinity, so SQLite converts '5'
                // to 5 and the row still matches.
                database.update(tableName, values, FIELD_ID + "='" + id + "'", null);
            }
        } catch (SQLiteException e) {
            // SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so a
            // failed insert is silent here; only exceptions from update reach this log.
            Log.e(TAG, e.getMessage());
        }
    }

// Operation with data tables --------------------------------------------------------------------------------------------

    /**
     * Update some field from some table
     * @param tableName : table to be updated
     * @param field : field to be updated
     * @param value : New value of field
     * @param strClause : sql clause to select rows to be updated
     */
    public void update(String tableName, String field, String value, String strClause){
        // strClause is used raw with no arguments, so any value in it must already be quoted. A
        // null clause updates every row.
        SQLiteDatabase database = getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put(field, value);
        database.update(tableName, values, strClause, null);
    }

    /**
     * Same as the public update but with bound arguments, which the select and currency methods
     * use for names that may contain quotes.
     */
    private void update(String tableName, String field, String value, String strClause, String[] args) {
        SQLiteDatabase database = getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put(field, value);
        database.update(tableName, values, strClause, args);
    }

    /*
     * Delete row(s) from table
     */
    public void delete(String tableName, String strClause) {
        // A null clause deletes every row in the table. Errors are shown as a toast and logged.
        try {
            SQLiteDatabase database = getSQLiteDatabase();
            database.delete(tableName, strClause, null);
        } catch (SQLiteException e) {
            logMessage(e.getMessage());
        }
    }

    /*
     * Delete all data from table
     */
    public void resetTable(String tableName) {
        // Deletes all rows but keeps the table and its columns. The sqlite_sequence counter is not
        // reset, so new ids continue from the old maximum.
        try {
            SQLiteDatabase database = getSQLiteDatabase();
            database.delete(tableName,null, null);
        } catch (SQLiteException e) {
            logMessage(e.getMessage());
        }
    }

    /*
     * Rename table
     */
    public void renameTable(String tableOld, String tableNew) {
        // Renames the table with ALTER TABLE ... RENAME TO; failures are shown as a toast and
        // logged.
        try {
            SQLiteDatabase database = getSQLiteDatabase();
            String cad = "ALTER TABLE '" + tableOld + "' RENAME TO '" + tableNew + "'";
            database.execSQL(cad);
        } catch (SQLiteException e) {
            logMessage(e.getMessage());
        }
    }

    /*
     * Delete table
     */
    public void deleteTable(String nameTable) {
        // Drops the table if it exists; used by verifyDeleteOldTables for the old_* tables.
        try {
            SQLiteDatabase database = getSQLiteDatabase();
            database.execSQL("DROP TABLE IF EXISTS '" + nameTable + "'");
        } catch (SQLiteException e) {
            logMessage(e.getMessage());
        }
    }

    /*
     * Get Cursor with some sql
     */
    public Cursor getCursor(String strSql) {
        // Returns null when the query throws, so callers must check for null as well as close the
        // cursor.
        SQLiteDatabase database = getSQLiteDatabase();

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(strSql,null);
        } catch (IllegalStateException | SQLiteException e) {
            logMessage(e.getMessage());
        }

        return cursor;
    }

    /*
     * Get Cursor for complete table
     */
    public Cursor getCursorOrder(String tableName, String fields, String strOrder) {
        // fields is a column list such as "account" or "*". An empty strOrder leaves out ORDER BY,
        // and strOrder is otherwise used as is, for example "account DESC".
        SQLiteDatabase database = getSQLiteDatabase();

        Cursor cursor = null;
        String cad = "SELECT * FROM " + tableName;
        cursor = database.rawQuery(cad, null);

        try {
            if (strOrder.isEmpty()) {
                cad = "SELECT " + fields + " FROM " + tableName;
                cursor = database.rawQuery(cad, null);
                Log.i(TAG, cad);
            } else {
                cad = "SELECT " + fields + " FROM " + tableName + " ORDER BY " + strOrder ;
                cursor = database.rawQuery(cad, null);
                Log.i(TAG, "SELECT " + fields + " FROM " + tableName + " ORDER BY " + strOrder);
            }
        } catch (IllegalStateException | SQLiteException e) {
            logMessage(e.getMessage());
        }

        return cursor;
    }

    /*
     * Get Cursor with 'where' clause
     */
    public Cursor getCursorWhere(String tableName, String fields, String where, String orderBy) {
        // Example: ("table_accounts", "account", "selected='1'", "account") runs "SELECT account
        // FROM table_accounts WHERE selected='1' ORDER BY account". Empty strings leave out WHERE
        // or ORDER BY.
        SQLiteDatabase database = getSQLiteDatabase();

        Cursor cursor = null;
        String cad = "SELECT * FROM " + tableName;
        cursor = database.rawQuery(cad, null);

        try {
            String strWhere = "";
            if (!where.isEmpty()) {
                strWhere = " WHERE " + where;
            }
            if (orderBy.isEmpty()) {
                Log.i(TAG, "SELECT " + fields + " FROM " + tableName + strWhere);
                cursor = database.rawQuery("SELECT " + fields + " FROM " + tableName + strWhere, null);
            } else {
                Log.i(TAG, "SELECT " + fields + " FROM "+ tableName + strWhere + " ORDER BY " + orderBy);
                cursor = database.rawQuery("SELECT " + fields + " FROM "+ tableName + strWhere + " ORDER BY " + orderBy, null);
            }
        } catch (IllegalStateException | SQLiteException e) {
            logMessage(e.getMessage());
        }

        return cursor;
    }

    /**
     * The query that runs sums amount in movements that match clause and sign; str appears only in
     * the logged statement. An aggregate always returns one row, which holds NULL when no movement
     * matches.
     */
    public double getSum(String sign, String clause, String str) {
        SQLiteDatabase database = getSQLiteDatabase();

        double amount = 0;

        String cad;
        try {
            Cursor cursor;
            if (clause.isEmpty()) {
                cad = "SELECT SUM(amount) FROM " + TABLE_MOVEMENTS + " " + str;
                Log.i("DATABASE_SUM", cad);
                // With no clause only the sign filters. For example, sign "-" gives "SELECT
                // SUM(amount) FROM table_movements WHERE sign='-'".
                cad = "SELECT SUM(amount) FROM " + TABLE_MOVEMENTS + " WHERE " + FIELD_SIGN + "='" + sign + "'";
                cursor = database.rawQuery(cad, null);
            } else {
                cad = "SELECT SUM(amount) FROM " + TABLE_MOVEMENTS + " WHERE " + clause + " " + str;
                Log.i("DATABASE_SUM", cad);
                cad = "SELECT SUM(amount) FROM " + TABLE_MOVEMENTS + " WHERE " + clause + " AND " + FIELD_SIGN + "='" + sign + "'";
                cursor = database.rawQuery(cad, null);
            }
            if (cursor.moveToFirst()) {
                amount = cursor.getDouble(0);
            }
            cursor.close();
        } catch (IllegalStateException | SQLiteException e) {
            logMessage(e.getMessage());
        }

        return amount;
    }

    /**
     * Here both filters are optional. For example, ("-", "account='Cash'") runs "... WHERE
     * account='Cash' AND sign='-'", while ("", "") sums every movement.
     */
    public double getSum(String sign, String clause) {
        SQLiteDatabase database = getSQLiteDatabase();

        double amount = 0;

        String cad;
        try {
            Cursor cursor;
            if (clause.isEmpty()) {
                cad = "SELECT SUM(amount) FROM " + TABLE_MOVEMENTS;
                if (!sign.isEmpty()) {
                    cad += " WHERE " + FIELD_SIGN + "='" + sign + "'";
                }
                cursor = database.rawQuery(cad, null);
            } else {
                cad = "SELECT SUM(amount) FROM " + TABLE_MOVEMENTS + " WHERE " + clause;
                if (!sign.isEmpty()) {
                    cad += " AND " + FIELD_SIGN + "='" + sign + "'";
                }
                cursor = database.rawQuery(cad, null);
            }
            Log.i("DATABASE_SUM", cad);
            if (cursor.moveToFirst()) {
                amount = cursor.getDouble(0);
            }
            cursor.close();
        } catch (IllegalStateException | SQLiteException e) {
            logMessage(e.getMessage());
        }

        return amount;
    }

    /**
     * Adds up movements for each account that is both selected and included in totals, converting
     * each account's sum to the base currency when needed. str is only logged. The per-account
     * work is done by getSum(sign, clause).
     */
    public double getSumMultiCurrency(String sign, String clause, String str) {
        SharedPreferences preferences = func.getSharedPreferences();
        String currencyISO = getISOCode();
        double amount = 0;
        boolean result;
        String accountName, accountISO;
        double rate;

        String where = FIELD_SELECTED + "='1' AND " + FIELD_INCLUDE_TOTAL + "='1'";
        Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, ALL_FIELDS, where, Database.FIELD_ACCOUNT);
        Log.i("DATABASE_SUM", "getSumMultiCurrency() - " + str);

        // Conversion happens only when the preference shows more than one account selected; the
        // default is the single-account mode.
        int accountSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        result = cursor.moveToFirst();
        if (result) {
            while (result) {
                accountName = getString(cursor, FIELD_ACCOUNT);
                accountISO = getString(cursor, FIELD_ISO_CODE);
                rate = getDouble(cursor, FIELD_RATE);
                double sumAmount;
                // sqlEscapeString wraps the name in single quotes and doubles any quote inside it,
                // so a name like O'Neil becomes 'O''Neil'.
                String accountClause = FIELD_ACCOUNT + "=" + DatabaseUtils.sqlEscapeString(accountName);
                if (clause.isEmpty()) {
                    sumAmount = getSum(sign, accountClause);
                } else {
                    sumAmount = getSum(sign, accountClause + " AND " + clause);
                }
                // The sum is multiplied by the rate only when the account's currency differs from
                // the base, is not empty, and has a positive rate. Example: base EUR, account in
                // USD with rate 0.9 and a sum of 100 adds 90; an account already in EUR adds 100
                // as it is.
                if (accountSelection != SELECTION_ONE_ACCOUNT && !currencyISO.equals(accountISO) && !accountISO.isEmpty() && rate > 0) {
                    amount = amount + (sumAmount * rate);
                } else {
                    amount = amount + sumAmount;
                }
                result = cursor.moveToNext();
            }
        }
        cursor.close();

        return amount;
    }

    /*
     * Get the last id inserted in table
     */
    public int getLastId(String nameTable) {
        // sqlite_sequence holds the highest _id ever issued, including ids of deleted rows. A
        // table with no inserts yet has no entry, and then 0 is returned.
        String cad = "SELECT * FROM SQLITE_SEQUENCE WHERE name = '" + nameTable + "'";
        Cursor cursor = getCursor(cad);
        int id = 0;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex("seq"));
            }
        }
        assert cursor != null;
        cursor.close();

        return id;
    }

// Get cursor data -------------------------------------------------------------------------------------------

    public boolean getBoolean(Cursor cursor, String field) {
        // True only when the stored integer is exactly 1, so NULL, 0 or any other number read as
        // false. A null cursor returns false.
        boolean value = false;

        try {
            if (cursor != null) {
                value = cursor.getInt(cursor.getColumnIndex(field)) == 1;
            }
        } catch (IllegalStateException | SQLiteException e) {
            logMessage(field + ": " + e.getMessage());
        }

        return value;
    }

    /**
     * A NULL column and a null cursor both become "", so callers can call isEmpty() and equals()
     * without null checks.
     */
    public String getString(Cursor cursor, String field) {
        String value = "";

        try {
            if (cursor != null) {
                value = cursor.getString(cursor.getColumnIndex(field));
            }
        } catch (IllegalStateException | SQLiteException e) {
            logMessage(field + ": " + e.getMessage());
        }

        if (value == null) {
            value = "";
        }

        return value;
    }

    /**
     * Returns 0 for a null cursor or an error of the caught kinds; otherwise the column is
     * converted to double by the cursor.
     */
    public double getDouble(Cursor cursor, String field) {
        double value = 0;

        try {
            if (cursor != null) {
                value = cursor.getDouble(cursor.getColumnIndex(field));
            }
        } catch (IllegalStateException | SQLiteException e) {
            logMessage(field + ": " + e.getMessage());
        }

        return value;
    }

    /**
     * Returns 0 on a null cursor or a caught error; text values such as a stored month are
     * converted to int by the cursor.
     */
    public int getInteger(Cursor cursor, String field) {
        int value = 0;

        try {
            if (cursor != null) {
                value = cursor.getInt(cursor.getColumnIndex(field));
            }
        } catch (IllegalStateException | SQLiteException e) {
            logMessage(field + ": " + e.getMessage());
        }

        return value;
    }

// Categories --------------------------------------------------------------------------------------------------------

    public List<ModelCategoryIcon> getListCategories(String sign) {
        // "-" gives the 16 expense defaults, "+" the 3 income defaults, "*" both (19 entries,
        // expenses first), and any other sign an empty list. The icon strings are the keys that
        // IconFactory resolves.
        List<ModelCategoryIcon> list = new ArrayList<>();
        String[] categories;

        if (sign.equals("-") || sign.equals("*")) {
            categories = context.getResources().getStringArray(R.array.categories_expense);
            list.add(new ModelCategoryIcon(categories[CATEGORY_HIGHWAY], "vehicles_11"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_DRINKS], "drinks_01"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_FOOD], "activity_02"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_FUN], "activity_15"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_EDUCATION], "activity_07"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_FUEL], "vehicles_13"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_HOTEL], "building_07"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_PETS], "pet_02"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_MERCHANDISE], "money_11"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_OTHER], "symbol_10"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_PERSONAL], "humans_21"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_TIPS], "money_01"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_RESTAURANT], "food_03"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_CLOTHING], "clothes_01"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_HEALTH], "activity_04"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_TRANSPORT], "vehicles_03"));
        }

        if (sign.equals("+") || sign.equals("*")) {
            categories = context.getResources().getStringArray(R.array.categories_income);
            list.add(new ModelCategoryIcon(categories[CATEGORY_SALARY], "money_04"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_SALES], "symbol_02"));
            list.add(new ModelCategoryIcon(categories[CATEGORY_LOAN], "money_06"));
        }

        return list;
    }

    /**
     * Inserts the 16 expense and 3 income defaults as new, unselected rows for one account.
     * Calling it twice for the same account adds duplicates.
     */
    public void createCategories(String account) {
        List<ModelCategoryIcon> listExpense = getListCategories("-");
        for (ModelCategoryIcon item : listExpense) {
            writeCategory(0, account, item.getCategory(), item.getIcon(), "-", false);
        }

        List<ModelCategoryIcon> listIncome = getListCategories("+");
        for (ModelCategoryIcon item : listIncome) {
            writeCategory(0, account, item.getCategory(), item.getIcon(), "+", false);
        }
    }

    /**
     * Renames a category and sets its icon in every account that uses the old name, matching with
     * a bound argument.
     */
    public void updateCategories(String oldCategory, String newCategory, String icon) {
        SQLiteDatabase database = getSQLiteDatabase();
        ContentValues values = new ContentValues();
        values.put(FIELD_CATEGORY, newCategory);
        values.put(FIELD_ICON, icon);
        database.update(TABLE_CATEGORIES, values, FIELD_CATEGORY + "=?", new String[]{oldCategory});
    }

    /*
     * Create default automatic operations
     */
    private void createAutomatics() {
        // Builds two disabled monthly automatic operations on the cash account. Their next date is
        // one month after today.
        String notes;

        // Current date
        String date = func.getDate();
        int day = func.getDayNumber(date);
        int month = func.getMonthNumber(date);
        int year = func.getYearNumber(date);

        // Next period date
        if (month < 12) {
            // December rolls over to January of the next year. For example, 15/12 of year Y gives
            // a next date of 15/01/Y+1. The day itself is not changed.
            month++;
        } else {
            year++;
            month = 1;
        }
        // doubleDigit pads the day and month so that, for example, day 5 and month 3 become
        // "05/03/" followed by the year.
        String dateNext = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year;

        // Default automatic operation
        String account = func.getstr(R.string.cash);
        String category = func.getElementFromResource(CATEGORY_FUN, R.array.categories_expense);
        String title = func.getstr(R.string.operations_title);
        notes = func.getstr(R.string.operations_automatic);

        // Automatic operation
        int dayNumber = func.getDayNumber(date);
        // Both operations run every month on today's day of the month, are disabled, and are
        // expenses: 300 with repeat 0, and 200 with repeat 12. Each gets its own code from
        // func.createCode.
        writeAutomatic(0, title + " 1", MONTHLY, 0, dayNumber, false, account, category, 300, "-", notes, func.createCode(), date, dateNext);

        // Automatic operation
        category = func.getElementFromResource(CATEGORY_FOOD, R.array.categories_expense);
        writeAutomatic(0, title + " 2", MONTHLY, 12, dayNumber, false, account, category, 200, "-", notes, func.createCode(), date, dateNext);
    }

// Accounts --------------------------------------------------------------------------------------------------------

    public void createAccounts(boolean withData) {
        // Always adds the cash account. Arguments after the name are detail, initial balance,
        // sign, ISO, rate, icon, income, expense, balance, negative max, positive max, value type,
        // include total and selected. Cash has a positive max of 5000 and counts positive.
        String isoCode = getISOCode();
        String detail = func.getstr(R.string.account_detail_01);
        writeAccount(0, func.getstr(R.string.cash), detail, 0, "+", isoCode, 1, "cash", 0, 0, 0, 0, 5000, true, true, true);

        // Default accounts
        if (withData) {
            // The card account has a negative max of 20000 and value type false, so
            // getInitialBalance treats its initial balance as a debt. Both extra accounts start
            // unselected but are included in totals.
            writeAccount(0, func.getstr(R.string.account_name_01), "1234-5678-9876-5432", 0, "-", isoCode, 1, "credicard_blue", 0, 0, 0, 20000, 0, false, true, false);
            writeAccount(0, func.getstr(R.string.account_name_02), func.getstr(R.string.account_detail_02), 0, "+", isoCode, 1, "piggy_bank", 0, 0, 0, 0, 200000, true, true, false);
        }
        // Marks every row named like the cash account as selected, including a cash row that
        // existed before this call.
        selectAccount(func.getstr(R.string.cash));
    }

    /**
     * what = "rows" returns the row count; any other value returns the number of columns.
     */
    public int getCount(String table, String what) {
        SQLiteDatabase database = getSQLiteDatabase();

        String cad = "SELECT * FROM " + table;
        Cursor cursor = database.rawQuery(cad, null);

        int count = 0;
        if (what.equals("rows")) {
            count = cursor.getCount();
        } else {
            count = cursor.getColumnCount();
        }
        cursor.close();

        return count;
    }

    /*
     * Get the years of table movement's
     */
    public ArrayList<String> getYears(String sort) {
        // sort is appended after the year column, for example "DESC". With no movements the list
        // holds the current year alone, so callers always get at least one entry.
        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase();

        String cad = "SELECT DISTINCT " + FIELD_YEAR + " FROM " + TABLE_MOVEMENTS + " ORDER BY " + FIELD_YEAR + " " + sort;
        Cursor cursor = database.rawQuery(cad, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(getString(cursor, FIELD_YEAR));
            } while (cursor.moveToNext());
        } else {
            list.add(String.valueOf(func.getYearNumber(func.getDate())));
        }
        cursor.close();

        return list;
    }

    /*
     * Get list with months of the year that have movements
     */
    public ArrayList<Integer> getMonths(int year) {
        // Returns the distinct months that have movements in the given year, in the order of the
        // stored month text; the list is empty when there are none.
        ArrayList<Integer> list = new ArrayList<>();
        SQLiteDatabase database = getSQLiteDatabase();

        String cad = "SELECT DISTINCT " + FIELD_MONTH + " FROM " + TABLE_MOVEMENTS + " WHERE " + FIELD_YEAR + "='" + year + "' ORDER BY " + FIELD_MONTH;
        Cursor cursor = database.rawQuery(cad, null);
        if (cursor.moveToFirst()) {
            do {
                Log.i(TAG, FIELD_MONTH);
                list.add(getInteger(cursor, FIELD_MONTH));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

// Cardviews --------------------------------------------------------------------------------------------------------------

    public void createCardviews(){
        // Nine cards with positions 0 to 8, all with period 3 and sign "-". Only BUTTONS_ADD_02,
        // BALANCE_REMAINING, SUMMARY_BY_CATEGORY and LAST_TEN_RECORDS start shown.
        writeCardview(0, CARD_FLOW_RECENT_DAYS, 3, "-", false, 0);
        writeCardview(0, CARD_BALANCE, 3, "-", false, 1);
        writeCardview(0, CARD_BUTTONS_ADD_01, 3, "-", false, 2);
        writeCardview(0, CARD_BUTTONS_ADD_02, 3, "-", true, 3);
        writeCardview(0, CARD_BUTTONS_ADD_03, 3, "-", false, 4);
        writeCardview(0, CARD_BALANCE_REMAINING, 3, "-", true, 5);
        writeCardview(0, CARD_SUMMARY_BY_CATEGORY, 3, "-", true, 6);
        writeCardview(0, CARD_LAST_TEN_RECORDS, 3, "-", true, 7);
        writeCardview(0, CARD_CHART_PIE, 3, "-", false, 8);
    }

// Default budgets -----------------------------------------------------------------------------------------------

    public void createBudgets() {
        // Three monthly budgets on the all-accounts name: food with a limit of 1900, fuel 2500 and
        // health 1000. Spent starts at 0, the dates are empty, and the budgets are not shown.
        String[] categories = context.getResources().getStringArray(R.array.categories_expense);
        String name = func.getstr(R.string.account_all);

        writeBudget(0, name, categories[CATEGORY_FOOD], BUDGET_BY_MONTH, 0.0, 1900, "", "", false);
        writeBudget(0, name, categories[CATEGORY_FUEL], BUDGET_BY_MONTH, 0.0, 2500, "", "", false);
        writeBudget(0, name, categories[CATEGORY_HEALTH], BUDGET_BY_MONTH, 0.0, 1000, "", "", false);
    }

// Create currencies ----------------------------------------------------------------------------------------------

    public void createCurrencies() {
        // Each call inserts a new row with selected 0, so no currency is the base until setISOCode
        // runs. reset drops the table first, which is what keeps the codes from being duplicated.
        writeCurrency(0, "AED", "\u062f.\u0625", "flag_aed");     // Emiratos, El Dirham De Los Emiratos
        writeCurrency(0, "AKZ", "Kz", "flag_akz");     // Angola, Kwanza
        writeCurrency(0, "AFS", "Af", "flag_afs");     // Afganistán, Afgani
        writeCurrency(0, "ARS", "$", "flag_ars");       // Argentina, Peso
        writeCurrency(0, "AUD", "$", "flag_aud");       // Australia, Dolar australiano
        writeCurrency(0, "AZN", "\u043c\u0430\u043d.", "flag_azn");    // Azerbaiyán Manat azerbaiyano
        writeCurrency(0, "BAM", "KM", "flag_bam");    // Bosnia y Herzegovina, Marco
        writeCurrency(0, "BDT", "\u09f3", "flag_bdt");       // Bangladesh, Taka
        writeCurrency(0, "BGN", "\u043b\u0432.", "flag_bgn");     // Bulgaria, Lev
        writeCurrency(0, "BHD", "\t.\u062f.\u0628", "flag_bhd");   // Bahréin, Dinar bahreiní
        writeCurrency(0, "BOB", "Bs.", "flag_bob");   // Bolivia, Boliviano (moneda)
        writeCurrency(0, "BTC", "\u0243", "flag_btc");       // Internacional, Bitcoin
        writeCurrency(0, "BRL", "R$", "flag_brl");      // Brasil, Real brasileño
        writeCurrency(0, "CAD", "C$", "flag_cad");      // Canadá, Dólar canadiense
        writeCurrency(0, "CHF", "Fr.", "flag_chf");     // Suiza, Franco suizo (moneda)
        writeCurrency(0, "CLP", "$", "flag_clp");       // Chile, Peso (moneda)
        writeCurrency(0, "CNY", "\u00a5", "flag_cny");       // China, Yuan
        writeCurrency(0, "COP", "$", "flag_cop");       // Colombia, Peso colombiano
        writeCurrency(0, "CRC", "\u20a1", "flag_crc");       // Costa Rica, Colón costarricense
        writeCurrency(0, "CZK", "K\u010d", "flag_czk");      // República Checa, Corona checa
        writeCurrency(0, "DKK", "kr", "flag_dkk");      // Dinamarca, Corona danesa (moneda)
        writeCurrency(0, "DOP", "RD$", "flag_dop");     // República Dominicana, Peso dominicano
        writeCurrency(0, "EGP", "\u062c.\u0645", "flag_egp");     // Egipto, Libra egipcia
        writeCurrency(0, "EUR", "\u20ac", "flag_eur");       // Unión Monetaria Europea, Euro
        writeCurrency(0, "GBP", "\u00a3", "flag_gbp");       // Reino Unido, Libra esterlina
        writeCurrency(0, "GTQ", "Q", "flag_gtq");       // Guatemala, Quetzal (moneda)
        writeCurrency(0, "HKD", "$", "flag_hkd");       // Hong Kong, Dólar hongkonés
        writeCurrency(0, "HNL", "L", "flag_huf");       // Honduras, Lempira
        writeCurrency(0, "HRK", "kn", "flag_hrk");      // Croacia, Kuna
        writeCurrency(0, "HUF", "Ft", "flag_huf");      // Hungría, Forint
        writeCurrency(0, "IDR", "Rp", "flag_idr");      // Indonesia, Rupia
        writeCurrency(0, "ILS", "\u20aa", "flag_ils");       // Israel, Nuevo shéquel
        writeCurrency(0, "INR", "\u20b9", "flag_inr");       // India, Rupia india
        writeCurrency(0, "JPY", "\u00a5", "flag_jpy");       // Japón, Yen
        writeCurrency(0, "KES", "KSh", "flag_kes");     // Kenia, Chelín keniano
        writeCurrency(0, "KRW", "\u20a9", "flag_krw");       // Corea del Sur
        writeCurrency(0, "KWD", "\t\u062f.\u0643", "flag_kwd");   // Kuwait, Dinar kuwaití
        writeCurrency(0, "KZT", "T", "flag_kzt");       // Kazajistán, Tenge
        writeCurrency(0, "MAD", "\u062f\u0631\u0647\u0645", "flag_mad");    // Marruecos, Dirham marroquí
        writeCurrency(0, "LBP", "\u0644.\u0644.", "flag_lbp");    // Libano, Libra libanesa
        writeCurrency(0, "LKR", "Rs", "flag_lkr");      // SriLanka, La rupia de Sri Lanka
        writeCurrency(0, "MXN", "$", "flag_mxn");       // México, Nuevo peso mexicano
        writeCurrency(0, "MYR", "RM", "flag_myr");      // Malasia, Ringgit (moneda)
        writeCurrency(0, "NGN", "\u20a6", "flag_ngn");       // Nigeria, Naira (moneda)
        writeCurrency(0, "NIO", "C$", "flag_nio");      // Nicaragua, Córdoba nicaragüense
        writeCurrency(0, "NOK", "kr", "flag_nok");      // Noruega, Corona noruega (moneda)
        writeCurrency(0, "NZD", "$", "flag_nzd");       // Nueva Zelanda, Dólar neozelandés
        writeCurrency(0, "OMR", "\u0631.\u0639.", "flag_omr");    // Omán, Rial omaní
        writeCurrency(0, "PAB", "$", "flag_pab");       // Panamá, Balboa (moneda)
        writeCurrency(0, "PEN", "S/.", "flag_pen");     // Perú, Nuevo sol peruano
        writeCurrency(0, "PHP", "\u20b1", "flag_php");       // Filipínas, Peso filipino
        writeCurrency(0, "PKR", "Rs", "flag_pkr");      // Pakistan, Rupia pakistaní
        writeCurrency(0, "PLN", "z\u0142", "flag_pln");      // Polonia, Zloty (moneda)
        writeCurrency(0, "PYG", "Gs.", "flag_pyg");     // Paraguay, Guaraní
        writeCurrency(0, "RON", "lei", "flag_ron");     // Rumanía, Leu Rumano
        writeCurrency(0, "RUB", "\u20bd", "flag_rub");       // Rusia, Rublo ruso
        writeCurrency(0, "RWF", "R\u20a3", "flag_rwf");      // Ruanda, Franco de Ruanda
        writeCurrency(0, "SAR", "\u0631.\u0633", "flag_sar");     // Arabia Saudita, Riyal saudí
        writeCurrency(0, "SEK", "kr", "flag_sek");      // Suecia, Corona sueca
        writeCurrency(0, "SGD", "$", "flag_sgd");       // Singapur, Singapore Dollar
        writeCurrency(0, "SVC", "\u20a1", "flag_svd");       // El Salvador, Colón salvadoreño
        writeCurrency(0, "THB", "\u0e3f", "flag_thb");       // Tailandia, Baht (moneda)
        writeCurrency(0, "TND", "\u062f.\u062a", "flag_tnd");     // Tunicia, Dinar de Túnez
        writeCurrency(0, "TRY", "\u20ba", "flag_try");       // Turquía, Lira turca
        writeCurrency(0, "TWD", "$", "flag_twd");       // Taiwán, Nuevo dólar taiwanés
        writeCurrency(0, "TZS", "Tsh", "flag_tzs");     // Tanzania, Chelín tanzano
        writeCurrency(0, "UAH", "\u20b4", "flag_uah");       // Ucrania, Grivna
        writeCurrency(0, "USD", "$", "flag_usd");       // Estados Unidos, Dolar estadounidense
        writeCurrency(0, "UYU", "$U", "flag_uyu");      // Uruguay, Peso uruguayo
        writeCurrency(0, "VEF", "Bs.", "flag_vef");     // Venezuela, Bolívar
        writeCurrency(0, "VND", "\u20ab", "flag_vnd");       // Vietnam, Dong
        writeCurrency(0, "XOF", "CFA", "flag_xof");    // Franco CFA de África Occidental
        writeCurrency(0, "ZAR", "R", "flag_zar");       // África del Sur, Rand sudafricano
    }

// Operations ---------------------------------------------------------------------------------------------------

    /**
     * Get array with categories for account and sign
     * @param account : name of account
     * @param sign : sign of category
     */
    public ArrayList<String> getCategories(String account, String sign) {
        // When the account equals the "all" string, categories from every account are returned.
        // The query orders by name, and indexOf skips repeats, so each name appears once.
        ArrayList<String> list = new ArrayList<>();
        List<String> args = new ArrayList<>();
        String where = FIELD_SIGN + "=?";
        args.add(sign);
        if (!account.equals(func.getstr(R.string.all))) {
            where = FIELD_ACCOUNT + "=? AND " + where;
            args.add(0, account);
        }

        // Bound arguments follow the order of the placeholders: account first when it is present,
        // then sign.
        Cursor c = getSQLiteDatabase().query(TABLE_CATEGORIES, new String[]{FIELD_CATEGORY}, where, args.toArray(new String[0]), null, null, FIELD_CATEGORY);
        if (c.moveToFirst()) {
            do {
                String category = c.getString(0);
                if (list.indexOf(category) == -1) {
                    list.add(category);
                }
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    /**
     * Get list of categories
     * @param category : category to be selected
     * @param account : account name
     * @param sign : sign of operation (- or +)
     * @param includeALL : add the ALL item at the end
     * @return ArrayList<ModelCategories> : the list of categories
     */
    public ArrayList<ModelCategories> getListRowCategories(String category, String sign, String account, boolean includeALL) {
        // Both the "all" and the "account all" strings skip the account filter. Rows are ordered
        // by name and merged by name, so for a category that appears in several accounts the icon
        // of the first row wins.
        String icon;
        ArrayList<ModelCategories> categories = new ArrayList<>();
        List<String> args = new ArrayList<>();
        String str = FIELD_SIGN + "=? ";
        args.add(sign);
        if (!account.equals(func.getstr(R.string.all)) && !account.equals(func.getstr(R.string.account_all))) {
            str += "AND " + FIELD_ACCOUNT + "=?";
            args.add(account);
        }

        Cursor c = getSQLiteDatabase().query(TABLE_CATEGORIES, null, str, args.toArray(new String[0]), null, null, FIELD_CATEGORY);
        int position;
        if (c.moveToFirst()) {
            do {
                str = getString(c, FIELD_CATEGORY);
                icon = getString(c, FIELD_ICON);
                position = search(str, categories);
                if (position == -1) {
                    boolean isSelected = str.equals(category);
                    int iconDrawable = getCategoryResource(icon);
                    categories.add(new ModelCategories(str, sign, account, iconDrawable, isSelected));
                }
            } while (c.moveToNext());
        }
        c.close();

        if (includeALL) {
            // The extra entry is selected when category matches either the "all" or the "category
            // all" string, and it always uses the cat_all icon.
            boolean isSelected = category.equals(func.getstr(R.string.all)) || category.equals(func.getstr(R.string.category_all));
            categories.add(new ModelCategories(func.getstr(R.string.all), sign, account, R.drawable.cat_all, isSelected));
        }

        return categories;
    }

    /**
     * Linear search by category name; returns the first matching index, or -1.
     */
    private int search(String str, List<ModelCategories> items) {
        int find = -1;
        boolean found = false;
        int count = items.size();

        int i = 0;
        while (i < count && !found) {
            if (items.get(i).getCategory().equals(str)) {
                find = i;
                found = true;
            }
            i++;
        }

        return find;
    }

    /**
     * Return the resource of the category icon
     * @param category : category
     * @param sign : sign of operation (- or +)
     * @param account : account name
     * @param transfer : if the operation is an account transfer
     */
    public int getCategoryIcon(String category, String sign, String account, boolean transfer) {
        // Transfers always get the transfer icon. Otherwise the first matching category row gives
        // the icon, and cat_zzz is used when no row matches the name, sign and account.
        int iconAll = R.drawable.cat_zzz;
        int iconTransfer = R.drawable.cat_transfer;
        if (transfer) {
            return iconTransfer;
        }

        // Search if category exist
        List<String> args = new ArrayList<>();
        String where = FIELD_CATEGORY + "=? AND " + FIELD_SIGN + "=? ";
        args.add(category);
        args.add(sign);
        if (!account.equals(func.getstr(R.string.all)) && !account.equals(func.getstr(R.string.account_all))) {
            where += "AND " + FIELD_ACCOUNT + "=?";
            args.add(account);
        }
        Cursor c = getSQLiteDatabase().query(TABLE_CATEGORIES, null, where, args.toArray(new String[0]), null, null, FIELD_CATEGORY);
        if (c.moveToFirst()) {
            iconAll = getCategoryResource(getString(c, FIELD_ICON));
        }
        c.close();

        return iconAll;
    }

    /**
     * Sets selected = 1 on the category with this _id; unSelectCategory does the reverse.
     */
    public void selectCategory(int id) {
        update(TABLE_CATEGORIES, FIELD_SELECTED, "1", FIELD_ID + "='" + id + "'");
    }

    public void unSelectCategory(int id) {
        update(TABLE_CATEGORIES, FIELD_SELECTED, "0", FIELD_ID + "='" + id + "'");
    }

// Accounts --------------------------------------------------------------------------------------------------------

    /*
     * Get array with accounts (without ALL)
     */
    public ArrayList<String> getListAccounts() {
        // Lists every account name in alphabetical order, with no filter on include_total or
        // selected.
        ArrayList<String> list = new ArrayList<>();

        Cursor cursor = getCursorOrder(TABLE_ACCOUNTS, FIELD_ACCOUNT, FIELD_ACCOUNT);
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Get list of accounts included in the total
     * @return ArrayList<ModelAccounts> : the list of accounts
     */
    public ArrayList<ModelAccounts> getListRowAccounts(boolean includeTODOS, boolean includeALL) {
        // Only accounts with include_total = 1 are listed, in name order. The optional "some" and
        // "all" entries are appended at the end with the cards icon and are not selected.
        ArrayList<ModelAccounts> arrayList = new ArrayList<>();

        Cursor cursor = getCursorOrder(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_ACCOUNT);
        if (cursor.moveToFirst()) {
            do {
                String icon = getString(cursor, FIELD_ICON);
                String account = getString(cursor, FIELD_ACCOUNT);
                boolean isSelected = getBoolean(cursor, FIELD_SELECTED);
                boolean includeTotal = getBoolean(cursor, FIELD_INCLUDE_TOTAL);
                if (includeTotal) {
                    int accountResource = getAccountResource(icon);
                    arrayList.add(new ModelAccounts(account, accountResource, isSelected));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        if (includeTODOS) {
            arrayList.add(new ModelAccounts(func.getstr(R.string.account_some), R.drawable.acc_cards, false));
        }
        if (includeALL) {
            arrayList.add(new ModelAccounts(func.getstr(R.string.account_all), R.drawable.acc_cards, false));
        }

        return arrayList;
    }

    /**
     * Initialize list with accounts
     * @param account : account to be selected
     * @return ArrayList<ModelAccounts> : the list of accounts
     */
    public ArrayList<ModelAccounts> getListRowAccounts(String account) {
        // Marks only the row whose name equals account as selected and clears the others; the
        // stored selected column is not changed.
        ArrayList<ModelAccounts> arrayList = getListRowAccounts(false, false);

        for (int i = 0; i < arrayList.size(); i++) {
            ModelAccounts accounts = arrayList.get(i);
            accounts.setSelected(account.equals(accounts.getAccount()));
            arrayList.set(i, accounts);
        }

        return arrayList;
    }

    /**
     * Get icon of ALL or some account
     * @param account : account to get icon
     */
    public int getAccountIcon(String account) {
        // The "all" string maps to the cards icon, and an unknown account to acc_cash_01.
        if (account.equals(context.getResources().getString(R.string.all))) {
            return R.drawable.acc_cards;
        }
        Cursor c = getSQLiteDatabase().query(TABLE_ACCOUNTS, null, FIELD_ACCOUNT + "=?", new String[]{account}, null, null, null);
        if (c.moveToFirst()) {
            return getAccountResource(getString(c, FIELD_ICON));
        } else {
            c.close();
            return R.drawable.acc_cash_01;
        }
    }

    /*
     * Get list with all selected accounts
     */
    public List<String> getListSelectedAccounts() {
        // Returns names of accounts that are both selected and included in totals, in alphabetical
        // order.
        List<String> list = new ArrayList<>();

        // Get selected accounts
        String where = FIELD_SELECTED + "='1' AND " + FIELD_INCLUDE_TOTAL + "='1'";
        Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, FIELD_ACCOUNT, where, FIELD_ACCOUNT);
        if (cursor.moveToFirst()) {
            do {
                list.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /*
     * Get first account selected
     */
    public String getFirstSelectedAccount() {
        // The alphabetically first selected account, or "" when none is selected.
        String str;
        List<String> list = getListSelectedAccounts();
        if (!list.isEmpty()) {
            str = list.get(0);
        } else {
            str = "";
        }

        return str;
    }

    /*
     * Get all selected accounts
     */
    public String getSelectedAccounts() {
        // Joins the selected names with ", ", for example ["Bank", "Cash"] gives "Bank, Cash".
        // With none selected it returns the cash account's name.
        String account = "";
        String str = "";
        List<String> list = getListSelectedAccounts();
        if (!list.isEmpty()) {
            for (String string : list) {
                str += string + ", ";
            }
            int index = str.length() - 2;
            account = str.substring(0, index);
            if (account.isEmpty()) {
                account = list.get(0);
            }
        } else {
            account = func.getstr(R.string.cash);
        }

        return account;
    }

    /*
     * Get sql to search for all selected accounts
     */
    public String getSqlAccounts() {
        // Builds a parenthesized OR filter, for example ["Bank", "Cash"] gives "(account='Bank' OR
        // account='Cash')". With none selected, "(account <> '*')" matches every movement whose
        // account is not NULL and not literally "*".
        String sql;
        String strAccounts;
        List<String> list = getListSelectedAccounts();
        if (!list.isEmpty()) {
            strAccounts = "";
            for (String str : list) {
                strAccounts += "account=" + DatabaseUtils.sqlEscapeString(str) + " OR ";
            }
            int index = strAccounts.length() - 4;
            strAccounts = strAccounts.substring(0, index);
        } else {
            strAccounts = "account <> '*'";
        }
        sql = "(" + strAccounts + ")";

        return sql;
    }

    /**
     * Check if account exists
     * @param account : account name
     * @return boolean : true (if account exist / false not exist)
     */
    public boolean isExistAccount(String account) {
        // True when at least one account row has exactly this name; matching uses a bound
        // argument.
        boolean isExists;
        Cursor c = getSQLiteDatabase().query(TABLE_ACCOUNTS, new String[]{FIELD_ACCOUNT}, FIELD_ACCOUNT + "=?", new String[]{account}, null, null, FIELD_ACCOUNT);
        isExists = c.moveToFirst();
        c.close();

        return isExists;
    }

    /*
     * Gets the initial balance of the selected accounts
     */
    public double getInitialBalance() {
        // Adds up the initial balances of the selected accounts that are included in totals, using
        // the same conversion rule as getSumMultiCurrency.
        double amountTotal = 0;
        double amountAccount;

        SharedPreferences preferences = func.getSharedPreferences();
        int accountSelection = preferences.getInt("account_selection", SELECTION_ONE_ACCOUNT);
        String currencyISO = getISOCode();
        String accountISO;
        double rate;

        Log.i("INITIAL_BALANCE", "getInitialBalance()");
        Cursor cursor = getCursorWhere(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_SELECTED + "='1' AND " + FIELD_INCLUDE_TOTAL + "='1'", Database.FIELD_ACCOUNT);
        boolean result = cursor.moveToFirst();
        if (result) {
            while (result) {
                boolean balanceValueType = getBoolean(cursor, FIELD_TYPE_VALUE);
                amountAccount = getDouble(cursor, FIELD_BALANCE_INITIAL);
                rate = getDouble(cursor, FIELD_RATE);
                accountISO = getString(cursor, FIELD_ISO_CODE);

                // Value type false makes the balance negative before any conversion. Example: 500
                // with value type false, a different currency and rate 2 in multi-account mode
                // adds -1000.
                if (!balanceValueType) {
                    amountAccount *= -1;
                }
                if (accountISO != null && accountSelection != SELECTION_ONE_ACCOUNT && !currencyISO.equals(accountISO) && !accountISO.isEmpty() && rate > 0) {
                    amountAccount *= rate;
                }
                amountTotal += amountAccount;
                Log.i("INITIAL_BALANCE", getString(cursor, FIELD_ACCOUNT) + ": " + amountAccount + " " + accountISO);
                result = cursor.moveToNext();
            }
        }
        if (cursor.getCount() > 1) {
            Log.i("INITIAL_BALANCE", "total: " + amountTotal + " iso_code)");
        }
        cursor.close();

        return amountTotal;
    }

    /*
     * Select account
     */
    public void selectAccount(String account) {
        // Matches by name with a bound argument, so every account sharing the name is selected.
        update(TABLE_ACCOUNTS, FIELD_SELECTED, "1", FIELD_ACCOUNT + "=?", new String[]{account});
    }

    /*
     * Unselect account
     */
    public void unSelectAccount(String account) {
        update(TABLE_ACCOUNTS, FIELD_SELECTED, "0", FIELD_ACCOUNT + "=?", new String[]{account});
    }

    /*
     * Unselect all accounts
     */
    public void unSelectAllAccounts() {
        // Only rows that have '1' are touched; rows holding NULL or other values are left as they
        // are.
        update(TABLE_ACCOUNTS, FIELD_SELECTED, "0", FIELD_SELECTED + "='1'");
    }

    /*
     * Select all accounts
     */
    public void selectAllAccounts() {
        update(TABLE_ACCOUNTS, FIELD_SELECTED, "1", FIELD_SELECTED + "='0'");
    }

// Currencies ---------------------------------------------------------------------------------------------------------

    /*
     * Get list with currencies
     */
    public List<ModelCurrency> getListRowCurrencies(String isoCode) {
        // The selected flag in each model comes from comparing with isoCode, not from the stored
        // column. The icon is always "", and rows are ordered by ISO code.
        String iso, symbol;
        boolean selected;
        List<ModelCurrency> list = new ArrayList<>();

        Cursor cursor = getCursorOrder(TABLE_CURRENCIES, ALL_FIELDS, FIELD_ISO_CODE);
        if (cursor.moveToFirst()) {
            do {
                iso = getString(cursor, FIELD_ISO_CODE);
                symbol = getString(cursor, FIELD_SYMBOL);
                selected = isoCode.equals(iso);
                list.add(new ModelCurrency(iso, symbol, "", selected));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /*
     * Unselect all currencies
     */
    public void unSelectAllCurrencies() {
        // Clears the base flag on every currency; setISOCode can then mark a single new base.
        update(TABLE_CURRENCIES, FIELD_SELECTED, "0", FIELD_SELECTED + "='1'");
    }

// Logs ------------------------------------------------------------------------------------------------------

    private void logMessage(String message) {
        // Toast.makeText throws a RuntimeException on a thread without a Looper. In that case only
        // "RuntimeException" is logged, not the original message.
        try {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            Log.e(TAG, message);
        } catch (RuntimeException e) {
            Log.i(TAG, "RuntimeException");
        }
    }

    /*
     * Update counter of automatic operation
     */
    public void updateOperation(int id, String nextDate, int counter) {
        // Goes through save, so id must be a stored _id: 0 would insert a row with only counter
        // and next_date.
        ContentValues values = new ContentValues();
        values.put(FIELD_COUNTER, counter);
        values.put(FIELD_DATE_NEXT, nextDate);
        save(TABLE_AUTOMATICS, id, values);
    }

    /*
     * Activate automatic Operation
     */
    public void operationActivate(int id, String nextDate) {
        // Re-enabling restarts the counter at 0 and sets the next run date.
        ContentValues values = new ContentValues();
        values.put(FIELD_COUNTER, 0);
        values.put(FIELD_ENABLED, true);
        values.put(FIELD_DATE_NEXT, nextDate);
        save(TABLE_AUTOMATICS, id, values);
    }

    /*
     * Deactivate automatic Operation
     */
    public void operationDeactivate(int id) {
        // Disables the operation and resets its counter; next_date is left as it was.
        ContentValues values = new ContentValues();
        values.put(FIELD_COUNTER, 0);
        values.put(FIELD_ENABLED, false);
        save(TABLE_AUTOMATICS, id, values);
    }

    /**
     * Rewrites amount, detail, date, time and the derived date columns on transfer movements;
     * account, category and sign are not changed.
     */
    public void updateTransfer(String amount, String detail, String date, String time, String dateIdx, String isoCode) {
        ContentValues values = new ContentValues();
        values.put(Database.FIELD_AMOUNT, amount);
        values.put(Database.FIELD_DETAIL, detail);
        values.put(Database.FIELD_DATE, date);
        values.put(Database.FIELD_TIME, time);
        // The derived date columns follow the new date, as in writeMovement.
        values.put(FIELD_DATE_IDX, func.getDateIdx(date, time));
        values.put(FIELD_DAY, func.getDayNumber(date));
        values.put(FIELD_WEEK, func.getWeekNumber(date));
        values.put(FIELD_FORTNIGHT, func.getBiweekNumber(date));
        values.put(FIELD_MONTH, func.getMonthNumber(date));
        values.put(FIELD_YEAR, func.getYearNumber(date));

        SQLiteDatabase database = getSQLiteDatabase();
        // Transfer rows are matched by their old date_idx and currency.
        String str = FIELD_DATE_IDX + "=? AND " + FIELD_TRANSFER + "='1' AND " + FIELD_ISO_CODE + "=?";
        // Matches every transfer row that shares the old date_idx and the ISO code. Because the
        // new date_idx is written in the same update, later lookups with the old value find
        // nothing.
        database.update(TABLE_MOVEMENTS, values, str, new String[]{dateIdx, isoCode});
    }

// Currency data ------------------------------------------------------------

    public String getISOCodeFromAccount(String account) {
        // Returns "" when no account has this name; a null name becomes the literal text "null"
        // through String.valueOf.
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT " + FIELD_ISO_CODE + " FROM " + TABLE_ACCOUNTS + " WHERE " + FIELD_ACCOUNT + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(account)});
        String code = "";
        if (cursor.moveToFirst()) {
            code = cursor.getString(0);
        }
        cursor.close();
        return code;
    }

    /**
     * Returns the code of the first currency with selected = 1, or "" when none is selected.
     */
    public String getISOCode() {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT iso_code FROM table_currencies WHERE selected='1'";
        Cursor cursor = database.rawQuery(sql, null);
        String code = "";
        if (cursor.moveToFirst()) {
            code = cursor.getString(0);
        }
        cursor.close();
        return code;
    }

    /**
     * Only sets the flag and does not clear other rows, so calling unSelectAllCurrencies first
     * keeps a single base for getISOCode to return.
     */
    public void setISOCode(String currencyCode) {
        update(TABLE_CURRENCIES, FIELD_SELECTED, "1", FIELD_ISO_CODE + "=?", new String[]{currencyCode});
    }

    /**
     * Returns "" when the code is not in the currencies table.
     */
    public String getSymbolFromIsoCode(String code) {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT " + FIELD_SYMBOL + " FROM " + TABLE_CURRENCIES + " WHERE " + FIELD_ISO_CODE + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(code)});
        String symbol = "";
        if (cursor.moveToFirst()) {
            symbol = cursor.getString(0);
        }
        cursor.close();
        return symbol;
    }

    /**
     * Symbol of the base currency, or "" when no currency is selected.
     */
    public String getSymbol() {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT " + FIELD_SYMBOL + " FROM " + TABLE_CURRENCIES + " WHERE selected='1'";
        Cursor cursor = database.rawQuery(sql, null);
        String symbol = "";
        if (cursor.moveToFirst()) {
            symbol = cursor.getString(0);
        }
        cursor.close();
        return symbol;
    }

    /**
     * Two lookups: the account's ISO code, then that code's symbol. Either can miss and give "".
     */
    public String getSymbolFromAccount(String account){
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT " + FIELD_ISO_CODE + " FROM " + TABLE_ACCOUNTS + " WHERE " + FIELD_ACCOUNT + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(account)});
        String symbol = "";
        if (cursor.moveToFirst()) {
            symbol = getSymbolFromIsoCode(cursor.getString(0));
        }
        cursor.close();
        return symbol;
    }

    /**
     * Returns 0 for an unknown account. A rate of 0 means no conversion in the sum and balance
     * methods, since those require rate > 0.
     */
    public double getRateFromAccount(String account) {
        SQLiteDatabase database = getReadableDatabase();
        String sql = "SELECT " + FIELD_RATE + " FROM " + TABLE_ACCOUNTS + " WHERE " + FIELD_ACCOUNT + "=?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(account)});
        double rate = 0;
        if (cursor.moveToFirst()) {
            rate = cursor.getDouble(0);
        }
        cursor.close();
        return rate;
    }

    /**
     * Moves every account and all of its movements to isoCode and resets each rate to 1. The
     * account name written back is unchanged and only serves to match the row.
     */
    public void updateCurrencyAccounts(String isoCode) {
        Cursor cursor = getCursorOrder(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_ISO_CODE);
        SQLiteDatabase database = getSQLiteDatabase();
        if (cursor.moveToFirst()) {
            do {
                String account = getString(cursor, FIELD_ACCOUNT);

                ContentValues values = new ContentValues();
                values.put(FIELD_ACCOUNT, account);
                values.put(FIELD_ISO_CODE, isoCode);
                values.put(FIELD_RATE, 1);
                database.update(TABLE_ACCOUNTS, values, FIELD_ACCOUNT + "=?", new String[]{account});

                update(TABLE_MOVEMENTS, FIELD_ISO_CODE, isoCode, Database.FIELD_ACCOUNT + "=?", new String[]{account});
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Fills in the code only for accounts whose iso_code is empty or NULL (getString maps NULL to
     * ""), along with their movements; other accounts are left alone.
     */
    public void updateEmptyCurrencyAccounts(String isoCode) {
        Cursor cursor = getCursorOrder(TABLE_ACCOUNTS, ALL_FIELDS, FIELD_ISO_CODE);
        SQLiteDatabase database = getSQLiteDatabase();
        if (cursor.moveToFirst()) {
            do {
                String account = getString(cursor, FIELD_ACCOUNT);
                String currency = getString(cursor, FIELD_ISO_CODE);
                if (currency.isEmpty()) {
                    ContentValues values = new ContentValues();
                    values.put(FIELD_ACCOUNT, account);
                    values.put(FIELD_ISO_CODE, isoCode);
                    database.update(TABLE_ACCOUNTS, values, FIELD_ACCOUNT + "=?", new String[]{account});
                    update(TABLE_MOVEMENTS, FIELD_ISO_CODE, isoCode, Database.FIELD_ACCOUNT + "=?", new String[]{account});
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Stores the spent total in the budget's amount column, matching the row by _id.
     */
    public void setTotalSpent(int id, double amount) {
        ContentValues values = new ContentValues();
        values.put(FIELD_AMOUNT, amount);

        SQLiteDatabase database = getSQLiteDatabase();
        database.update(TABLE_BUDGETS, values, FIELD_ID + "='" + id + "'", null);
    }

// Verifications ------------------------------------------------

    public void verifyColumns() {
        // Each check is controlled by its own preference flag, and the flag is cleared only when
        // the column had to be added. If the column already exists, the flag stays true and the
        // check runs again on later calls.
        SharedPreferences preferences = func.getSharedPreferences();
        boolean verifyCounter, verifySign, verifyTransfer;

        verifyCounter = preferences.getBoolean("verify_counter_3", true);
        verifySign = preferences.getBoolean("verify_sign_3", true);
        verifyTransfer = preferences.getBoolean("verify_transfer_3", true);

        if (verifyCounter) {
            SQLiteDatabase database = getSQLiteDatabase();
            if (!isColumnExists(database, TABLE_AUTOMATICS, FIELD_COUNTER)) {
                // Counter defaults to 0 and sign defaults to "-", so rows that existed before the
                // column was added read as expenses with a counter of 0.
                addColumn(database, TABLE_AUTOMATICS, FIELD_COUNTER, TYPE_INTEGER, "0");
                preferences.edit().putBoolean("verify_counter_3", false).apply();
            }
        }
        if (verifySign) {
            SQLiteDatabase database = getSQLiteDatabase();
            if (!isColumnExists(database, TABLE_MOVEMENTS, FIELD_SIGN)) {
                addColumn(database, TABLE_MOVEMENTS, FIELD_SIGN, TYPE_TEXT, "-");
                preferences.edit().putBoolean("verify_sign_3", false).apply();
            }
        }
        if (verifyTransfer) {
            SQLiteDatabase database = getSQLiteDatabase();
            if (!isColumnExists(database, TABLE_MOVEMENTS, FIELD_TRANSFER)) {
                addColumn(database, TABLE_MOVEMENTS, FIELD_TRANSFER, TYPE_TEXT, "0");
                preferences.edit().putBoolean("verify_transfer_3", false).apply();
            }
        }
    }

    /**
     * Drops the seven old_* tables that exist, then clears the flag so this runs only once.
     */
    public void verifyDeleteOldTables() {
        SharedPreferences mShared = func.getSharedPreferences();
        boolean verifyDeleteOldTables = mShared.getBoolean("verify_delete_old_tables", true);

        if (verifyDeleteOldTables) {
            String name = "old_automatics";
            if (isTableExists(name)) {
                deleteTable(name);
            }
            name = "old_cardviews";
            if (isTableExists(name)) {
                deleteTable(name);
            }
            name = "old_categories";
            if (isTableExists(name)) {
                deleteTable(name);
            }
            name = "old_accounts";
            if (isTableExists(name)) {
                deleteTable(name);
            }
            name = "old_movements";
            if (isTableExists(name)) {
                deleteTable(name);
            }
            name = "old_budgets";
            if (isTableExists(name)) {
                deleteTable(name);
            }
            name = "old_records";
            if (isTableExists(name)) {
                deleteTable(name);
            }
            mShared.edit().putBoolean("verify_delete_old_tables", false).apply();
        }
    }

    /**
     * Runs once: budgets whose account or category equals the "all" string get the "account all"
     * or "category all" string instead.
     */
    public void verifyBudgets() {
        SharedPreferences mShared = func.getSharedPreferences();
        boolean verifyBudgets = mShared.getBoolean("verify_budgets", true);

        if (verifyBudgets) {
            String allAccounts = func.getstr(R.string.all);
            update(TABLE_BUDGETS, FIELD_ACCOUNT, func.getstr(R.string.account_all), FIELD_ACCOUNT + "=?", new String[]{allAccounts});
            update(TABLE_BUDGETS, FIELD_CATEGORY, func.getstr(R.string.category_all), FIELD_CATEGORY + "=?", new String[]{allAccounts});
            mShared.edit().putBoolean("verify_budgets", false).apply();
        }
    }

    /**
     * Uses the shared icon factory on ActivityMain; when that field is null the
     * NullPointerException is caught and a factory is built from context.
     */
    private int getAccountResource(String icon) {
        int resource;
        try {
            resource = ActivityMain.iconFactory.getAccountResource(icon);
        } catch (NullPointerException e) {
            IconFactory iconFactory = new IconFactory(context);
            resource = iconFactory.getAccountResource(icon);
        }

        return resource;
    }

    /**
     * Same fallback as getAccountResource, but for category icon keys.
     */
    private int getCategoryResource(String icon) {
        int resource;
        try {
            resource = ActivityMain.iconFactory.getCategoryResource(icon);
        } catch (NullPointerException e) {
            IconFactory iconFactory = new IconFactory(context);
            resource = iconFactory.getCategoryResource(icon);
        }

        return resource;
    }

}
