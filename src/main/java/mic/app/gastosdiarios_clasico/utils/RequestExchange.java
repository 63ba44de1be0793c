/*
 * Fetches an exchange rate off the main thread and applies it on the main thread to whichever
 * targets the setters configured. Callers construct the task, call any of setImageLoading,
 * setEditText or setAccount, then execute it. onPostExecute null-checks each target, so unset ones
 * are skipped. func is read only in the EditText branch, and setEditText and setAccount both
 * assign it, so the later call decides which instance is used. doInBackground returns 1.0 for
 * equal codes, the parsed rate otherwise, and 0.0 on any error; onPostExecute treats 0.0 as no
 * rate.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

import mic.app.gastosdiarios_clasico.files.Database;

/**
 * Asks an exchange-rate service for the rate from one currency to another (units of "to" for one
 * unit of "from"), then fills the converter's target amount or stores the account's rate.
 * On failure only a log line is written.
 */
@SuppressLint("StaticFieldLeak")
public class RequestExchange extends AsyncTask<Void, Void, Double> {

    private static final String TAG = "REQUEST_EXCHANGE";
    // Daily rates against one base currency, keyed by lower-case ISO code
    private static final String URL_EXCHANGE = "http://www.floatrates.com/daily/%s.json";

    private String from, to;
    private Function func;
    private ImageView imageLoading;
    private Animation animation;
    private EditText editSource, editTarget;
    private Database database;
    private String account;

    public RequestExchange(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public void setImageLoading(ImageView imageLoading, Animation animation) {
        this.imageLoading = imageLoading;
        this.animation = animation;
    }

    public void setEditText(EditText editSource, EditText editTarget, Function func) {
        this.editSource = editSource;
        this.editTarget = editTarget;
        this.func = func;
    }

    public void setAccount(Database database, String account, Function func) {
        this.database = database;
        this.account = account;
        this.func = func;
    }

    @Override
    protected void onPreExecute() {
        if (imageLoading != null) imageLoading.startAnimation(animation);
    }

    @Override
    protected Double doInBackground(Void... params) {
        // Equal codes need no request, e.g. "usd" and "USD" give 1.0.
        if (from.equalsIgnoreCase(to)) return 1.0;
        try {
            String url = String.format(URL_EXCHANGE, from.toLowerCase(Locale.ROOT));
            JSONObject json = new JSONObject(RequestCountry.getContent(url));
            // A reply without the target's key throws JSONException, which ends as 0.0.
            return json.getJSONObject(to.toLowerCase(Locale.ROOT)).getDouble("rate");
        } catch (IOException | JSONException e) {
            Log.i(TAG, "Error getting rate " + from + "-" + to + ": " + e.getMessage());
            // 0.0 marks failure; onPostExecute skips any rate that is not positive.
            return 0.0;
        }
    }

    @Override
    protected void onPostExecute(Double rate) {
        // Cleared before the failure check, so the animation also stops when the lookup failed.
        if (imageLoading != null) imageLoading.clearAnimation();
        if (rate <= 0) return;
        Log.i(TAG, "rate " + from + "-" + to + ": " + rate);

        if (editTarget != null) {
            // Example: source text "20" with a rate of 0.9 gives 18.0, which roundDouble then
            // formats for the target field.
            double amount = func.strToDouble(editSource.getText().toString());
            editTarget.setText(func.roundDouble(amount * rate));
        }

        if (database != null) {
            ContentValues values = new ContentValues();
            values.put(Database.FIELD_RATE, rate);
            // Updates every accounts row whose account column equals the given name.
            database.getSQLiteDatabase().update(Database.TABLE_ACCOUNTS, values,
                    Database.FIELD_ACCOUNT + "=?", new String[]{account});
        }
    }
}
