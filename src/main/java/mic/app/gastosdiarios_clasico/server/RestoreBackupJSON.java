/*
 * Restores the app's SQLite data from a JSON backup on a background thread while a progress dialog
 * shows the percentage done. The JSON holds a "content" array of objects, each with a "table" name
 * and its "records", and getRecords picks one table's records by name. runRestore sizes the
 * progress bar, resets the database and sets the currency, then builds id-to-name lists for
 * accounts, categories and extras, because the later restore steps turn the backup's numeric ids
 * into the names the tables store. Each restore step inserts rows through insertInto, which skips
 * a row when a match already exists. Any error clears the shared success flag that showResult uses
 * to pick the final dialog.
 */
package mic.app.gastosdiarios_clasico.server;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.files.Database;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The task keeps views, dialogs and Context-built helpers in fields, and this annotation stops
 * lint from flagging that.
 */
@SuppressLint("StaticFieldLeak")
public class RestoreBackupJSON extends AsyncTask<String, Integer, Boolean> {

    /**
     * Tag shared by the error logs and by the SQL statements that insertInto logs.
     */
    private static final String TAG = "SERVER_RESPONSE";

    private JSONObject jsonResponse;
    /**
     * Each list is sorted by id after its create*List step and maps backup ids to names, so rows
     * that refer to an account or category can store its name. Extras entries also carry an
     * account name.
     */
    private List<Value> listAccounts = new ArrayList<>(), listCategories = new ArrayList<>(), listExtras = new ArrayList<>();

    private ProgressBar progressBar;
    private TextView textProgress;
    private Dialog dlg, dlgParent;
    /**
     * dlg is the progress dialog and dlgParent an optional caller dialog; dialog is the helper
     * that builds dialogs and returns their views by id.
     */
    private CustomDialog dialog;

    private Database database;
    private SQLiteDatabase db;
    private Function func;

    /**
     * maxLines is the progress total from getTotalLines; currentLine is the running count that
     * every loop publishes, shared across all steps; idExtra is the lowest extra id, the boundary
     * between plain ids and extra ids.
     */
    private int maxLines, currentLine, idExtra;
    /**
     * Reserved ids that getAccountName and getCategoryName turn into localized strings instead of
     * list lookups; they are checked before the idExtra boundary.
     */
    private static final int ID_TRANSFER = 10000, ID_ACCOUNT_ALL = 10001, ID_CATEGORY_ALL = 10002;
    /**
     * Starts true and only logMessage clears it, so one error anywhere marks the whole restore as
     * failed; message keeps only the latest error text.
     */
    private boolean success = true;
    private String message = "";

