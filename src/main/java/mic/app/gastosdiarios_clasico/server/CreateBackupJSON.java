/*
 * Reads eight local database tables through Database cursors and turns them into a JSONArray of
 * table objects, each shaped as {"table": name, "records": [...]}, with every record tagged by the
 * given backup id and values stored as strings. The constructor does all the work: it caches
 * account and category ids by name, then builds nine table objects in a fixed order. Rows that
 * name an account or category are given ids by getAccountId and getCategoryId, which mint new ids
 * into listExtras for names that match no cached row. Because those lookups fill listExtras, the
 * extras table must be built after all the others.
 */
package mic.app.gastosdiarios_clasico.server;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateBackupJSON {

    /**
     * Fixed ids written in place of a looked-up id: ID_ACCOUNT_ALL for the all-accounts label,
     * ID_CATEGORY_ALL for the all-categories label and ID_TRANSFER for any transfer movement.
     */
    private static final String ID_ACCOUNT_ALL = "10001";
    private static final String ID_CATEGORY_ALL = "10002";
    private static final String ID_TRANSFER = "10000";
    private static final String TAG = "SERVER_RESPONSE";

    /**
     * Last id handed out for a name that matches no account or category row; getAccountId and
     * getCategoryId increment it before each use.
     */
    private int idExtra;
    private Database database;
    private Function func;
    private JSONArray jsonDatabase;
    /**
     * listAccounts holds (id, account) pairs and listCategories holds (id, category, account)
     * triples, both read once; listExtras grows as unmatched names are resolved.
     */
    private List<Value> listAccounts, listCategories, listExtras;

    public CreateBackupJSON(Context context, String idBackup) {
        jsonDatabase = new JSONArray();
        listAccounts = new ArrayList<>();
        listCategories = new ArrayList<>();
        listExtras = new ArrayList<>();
        database = new Database(context);
        func = new Function(context);
        // Starts at the sum of both tables' last ids plus one, so the first extra id is that sum
        // plus two; e.g. last ids 12 and 30 give idExtra 43 and a first extra id of 44.
        idExtra = database.getLastId("table_accounts") + database.getLastId("table_categories") + 1;

        // The lookup lists must be filled before any table builder runs, since getAccountId and
        // getCategoryId search them; without them every name would become an extra.
        createAccountList();
        createCategoryList();

        jsonDatabase.put(createAccountsJSON(idBackup));
        jsonDatabase.put(createAutomaticsJSON(idBackup));
        jsonDatabase.put(createBudgetsJSON(idBackup));
        jsonDatabase.put(createCardviewsJSON(idBackup));
        jsonDatabase.put(createCategoriesJSON(idBackup));
        jsonDatabase.put(createCurrenciesJSON(idBackup));
        jsonDatabase.put(createMovementsJSON(idBackup));
        jsonDatabase.put(createPreferencesJSON(idBackup));
        // Built last because the builders above add to listExtras while resolving names; run
        // earlier, it would leave out those entries.
        jsonDatabase.put(createExtrasJSON(idBackup));
    }

    /**
     * The same array instance is returned on every call, so a caller's changes to it show in later
     * calls.
     */
    public JSONArray getJsonDatabase() {
        return jsonDatabase;
    }

    /**
     * Writes one record per account row, renaming _id to id_account, account to name, balance to
     * final_balance and icon to icon_name, and deriving two limit flags.
     */
    private JSONObject createAccountsJSON(String idBackup) {
        Log.i(TAG, "createAccountsJSON()");
        final String sql = "SELECT * FROM table_accounts";
        Cursor cursor = database.getCursor(sql);
        JSONArray records = new JSONArray();
        if (cursor.moveToFirst()) {
            double posMax, negMax;
            JSONObject record;
            do {
                // Limits are read as doubles first to derive the flags below; e.g. positive_max
                // 250.0 gives positive_limit "1", while 0 or a negative value gives "0".
                posMax = cursor.getDouble(cursor.getColumnIndex("positive_max"));
                negMax = cursor.getDouble(cursor.getColumnIndex("negative_max"));
                record = new JSONObject();
                insert("id_backup", idBackup, record);
                put("id_account", "_id", record, cursor);
                put("name", "account", record, cursor);
                put("detail", record, cursor);
                put("sign", record, cursor);
                putNumeric("income", "income", record, cursor);
                putNumeric("expense", "expense", record, cursor);
                putNumeric("initial_balance", "initial_balance", record, cursor);
                putNumeric("final_balance", "balance", record, cursor);
                put("month", record, cursor);
                put("year", record, cursor);
                insert("positive_limit", posMax > 0 ? "1" : "0", record);
                insert("negative_limit", negMax > 0 ? "1" : "0", record);
                putNumeric("positive_max", "positive_max", record, cursor);
                putNumeric("negative_max", "negative_max", record, cursor);
                put("iso_code", record, cursor);
                put("selected", record, cursor);
                put("value_type", record, cursor);
                put("include_total", record, cursor);
                putNumeric("rate", "rate", record, cursor);
                put("icon_name", "icon", record, cursor);
                records.put(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return createTable("backup_accounts", records);
    }

    /**
     * Each automatic operation names its account and category as text; both are replaced by ids,
     * and the row's own _id becomes id_operation.
     */
    private JSONObject createAutomaticsJSON(String idBackup) {
        Log.i(TAG, "createAutomaticsJSON()");
        final String sql = "SELECT * FROM table_automatics";
        Cursor cursor = database.getCursor(sql);
        JSONArray records = new JSONArray();
        if (cursor.moveToFirst()) {
            String account, category;
            JSONObject record;
            do {
                record = new JSONObject();
                account = database.getString(cursor, "account");
                category = database.getString(cursor, "category");
                insert("id_backup", idBackup, record);
                insert("id_account", getAccountId(account), record);
                // Passes false for isTransfer, so an automatic never gets ID_TRANSFER and its
                // category name is always looked up.
                insert("id_category", getCategoryId(account, category, false), record);
                put("id_operation", "_id", record, cursor);
                put("period", record, cursor);
                put("repeat_number", "repeat", record, cursor);
                put("each_number", "each", record, cursor);
                put("enabled", record, cursor);
                putNumeric("amount", "amount", record, cursor);
                put("sign", record, cursor);
                put("detail", record, cursor);
                putDate("initial_date", "initial_date", record, cursor);
                putDate("next_date", "next_date", record, cursor);
                put("operation_code", "code", record, cursor);
                put("counter", record, cursor);
                records.put(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return createTable("backup_automatics", records);
    }

    /**
     * Budgets resolve account and category names the same way as automatics, so a budget on the
     * all-accounts or all-categories label gets the matching fixed id.
     */
    private JSONObject createBudgetsJSON(String idBackup) {
        Log.i(TAG, "createBudgetsJSON()");
        final String sql = "SELECT * FROM table_budgets";
        Cursor cursor = database.getCursor(sql);
        JSONArray records = new JSONArray();
        if (cursor.moveToFirst()) {
            String account, category;
            JSONObject record;
            do {
                record = new JSONObject();
                account = database.getString(cursor, "account");
                category = database.getString(cursor, "category");
                insert("id_backup", idBackup, record);
                insert("id_account", getAccountId(account), record);
                insert("id_category", getCategoryId(account, category, false), record);
                put("period", record, cursor);
                putNumeric("amount", "amount", record, cursor);
                putNumeric("budget", "budget", record, cursor);
                putDate("initial_date", "initial_date", record, cursor);
                putDate("final_date", "final_date", record, cursor);
                put("number", record, cursor);
                records.put(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return createTable("backup_budgets", records);
    }

    /**
     * Copies card rows almost verbatim; only show is renamed to show_card, and no name lookup is
     * done.
     */
    private JSONObject createCardviewsJSON(String idBackup) {
        Log.i(TAG, "createCardviewsJSON()");
        final String sql = "SELECT * FROM table_cardviews";
        Cursor cursor = database.getCursor(sql);
        JSONArray records = new JSONArray();
        if (cursor.moveToFirst()) {
            JSONObject record;
            do {
                record = new JSONObject();
                insert("id_backup", idBackup, record);
                put("id_card", record, cursor);
                put("name", record, cursor);
                put("period", record, cursor);
                put("sign", record, cursor);
                put("show_card", "show", record, cursor);
                put("number", record, cursor);
                records.put(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return createTable("backup_cardviews", records);
    }

    /**
     * Keeps the category's own _id as id_category instead of looking it up, while its account name
     * still goes through getAccountId, so an account name with no account row adds an extra here
     * too.
     */
    private JSONObject createCategoriesJSON(String idBackup) {
        Log.i(TAG, "createCategoriesJSON()");
        final String sql = "SELECT * FROM table_categories";
        Cursor cursor = database.getCursor(sql);
        JSONArray records = new JSONArray();
        if (cursor.moveToFirst()) {
            JSONObject record;
            String account, id;
            do {
                record = new JSONObject();
                account = database.getString(cursor, "account");
                id = database.getString(cursor, "_id");
                insert("id_backup", idBackup, record);
                insert("id_account", getAccountId(account), record);
                insert("id_category", id, record);
                put("name", "category", record, cursor);
                put("sign", record, cursor);
                put("icon_name", "icon", record, cursor);
                put("number", record, cursor);
                records.put(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return createTable("backup_categories", records);
    }

    private JSONObject createCurrenciesJSON(String idBackup) {
        Log.i(TAG, "createCurrenciesJSON()");
        // Only currencies flagged selected='1' are exported; unselected rows are left out of the
        // backup.
        final String sql = "SELECT * FROM table_currencies WHERE selected='1'";
        Cursor cursor = database.getCursor(sql);
        JSONArray records = new JSONArray();
        if (cursor.moveToFirst()) {
            JSONObject record;
            do {
                record = new JSONObject();
                insert("id_backup", idBackup, record);
                put("iso_code", record, cursor);
                put("symbol", record, cursor);
                put("icon_name", "icon", record, cursor);
                put("selected", record, cursor);
                records.put(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return createTable("backup_currencies", records);
    }

    /**
     * The only builder that reads the transfer flag; a transfer gets ID_TRANSFER as its category
     * id whatever its category name, with no lookup and no new extra.
     */
    private JSONObject createMovementsJSON(String idBackup) {
        Log.i(TAG, "createMovementsJSON()");
        final String sql = "SELECT * FROM table_movements";
        Cursor cursor = database.getCursor(sql);
        JSONArray records = new JSONArray();
        if (cursor.moveToFirst()) {
            String account, category;
            JSONObject record;
            boolean isTransfer;
            do {
                record = new JSONObject();
                account = database.getString(cursor, "account");
                category = database.getString(cursor, "category");
                isTransfer = database.getBoolean(cursor, "transfer");
                insert("id_backup", idBackup, record);
                insert("id_account", getAccountId(account), record);
                insert("id_category", getCategoryId(account, category, isTransfer), record);
                putNumeric("amount", "amount", record, cursor);
                put("sign", record, cursor);
                put("detail", record, cursor);
                // Date and time go through putDate and putTime, which rewrite the stored text as
                // year-MM-dd and HH:mm:00.
                putDate("date_record", "date", record, cursor);
                putTime("time_record", "time", record, cursor);
                put("confirmed", record, cursor);
                put("transfer", record, cursor);
                put("date_idx", record, cursor);
                put("day", record, cursor);
                put("week", record, cursor);
                put("fortnight", record, cursor);
                put("month", record, cursor);
                put("year", record, cursor);
                put("operation_code", "code", record, cursor);
                put("picture", record, cursor);
                put("iso_code", record, cursor);
                records.put(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return createTable("backup_movements", records);
    }

    /**
     * Key/value pairs copied as text, with key renamed to key_name.
     */
    private JSONObject createPreferencesJSON(String idBackup) {
        Log.i(TAG, "createPreferencesJSON()");
        final String sql = "SELECT * FROM table_preferences";
        Cursor cursor = database.getCursor(sql);
        JSONArray records = new JSONArray();
        if (cursor.moveToFirst()) {
            JSONObject record;
            do {
                record = new JSONObject();
                insert("id_backup", idBackup, record);
                put("key_name", "key", record, cursor);
                put("value", record, cursor);
                records.put(record);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return createTable("backup_preferences", records);
    }

    /**
     * Emits one record per id minted by getAccountId or getCategoryId, pairing it with the account
     * and category names it stood for; extras minted for an account alone carry an empty category.
     */
    private JSONObject createExtrasJSON(String idBackup) {
        Log.i(TAG, "createExtrasJSON()");
        JSONArray records = new JSONArray();
        JSONObject record;
        for (Value value : listExtras) {
            record = new JSONObject();
            insert("id_backup", idBackup, record);
            insert("id_extra", String.valueOf(value.getId()), record);
            insert("account", value.getNameAccount(), record);
            insert("category", value.getName(), record);
            records.put(record);
        }
        return createTable("backup_extras", records);
    }

    /*
     *
     * Aux methods
     *
     */

    private void createAccountList() {
        // Caches each account's id and name so getAccountId can resolve names without another
        // query.
        final String sql = "SELECT * FROM table_accounts";
        Cursor cursor = database.getCursor(sql);
        if (cursor.moveToFirst()) {
            int id;
            String account;
            do {
                id = database.getInteger(cursor, "_id");
                account = database.getString(cursor, "account");
                listAccounts.add(new Value(id, account));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void createCategoryList() {
        // ORDER BY account only sets list order; getCategoryId matches on both names and returns
        // the first hit.
        final String sql = "SELECT * FROM table_categories ORDER BY account";
        Cursor cursor = database.getCursor(sql);
        if (cursor.moveToFirst()) {
            int id;
            String category, account;
            do {
                id = database.getInteger(cursor, "_id");
                category = database.getString(cursor, "category");
                account = database.getString(cursor, "account");
                listCategories.add(new Value(id, category, account));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Returns the position of the first extra whose account name matches, ignoring its category,
     * or -1 if none does.
     */
    private int getIndexExtra(String nameAccount) {
        for (int i=0; i<listExtras.size(); i++) {
            if (listExtras.get(i).getNameAccount().equals(nameAccount)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the position of the first extra matching both category and account names, or -1;
     * reusing a found extra keeps one id per name pair.
     */
    private int getIndexExtra(String nameCategory, String nameAccount) {
        Value value;
        for (int i=0; i<listExtras.size(); i++) {
            value = listExtras.get(i);
            if (value.getName().equals(nameCategory) && value.getNameAccount().equals(nameAccount)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resolves an account name in three steps: the all-accounts label maps to ID_ACCOUNT_ALL, a
     * cached account gives its _id, and any other name gets an extra id, new or reused. E.g. with
     * idExtra 43, an unknown name becomes "44" the first time and "44" again on later calls.
     */
    private String getAccountId(String name) {
        String id;
        // name must not be null, since equals is called on it; the comparison is against the text
        // func.getstr returns for that string resource.
        if (name.equals(func.getstr(R.string.account_all))) {
            return ID_ACCOUNT_ALL;
        }
        // Record exists
        for (Value value : listAccounts) {
            if (value.getName().equals(name)) {
                return String.valueOf(value.getId());
            }
        }
        // Create new extra id
        int i = getIndexExtra(name);
        // -1 means no extra yet, so a new id is minted and stored with an empty category name.
        if (i == -1) {
            idExtra++;
            listExtras.add(new Value(idExtra, "", name));
            id = String.valueOf(idExtra);
        } else {
            id = String.valueOf(listExtras.get(i).getId());
        }
        return id;
    }

    /**
     * Checks in order: a transfer gets ID_TRANSFER, the all-categories label gets ID_CATEGORY_ALL,
     * a cached category under the same account gives its _id, and anything else gets an extra id
     * keyed by the (category, account) pair. The same category name under two accounts thus
     * resolves to two different ids.
     */
    private String getCategoryId(String nameAccount, String nameCategory, boolean isTransfer) {
        String id;
        if (isTransfer) {
            return ID_TRANSFER;
        }
        // nameCategory must not be null unless isTransfer is true, because the transfer check
        // returns before equals is called.
        if (nameCategory.equals(func.getstr(R.string.category_all))) {
            return ID_CATEGORY_ALL;
        }
        // Record exists
        for (Value value : listCategories) {
            if (value.getNameAccount().equals(nameAccount) && value.getName().equals(nameCategory)) {
                return String.valueOf(value.getId());
            }
        }
        // Create new extra id
        int i = getIndexExtra(nameCategory, nameAccount);
        if (i == -1) {
            idExtra++;
            listExtras.add(new Value(idExtra, nameCategory, nameAccount));
            id = String.valueOf(idExtra);
        } else {
            id = String.valueOf(listExtras.get(i).getId());
        }
        return id;
    }

    /**
     * Wraps records as {"table": name, "records": [...]}; a JSONException is only logged, so the
     * caller gets a possibly partial object rather than an exception.
     */
    private JSONObject createTable(String tableName, JSONArray records) {
        JSONObject json = new JSONObject();
        try {
            json.put("table", tableName);
            json.put("records", records);
        } catch (JSONException e) {
            String err = "Failed to create json table: " + e.getMessage();
            Log.e(TAG, err);
        }
        return json;
    }

    /**
     * Stores the value as given, without the quote replacement that put applies; on a
     * JSONException the key is logged and left out.
     */
    private void insert(String column, String value, JSONObject record) {
        try {
            record.put(column, value);
        } catch (JSONException e) {
            String err = "Failed to insert: " + value + " in key: " + column
                    + "\n" + e.getMessage();
            Log.e(TAG, err);
        }
    }

    /**
     * Copies a column under the same key; single quotes become '*' (e.g. don't becomes don*t), and
     * an empty month, year or counter becomes "0".
     */
    private void put(String key, JSONObject record, Cursor cursor) {
        try {
            String value = database.getString(cursor, key);
            if (value.contains("'")) {
                value = value.replaceAll("'", "*");
            }
            if ((key.equals("month") || key.equals("year") || key.equals("counter")) && value.isEmpty()) {
                value = "0";
            }
            record.put(key, value);
        } catch (JSONException e) {
            String err = "Failed to put: " + key + "\n" + e.getMessage();
            Log.e(TAG, err);
        }
    }

    /**
     * Reads tableKey and writes jsonKey, with the same quote replacement but no empty-to-"0" rule.
     */
    private void put(String jsonKey, String tableKey, JSONObject record, Cursor cursor) {
        try {
            String value = database.getString(cursor, tableKey);
            if (value.contains("'")) {
                value = value.replaceAll("'", "*");
            }
            record.put(jsonKey, value);
        } catch (JSONException e) {
            String err = "Failed to put: " + tableKey + "\n" + e.getMessage();
            Log.e(TAG, err);
        }
    }

    /**
     * Writes a double as plain decimal text padded with zeros to six decimals; e.g. 12.5 gives
     * "12.5", and five zeros are added to make "12.500000". A fraction already six digits or
     * longer is kept as is, since 6-length is then zero or negative and the loop does not run.
     */
    private void putNumeric(String jsonKey, String tableKey, JSONObject record, Cursor cursor) {
        try {
            // toPlainString avoids exponent notation, but a large value such as 1.0E7 comes out as
            // "10000000" with no decimal point, so indexDecimals is -1 and no padding is added.
            String value = BigDecimal.valueOf(database.getDouble(cursor, tableKey)).toPlainString();
            int indexDecimals = value.indexOf(".");
            String decimals;
            int length;
            if (indexDecimals > -1) {
                decimals = value.substring(indexDecimals + 1, value.length());
                length = decimals.length();
                for (int i=0; i<6-length; i++) {
                    value = value.concat("0");
                }
            }
            record.put(jsonKey, value);
        } catch (JSONException e) {
            String err = "Failed to put: " + tableKey + "\n" + e.getMessage();
            Log.e(TAG, err);
        }
    }

    /**
     * Text of at least ten characters is split by func into day, month and year and rejoined as
     * year-MM-dd with two-digit month and day; shorter or empty text becomes "0000-00-00".
     */
    private void putDate(String jsonKey, String tableKey, JSONObject record, Cursor cursor) {
        try {
            String date = database.getString(cursor, tableKey);
            if (!date.isEmpty() && date.length() >= 10) {
                int day = func.getDayNumber(date);
                int month = func.getMonthNumber(date);
                date = String.valueOf(func.getYearNumber(date)) + "-" + func.doubleDigit(month) +
                        "-" +func.doubleDigit(day);
            }
            else {
                date = "0000-00-00";
            }
            record.put(jsonKey, date);
        } catch (JSONException e) {
            String err = "Failed to put: " + tableKey + "\n" + e.getMessage();
            Log.e(TAG, err);
        }
    }

    /**
     * The text is converted by func.time12to24 and then read by position, hour from characters 0-1
     * and minutes from 3-4, so the converted text must follow that layout or substring or parseInt
     * throws, which the JSONException catch does not cover; e.g. converted "09:30" becomes
     * "09:30:00", and empty text becomes "00:00:00".
     */
    private void putTime(String jsonKey, String tableKey, JSONObject record, Cursor cursor) {
        try {
            String time = database.getString(cursor, tableKey);
            if (!time.isEmpty()) {
                time = func.time12to24(time);
                int hour = Integer.parseInt(time.substring(0, 2));
                int minutes = Integer.parseInt(time.substring(3, 5));
                time = func.doubleDigit(hour) + ":" + func.doubleDigit(minutes) + ":00";
            }
            else {
                time = "00:00:00";
            }
            record.put(jsonKey, time);
        } catch (JSONException e) {
            String err = "Failed to put: " + tableKey + "\n" + e.getMessage();
            Log.e(TAG, err);
        }
    }

}
