/*
 * Restores the app database from a semicolon text backup in a background task, while a progress
 * dialog counts the lines read. The constructor opens the database, picks the backup folder on
 * external storage and builds the progress dialog, and execute is given the file name.
 * restoreFromFile counts the file's lines to size the progress bar, then reads it line by line. A
 * bracketed header names a table and its columns, the semicolon rows after it become inserts, and
 * "[end]" closes the section. On the UI thread, showResult shows either a success dialog, whose
 * button can finish the activity and close a parent dialog, or an error dialog with the caught
 * message.
 */
package mic.app.gastosdiarios_clasico.files;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.CustomDialog;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * This class restores a backup with the content of each table in semicolon-delimited format.
 */
@SuppressLint("StaticFieldLeak")
public class RestoreBackupString extends AsyncTask {

    private static final String TAG = "RESTORE_BACKUP";
    private Database database;
    /**
     * Raw handle taken from database; the transaction and every insert go through it, while the
     * table resets go through database itself.
     */
    private SQLiteDatabase db;
    private CustomDialog dialog;
    private Activity activity;
    private Function func;
    private TextView textProgress;
    private ProgressBar progressBar;
    private File path;
    private Dialog dlg;
    private Dialog dlgParent;
    private String fileName;
    /**
     * Line count of the backup file, set by restoreFromFile before reading; it is both the
     * progress bar's maximum and the divisor for the percentage.
     */
    private int maxLines = 0;
    private boolean killActivity;
    /**
     * Holds the message of the last caught IOException, which the error dialog shows when the
     * restore fails.
     */
    private String message = "";

    @Override
    protected Object doInBackground(Object[] params) {
        // params[0] must be the backup file name, relative to path.
        return restoreFromFile((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Boolean) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // The cast holds because publishProgress is handed an Integer[] directly, and that array
        // becomes the varargs array.
        updateProgress((Integer[]) values);
    }

    public RestoreBackupString(Context context, Activity activity, boolean isTempFile, boolean killActivity) {

        database = new Database(context);
        db = database.getSQLiteDatabase();
        dialog = new CustomDialog(context, activity);
        func = new Function(context);
        this.activity = activity;
        this.killActivity = killActivity;

        // Backups sit in a folder named by the app_folder string under external storage, and
        // temporary ones sit in its temp subfolder.
        String folder = "/" + func.getstr(R.string.app_folder);

        if (isTempFile) {
            folder = folder + "/temp";
        }

        path = new File(Environment.getExternalStorageDirectory(), folder);

        dlg = dialog.buildDialog(R.layout.dialog_progress_line, true);
        // The dialog cannot be cancelled, so it stays up until showResult dismisses it.
        dlg.setCancelable(false);

        progressBar = dialog.setProgress(R.id.progressBar, R.drawable.progressbar_blue);
        textProgress = dialog.setTextDialog(R.id.textProgress);
        dialog.setTextDialog(R.id.textMessage1);
        dialog.setTextDialog(R.id.textMessage2);
    }

    /**
     * Pass the parent dialog.
     */
    public void setDialogProgress(Dialog dialog) {
        // Optional; when set, it is dismissed together with the success dialog by its OK button.
        this.dlgParent = dialog;
    }

    @Override
    protected void onPreExecute() {

        // maxLines is still 0 at this point, because the file is counted only in restoreFromFile,
        // which then sets the real maximum.
        progressBar.setMax(maxLines);
        textProgress.setText("0%");
    }

    protected void updateProgress(Integer... values) {

        super.onProgressUpdate(values);

        double percentage = values[0] * 100 / maxLines;
        textProgress.setText(func.roundDouble(percentage) + " %");
        progressBar.setProgress(values[0]);
    }

    protected Boolean restoreFromFile(String... src) {

        boolean result = false;
        fileName = src[0];
        // The file is read once just to count its lines, so the loop below reads it a second time.
        maxLines = getTotalLines(path + "/" + fileName);

        progressBar.setMax(maxLines);

        try {

            File file = new File(path + "/" + fileName);
            FileInputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            String table = "";
            List<String> fields = new ArrayList<>();
            int count = 0;
            // start is true between a table header and its "[end]"; table and fields keep the
            // values of the last header seen.
            boolean start = false;

            try {
                // All inserts share one transaction. It is marked successful only after the whole
                // file is read. An IOException skips setTransactionSuccessful, so the transaction
                // is ended without it and rolled back.
                db.beginTransaction();

                // Every table is reset inside the transaction, once the file is open, so the data
                // stays if the restore does not complete.
                database.resetTable("table_accounts");
                database.resetTable("table_automatics");
                database.resetTable("table_budgets");
                database.resetTable("table_cardviews");
                database.resetTable("table_categories");
                database.resetTable("table_currencies");
                database.resetTable("table_movements");
                database.resetTable("table_preferences");
                database.resetTable("table_records");

                while ((line = reader.readLine()) != null) {

                    // Empty lines insert nothing but still count toward progress.
                    if (!line.isEmpty()) {

                        if (line.equals("[end]")) {
                            // "[end]" closes the section, and any rows after it are ignored until
                            // the next header.
                            start = false;
                        } else if (line.substring(0, 1).equals("[") && line.contains("=")) { // table name and its fields

                            // Only bracketed lines containing '=' reach here; others are ignored.
                            // The closing ']' is dropped by stopping one character before the end.
                            int pos = line.indexOf("=");
                            // For the header "[table_accounts=_id;name;balance]", pos is 15, table
                            // becomes "table_accounts" and str becomes "_id;name;balance".
                            table = line.substring(1, pos);
                            String str = line.substring(pos + 1, line.length() - 1);

                            fields = new ArrayList<>(Arrays.asList(str.split(";")));

                            Log.i(TAG, "table: <" + table + ">");

                            start = true;
                        }

                        // A row is inserted only inside a section, and never for the header or
                        // "[end]" line itself, because both start with "[".
                        if (start && !line.equals("[end]") && !line.substring(0, 1).equals("[")) { // ommit if is "[".

                            // The limit of -1 keeps trailing empty strings, so a row whose last
                            // fields are empty still has one value per field.
                            List<String> data = new ArrayList<>(Arrays.asList(line.split(";", -1)));
                            insertInto(table, fields, data);
                        }
                    }

                    // Progress is published for every line, empty or not, with values running from
                    // 0 up to maxLines - 1.
                    publishProgress(new Integer[]{count});
                    count++;
                }

                db.setTransactionSuccessful();
                db.endTransaction();
                result = true;

            } catch (IOException e) {
                db.endTransaction();
                Log.e(TAG, "readStream(): " + e.getMessage());
                message = e.getMessage();
            } finally {
                try {
                    // If closing fails, result is set to false even though the transaction has
                    // already been committed by then.
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "readStream(): " + e.getMessage());
                    message = e.getMessage();
                    result = false;
                }
            }

        } catch (IOException e) {

            // Reached when the file cannot be opened; no transaction has begun at that point, so
            // no table has been reset.
            Log.e(TAG, "readFile(): " + e.getMessage());
            message = e.getMessage();
            result = false;
        }

        return result;
    }