    @Override
    protected Boolean doInBackground(String... params) {
        // Runs on the worker thread; all of the restore work happens inside runRestore.
        return runRestore(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateProgress(values);
    }

    /**
     * Creates the helpers and builds the progress dialog; the JSON is kept as given and read only
     * later, in the background.
     */
    public RestoreBackupJSON(Context context, Activity activity, JSONObject jsonFile) {
        jsonResponse = jsonFile;

        func = new Function(context);
        dialog = new CustomDialog(context, activity);
        database = new Database(context);
        db = database.getSQLiteDatabase();

        dlg = dialog.buildDialog(R.layout.dialog_progress_line, true);
        // Not cancelable, so the progress dialog stays up until showResult dismisses it.
        dlg.setCancelable(false);

        progressBar = dialog.setProgress(R.id.progressBar, R.drawable.progressbar_blue);

        textProgress = dialog.setTextDialog(R.id.textProgress);
        dialog.setTextDialog(R.id.textMessage1);
        dialog.setTextDialog(R.id.textMessage2);
    }

    /**
     * Optional dialog that showResult dismisses together with the progress dialog when the restore
     * ends.
     */
    public void setDialogProgress(Dialog dialog) {
        dlgParent = dialog;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setMax(maxLines);
        textProgress.setText("0%");
    }

    protected void updateProgress(Integer... values) {
        super.onProgressUpdate(values);
        // The arithmetic is int before widening, e.g. value 37 with maxLines 120 gives 3700 / 120
        // = 30.
        double percentage = values[0] * 100 / maxLines;
        textProgress.setText(func.roundDouble(percentage) + " %");
        progressBar.setProgress(values[0]);
    }

    protected Boolean runRestore(String... params) {

        // currentLine must start at zero because every loop below publishes it and then increments
        // it, so the first record publishes 0.
        currentLine = 0;
        // Counts the records in the backup tables so the bar's maximum follows the number of steps
        // the loops publish.
        maxLines = getTotalLines();
        progressBar.setMax(maxLines);

        database.reset(false);
        database.resetTable("table_preferences");
        // The currency comes from the first backup_currencies record, or USD if none can be read.
        database.setISOCode(getIsoCode());

        // The lookup lists must exist before the restore steps, which call getAccountName and
        // getCategoryName; createExtraList also sets idExtra.
        createAccountList();
        createCategoryList();
        createExtraList();

        // Steps run in sequence on the one shared db, each with its own transaction, so a failure
        // in one table leaves the tables already restored in place and the later steps still run.
        restoreAccounts();
        restoreAutomatics();
        restoreBudgets();
        restoreCardviews();
        restoreCategories();
        restoreMovements();
        restorePreferences();

        return success;
    }

    protected void showResult(Boolean result) {
        // A cancelled task leaves the dialogs as they are.
        if(!isCancelled()) {
            dlg.dismiss();
            if(dlgParent != null) {
                dlgParent.dismiss();
            }
            if(result) {
                dialogMessage();
            } else {
                // Shows the last error recorded by logMessage.
                dialog.createDialog(R.string.message_attention_04, message, R.layout.dialog_attention);
            }
        }
    }

    private void restoreAccounts() {
        // A JSONException on any record skips setTransactionSuccessful, so endTransaction rolls
        // back the rows inserted so far by this method.
        try {
            JSONArray records = getRecords("backup_accounts");
            db.beginTransaction();
            for(int i = 0; i < records.length(); i++) {
                JSONObject object = records.getJSONObject(i);
                List<String> column = new ArrayList<>(Arrays.asList(
                        "account",
                        "detail",
                        "initial_balance",
                        "sign",
                        "iso_code",
                        "rate",
                        "icon",
                        "income",
                        "expense",
                        "balance",
                        "negative_max",
                        "positive_max",
                        "value_type",
                        "include_total",
                        "selected"
                ));
                // The name is also the duplicate key, so a later backup record with the same name
                // is skipped by insertInto.
                String name = object.getString("name");
                // Must match column entry by entry, because insertInto pairs the two lists by
                // index; note that icon_name fills icon and final_balance fills balance.
                List<String> values = new ArrayList<>(Arrays.asList(
                        name,
                        object.getString("detail"),
                        getNumeric(object.getString("initial_balance")),
                        object.getString("sign"),
                        object.getString("iso_code"),
                        object.getString("rate"),
                        object.getString("icon_name"),
                        getNumeric(object.getString("income")),
                        getNumeric(object.getString("expense")),
                        getNumeric(object.getString("final_balance")),
                        getNumeric(object.getString("negative_max")),
                        getNumeric(object.getString("positive_max")),
                        object.getString("value_type"),
                        object.getString("include_total"),
                        object.getString("selected")
                ));
                insertInto("table_accounts", "account='" + escape(name) + "'", column, values);
                publishProgress(currentLine++);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            logMessage("Error getting records from table accounts: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same rollback rule as restoreAccounts: a JSONException drops all rows this method inserted.
     */
    private void restoreAutomatics() {
        try {
            JSONArray records = getRecords("backup_automatics");
            db.beginTransaction();
            int order = 1;
            for(int i = 0; i < records.length(); i++) {
                JSONObject object = records.getJSONObject(i);
                List<String> column = new ArrayList<>(Arrays.asList(
                        "title",
                        "period",
                        "repeat",
                        "each",
                        "enabled",
                        "account",
                        "category",
                        "amount",
                        "sign",
                        "detail",
                        "code",
                        "initial_date",
                        "next_date",
                        "counter",
                        "selected"
                ));
                String period = object.getString("period");
                // Account and category ids become names through the lookups; an id found nowhere
                // gives an empty string, which is then stored.
                String acoount = getAccountName(object.getInt("id_account"));
                String category = getCategoryName(object.getInt("id_category"));
                String amount = getNumeric(object.getString("amount"));
                // Titles are generated, not read: record N of this table becomes the operations
                // title plus N, e.g. the third record becomes "<title> 3"; selected is forced to
                // "0".
                List<String> values = new ArrayList<>(Arrays.asList(
                        func.getstr(R.string.operations_title) + " " + (order++),
                        period,
                        object.getString("repeat_number"),
                        object.getString("each_number"),
                        object.getString("enabled"),
                        acoount,
                        category,
                        amount,
                        object.getString("sign"),
                        object.getString("detail"),
                        object.getString("operation_code"),
                        getDate(object.getString("initial_date")),
                        getDate(object.getString("next_date")),
                        object.getString("counter"),
                        "0"
                ));
                // Automatics sharing period, account, category and amount count as duplicates, so
                // only the first of them is inserted.
                insertInto("table_automatics",
                        "period='" + escape(period) + "'" +
                        " AND account='" + escape(acoount) + "'" +
                        " AND category='" + escape(category) + "'" +
                        " AND amount='" + escape(amount) + "'", column, values);
                publishProgress(currentLine++);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            logMessage("Error getting records from table automatics: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    private void restoreBudgets() {
        try {
            JSONArray records = getRecords("backup_budgets");
            db.beginTransaction();
            for(int i = 0; i < records.length(); i++) {
                JSONObject object = records.getJSONObject(i);
                List<String> column = new ArrayList<>(Arrays.asList(
                        "account",
                        "category",
                        "period",
                        "amount",
                        "budget",
                        "initial_date",
                        "final_date",
                        "show",
                        "number",
                        "selected"
                ));
                String period = object.getString("period");
                String account = getAccountName(object.getInt("id_account"));
                String category = getCategoryName(object.getInt("id_category"));
                String amount = getNumeric(object.getString("amount"));
                String budget = getNumeric(object.getString("budget"));
                // show is forced to "1", and number and selected to "0", instead of being taken
                // from the backup.
                List<String> values = new ArrayList<>(Arrays.asList(
                        account,
                        category,
                        period,
                        amount,
                        budget,
                        getDate(object.getString("initial_date")),
                        getDate(object.getString("final_date")),
                        "1",
                        "0",
                        "0"
                ));
                // A budget counts as a duplicate only when all five of these columns match an
                // existing row.
                insertInto("table_budgets",
                        "period='" + escape(period) + "'" +
                        " AND account='" + escape(account) + "'" +
                        " AND category='" + escape(category) + "'" +
                        " AND amount='" + escape(amount) + "'" +
                        " AND budget='" + escape(budget) + "'", column, values);
                publishProgress(currentLine++);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            logMessage("Error getting records from table budgets: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    private void restoreCardviews() {
        try {
            JSONArray records = getRecords("backup_cardviews");
            db.beginTransaction();
            for(int i = 0; i < records.length(); i++) {
                JSONObject object = records.getJSONObject(i);
                List<String> column = new ArrayList<>(Arrays.asList(
                        "id_card",
                        "name",
                        "period",
                        "sign",
                        "show",
                        "number"
                ));
                // id_card is the duplicate key; the show column comes from the backup's show_card
                // field.
                String id = object.getString("id_card");
                List<String> values = new ArrayList<>(Arrays.asList(
                        id,
                        object.getString("name"),
                        object.getString("period"),
                        object.getString("sign"),
                        object.getString("show_card"),
                        object.getString("number")
                ));
                insertInto("table_cardviews", "id_card='" + escape(id) + "'", column, values);
                publishProgress(currentLine++);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            logMessage("Error getting records from table cardviews: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    private void restoreCategories() {
        try {
            JSONArray records = getRecords("backup_categories");
            db.beginTransaction();
            for(int i = 0; i < records.length(); i++) {
                JSONObject object = records.getJSONObject(i);
                List<String> column = new ArrayList<>(Arrays.asList(
                        "account",
                        "category",
                        "icon",
                        "sign",
                        "number",
                        "selected"
                ));
                String account = getAccountName(object.getInt("id_account"));
                String category = object.getString("name");
                // number and selected are forced to "0".
                List<String> values = new ArrayList<>(Arrays.asList(
                        account,
                        category,
                        object.getString("icon_name"),
                        object.getString("sign"),
                        "0",
                        "0"
                ));
                // Duplicates are matched on the account and category pair, so the same category
                // name under two accounts gives two rows.
                insertInto("table_categories", "account='" + escape(account) + "'" +
                                " AND category='" + escape(category) + "'", column, values);
                publishProgress(currentLine++);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            logMessage("Error getting records from table categories: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    private void restoreMovements() {
        try {
            JSONArray records = getRecords("backup_movements");
            db.beginTransaction();
            for(int i = 0; i < records.length(); i++) {
                JSONObject object = records.getJSONObject(i);
                List<String> column = new ArrayList<>(Arrays.asList(
                        "account",
                        "category",
                        "amount",
                        "sign",
                        "detail",
                        "date",
                        "time",
                        "picture",
                        "code",
                        "confirmed",
                        "transfer",
                        "iso_code",
                        "date_idx",
                        "day",
                        "week",
                        "fortnight",
                        "month",
                        "year",
                        "selected"
                ));
                String account = getAccountName(object.getInt("id_account"));
                // date_idx together with the account identifies a movement, and a second record
                // with the same pair is skipped.
                String index = object.getString("date_idx");
                // getDate and getTime convert the backup's date and time formats; selected is
                // forced to "0".
                List<String> values = new ArrayList<>(Arrays.asList(
                        account,
                        getCategoryName(object.getInt("id_category")),
                        getNumeric(object.getString("amount")),
                        object.getString("sign"),
                        object.getString("detail"),
                        getDate(object.getString("date_record")),
                        getTime(object.getString("time_record")),
                        object.getString("picture"),
                        object.getString("operation_code"),
                        object.getString("confirmed"),
                        object.getString("transfer"),
                        object.getString("iso_code"),
                        index,
                        object.getString("day"),
                        object.getString("week"),
                        object.getString("fortnight"),
                        object.getString("month"),
                        object.getString("year"),
                        "0"
                ));
                insertInto("table_movements", "account='" + escape(account) + "'" +
                                                              " AND date_idx='" + escape(index) + "'", column, values);
                publishProgress(currentLine++);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            logMessage("Error getting records from table movements: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    private void restorePreferences() {

        try {
            JSONArray records = getRecords("backup_preferences");
            db.beginTransaction();
            for(int i = 0; i < records.length(); i++) {
                JSONObject object = records.getJSONObject(i);
                List<String> column = new ArrayList<>(Arrays.asList(
                        "key",
                        "value"
                ));
                // The backup's key_name fills the key column and is the duplicate key.
                String key = object.getString("key_name");
                List<String> values = new ArrayList<>(Arrays.asList(
                        key,
                        object.getString("value")
                ));
                insertInto("table_preferences", "key='" + escape(key) + "'", column, values);
                publishProgress(currentLine++);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            logMessage("Error getting records from table preferences: " + e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    private String getIsoCode() {

        try {
            JSONArray records = getRecords("backup_currencies");
            if(records != null) {
                // With no currency records getJSONObject(0) throws; the exception is logged, which
                // marks the restore as failed, and USD is returned.
                JSONObject object = records.getJSONObject(0);
                return object.getString("iso_code");
            }
        } catch (JSONException e) {
            logMessage("Error getting records from table accounts: " + e.getMessage());
        }

        return "USD";
    }

    /**
     * Scans content in order and returns the records of the first entry whose table equals
     * nodeName. A missing table gives an empty array without marking failure, while a malformed
     * content array or entry is logged and clears success. Callers can loop over the result
     * without null checks.
     */
    private JSONArray getRecords(String nodeName) {

        try {
            JSONArray jsonArray = jsonResponse.getJSONArray("content");
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("table");
                if(name.equals(nodeName)) {
                    return jsonObject.getJSONArray("records");
                }
            }
        } catch (JSONException e) {
            logMessage("Error getting records: " + e.getMessage());
        }

        return new JSONArray();
    }

    /**
     * Pairs each backup account id with its name and publishes one step per record, the first of
     * the two steps per account that getTotalLines counts.
     */
    private void createAccountList() {

        try {
            JSONArray records = getRecords("backup_accounts");
            for(int i = 0; i < records.length(); i++) {
                JSONObject object = records.getJSONObject(i);
                int id = object.getInt("id_account");
                String name = object.getString("name");
                listAccounts.add(new Value(id, name));
                publishProgress(currentLine++);
            }
            listAccounts = sortList(listAccounts);
        } catch (JSONException e) {
            logMessage("Error getting account list: " + e.getMessage());
        }
    }

    /**
     * Same as createAccountList for categories, keyed by id_category.
     */
    private void createCategoryList() {

        try {
            JSONArray records = getRecords("backup_categories");
            for(int i = 0; i < records.length(); i++) {
                JSONObject object = records.getJSONObject(i);
                int id = object.getInt("id_category");
                String name = object.getString("name");
                listCategories.add(new Value(id, name));
                publishProgress(currentLine++);
            }
            listCategories = sortList(listCategories);
        } catch (JSONException e) {
            logMessage("Error getting category list: " + e.getMessage());
        }
    }

    private void createExtraList() {

        try {
            JSONArray records = getRecords("backup_extras");
            for(int i = 0; i < records.length(); i++) {
                JSONObject object = records.getJSONObject(i);
                // Each extra carries its own category and account name, read later by
                // getExtraCategory and getExtraAccount.
                int id = object.getInt("id_extra");
                String category = object.getString("category");
                String account = object.getString("account");
                listExtras.add(new Value(id, category, account));
                publishProgress(currentLine++);
            }
            listExtras = sortList(listExtras);
            // After sorting, idExtra is the smallest extra id; ids below it are looked up in the
            // account or category lists and ids at or above it in the extras. With no extras
            // every lookup goes to the account or category lists.
            idExtra = listExtras.size() > 0 ? listExtras.get(0).getId() : Integer.MAX_VALUE;
        } catch (JSONException e) {
            // If this throws before idExtra is set, idExtra keeps its default 0, so every id
            // except the reserved ones is looked up among the extras.
            logMessage("Error getting extra list: " + e.getMessage());
        }
    }

    /**
     * Sorts in place by ascending id and returns the same list; comparing with > and < instead of
     * subtracting keeps large ids from overflowing.
     */
    private List<Value> sortList(List<Value> list) {

        Collections.sort(list, new Comparator<Value>() {
            @Override
            public int compare(Value value1, Value value2) {
                if(value1.getId() > value2.getId()) return 1;
                if(value1.getId() < value2.getId()) return -1;
                return 0;
            }
        });

        return list;
    }

    /**
     * Example: with extras ids 20 and 21, idExtra is 20; id 5 is searched among the accounts, and
     * id 21 returns that extra's account name. An id below the boundary that is not among the
     * accounts still falls through to the extras and, if missing there too, gives an empty string.
     */
    private String getAccountName(int id) {

        if(id == ID_ACCOUNT_ALL) {
            return func.getstr(R.string.account_all);
        } else if(id < idExtra) {
            for(Value value : listAccounts) {
                if(value.getId() == id) {
                    return value.getName();
                }
            }
        }

        return getExtraAccount(id);
    }

    /**
     * Same scheme as getAccountName, with ID_TRANSFER and ID_CATEGORY_ALL as the reserved ids; the
     * extras supply their category name.
     */
    private String getCategoryName(int id) {

        if(id == ID_TRANSFER) {
            return func.getstr(R.string.transfer);
        } else if(id == ID_CATEGORY_ALL) {
            return func.getstr(R.string.category_all);
        } else if(id < idExtra) {
            for(Value value : listCategories) {
                if(value.getId() == id) {
                    return value.getName();
                }
            }
        }

        return getExtraCategory(id);
    }

    private String getExtraAccount(int id) {

        for(Value value : listExtras) {
            if(value.getId() == id) {
                return value.getNameAccount();
            }
        }

        // Empty when no extra has this id, and that empty name is what the restore steps store.
        return "";
    }

    private String getExtraCategory(int id) {

        for(Value value : listExtras) {
            if(value.getId() == id) {
                return value.getName();
            }
        }

        return "";
    }

    /**
     * Amounts pass through Function.getFormattedValue before they are stored.
     */
    private String getNumeric(String value) {
        return func.getFormattedValue(value);
    }

    /**
     * Reads fixed positions of a year-month-day string with separators at index 4 and 7 and
     * rebuilds it as day/month/year. Year "0000" gives an empty string, and a string under ten
     * characters is replaced by func.getDate().
     */
    private String getDate(String date) {

        if(!date.isEmpty() && date.length() >= 10) {
            String year = date.substring(0, 4);
            String month = date.substring(5, 7);
            String day = date.substring(8, 10);
            return (!year.equals("0000")) ? day + "/" + month + "/" + year : "";
        }

        return func.getDate();
    }

    /**
     * Takes the hour from characters 0-1 and the minutes from 3-4, e.g. "14:05:00" passes 14 and 5
     * to func.getTime; strings under six characters use func.getTime() with no arguments.
     */
    private String getTime(String value) {

        if(!value.isEmpty() && value.length() >= 6) {
            int hour = func.strToInt(value.substring(0, 2));
            int minutes = func.strToInt(value.substring(3, 5));
            return func.getTime(hour, minutes);
        }

        return func.getTime();
    }

    /**
     * Every error path ends here: success stays false from then on and message is overwritten, so
     * showResult reports only the most recent error.
     */
    private void logMessage(String text) {
        success = false;
        message = text;
        Log.e(TAG, message);
    }

    /**
     * Builds the success dialog with one line of text, hides the second line, and the OK button
     * only dismisses it.
     */
    private void dialogMessage() {

        final Dialog dlgInfo = dialog.buildDialog(R.layout.dialog_information, false);
        dlgInfo.setCancelable(false);

        TextView textLine1 = dialog.setTextDialog(R.id.textLine1);
        TextView textLine2 = dialog.setTextDialog(R.id.textLine2);
        Button btnOK = dialog.setButtonDialog(R.id.buttonOk);

        textLine1.setText(R.string.message_information_02);
        textLine2.setVisibility(View.GONE);

        btnOK.setText(R.string.button_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgInfo.dismiss();
            }
        });
    }

    // Doubles single quotes so the value can sit inside an SQL string literal
    private String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds the INSERT from parallel column and value lists and runs it only if the where clause
     * finds no existing row, which is how every restore step avoids duplicates. Each value is
     * quoted and escaped, so all of them land as SQL string literals. A size mismatch inserts
     * nothing and records no error; an SQLiteException is logged and clears success, and the
     * caller's loop continues. Example: key and value for table_preferences give INSERT INTO
     * table_preferences (key,value) VALUES ('k','v');
     */
    private void insertInto(String table, String where, List<String> column, List<String> values) {

        String SQL1 = "INSERT INTO " + table + " (";

        if(column.size() == values.size()) {

            for(int i = 0; i < column.size(); i++) SQL1 += column.get(i) + ",";
            // Drops the comma after the last column name before opening the VALUES list.
            SQL1 = SQL1.substring(0, SQL1.length() - 1) + ") VALUES (";

            for(int i = 0; i < column.size(); i++) {
                // Values for a column named _id are left out of the VALUES list.
                if(!column.get(i).equals("_id")) {
                    SQL1 += "'" + escape(values.get(i)) + "',";
                }
            }

            if(notFound(table, where)) {
                // Cuts off the trailing comma and closes the statement.
                String SQL2 = SQL1.substring(0, SQL1.length() - 1) + ");";
                Log.i(TAG, SQL2);
                try {
                    db.execSQL(SQL2);
                } catch (SQLiteException e) {
                    logMessage(e.getMessage());
                }
            }
        }
    }

    /**
     * True when the query returns no rows, since moveToFirst is false on an empty cursor; the
     * cursor is closed before returning.
     */
    private boolean notFound(String tableName, String where) {

        String SQL = "SELECT * FROM " + tableName + " WHERE " + where;
        Cursor cursor  = db.rawQuery(SQL, null);

        boolean notFound = !cursor.moveToFirst();

        cursor.close();

        return notFound;
    }

    /**
     * Accounts and categories count twice because each record is walked once by its create*List
     * step and once by its restore step, and every walk publishes one step.
     */
    private int getTotalLines() {

        int totalLines = 0;

        totalLines += getRecords("backup_accounts").length() * 2;
        totalLines += getRecords("backup_automatics").length();
        totalLines += getRecords("backup_budgets").length();
        totalLines += getRecords("backup_cardviews").length();
        totalLines += getRecords("backup_categories").length() * 2;
        totalLines += getRecords("backup_currencies").length();
        totalLines += getRecords("backup_movements").length();
        totalLines += getRecords("backup_preferences").length();
        totalLines += getRecords("backup_extras").length();

        return totalLines;
    }
}