    protected void showResult(Boolean result) {

        // Nothing is shown if the task was cancelled.
        if (!isCancelled()) {

            dlg.dismiss();

            if (result) {
                dialogMessage();
            } else {
                dialog.createDialog(R.string.message_attention_04, message, R.layout.dialog_attention);
            }
        }
    }

    /**
     * Builds a parameterized INSERT for one row, leaving out any _id column and its value; fields
     * [_id, name, amount] with data [5, Food, 12] give INSERT INTO "t" ("name","amount") VALUES
     * (?,?), bound to Food and 12.
     */
    private void insertInto(String table, List<String> fields, List<String> data) {

        String query = "INSERT INTO " + quoteIdentifier(table) + " (";

        // A row whose value count differs from the header's field count is dropped without a log
        // entry.
        if (fields.size() == data.size()) {

            List<String> values = new ArrayList<>();

            for (int x = 0; x < fields.size(); x++) {

                if (!fields.get(x).equals("_id")) {
                    query += quoteIdentifier(fields.get(x)) + ",";
                }
            }

            // Drops the trailing comma left by the loop before closing the column list.
            query = query.substring(0, query.length() - 1) + ") VALUES (";

            for (int x = 0; x < fields.size(); x++) {

                if (!fields.get(x).equals("_id")) {
                    query += "?,";
                    values.add(data.get(x));
                }
            }

            query = query.substring(0, query.length() - 1) + ")";

            try {

                // A failing row is logged and skipped, and the transaction in restoreFromFile
                // carries on with the next line.
                db.execSQL(query, values.toArray());

            } catch (SQLiteException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Wraps a name in double quotes and doubles any quote inside it, as SQL requires for
     * identifiers, so a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Counts lines with readLine; on an IOException it returns the count so far, which is 0 when
     * the file cannot be opened.
     */
    private int getTotalLines(String filePath) {

        int lines = 0;
        File file = new File(filePath);

        try {

            FileReader fis = new FileReader(file);
            LineNumberReader lnr = new LineNumberReader(fis);

            while (lnr.readLine() != null) {
                lines++;
            }

            lnr.close();
            fis.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return lines;
    }

    /**
     * Success dialog that names the restored file; its OK button closes it, finishes the activity
     * when killActivity is set, and dismisses any parent dialog.
     */
    private void dialogMessage() {

        Dialog result = dialog.buildDialog(R.layout.dialog_information, false);
        result.setCancelable(false);

        TextView line1 = dialog.setTextDialog(R.id.textLine1);
        TextView line2 = dialog.setTextDialog(R.id.textLine2);
        Button ok = dialog.setButtonDialog(R.id.buttonOk);

        line1.setText(R.string.message_information_02);
        line2.setText(fileName);
        ok.setText(R.string.button_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                result.dismiss();

                if (killActivity) {
                    activity.finish();
                }

                if (dlgParent != null) {
                    dlgParent.dismiss();
                }
            }
        });
    }
}
