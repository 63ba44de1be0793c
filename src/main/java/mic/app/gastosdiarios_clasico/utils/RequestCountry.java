/*
 * Looks up the device's country and city on a background thread and saves them in the app's shared
 * preferences on the main thread. doInBackground fetches the JSON through getContent, checks its
 * status and fills the three fields. It returns true only when both country and code are
 * non-empty. onPostExecute reads those fields only after a true result, so the fields are the
 * hand-off between the two threads. getContent is package-visible and is also used by the
 * exchange-rate task.
 */
package mic.app.gastosdiarios_clasico.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Asks an IP-geolocation service for the user's country and city and keeps them in the
 * preferences (user_country, user_country_code, user_city). On failure nothing is written, so
 * the next start asks again.
 */
@SuppressLint("StaticFieldLeak")
public class RequestCountry extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "REQUEST_COUNTRY";
    /**
     * The query asks only for the keys that doInBackground reads.
     */
    private static final String URL_GEOLOCATION = "http://ip-api.com/json/?fields=status,message,country,countryCode,city";
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 10000;

    private Context context;
    private String country, countryCode, city;

    public RequestCountry(Context context) {
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            JSONObject json = new JSONObject(getContent(URL_GEOLOCATION));
            // optString gives "" for a missing status, so a reply without one counts as a failure
            // too.
            if (!json.optString("status").equals("success")) {
                Log.i(TAG, "Lookup failed: " + json.optString("message"));
                return false;
            }
            // getString throws JSONException on a missing key, which the catch turns into false;
            // city uses optString, so a missing city is saved as "".
            country = json.getString("country");
            // Locale.ROOT keeps the upper-casing the same whatever the device language is.
            countryCode = json.getString("countryCode").toUpperCase(Locale.ROOT);
            city = json.optString("city");
            // A "success" reply with an empty country or code is still rejected, so a blank
            // country is never stored.
            return !country.isEmpty() && !countryCode.isEmpty();
        } catch (IOException | JSONException e) {
            Log.i(TAG, "Error: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            // All three keys go into one edit; apply writes it asynchronously.
            new Function(context).getSharedPreferences().edit()
                    .putString("user_country", country)
                    .putString("user_country_code", countryCode)
                    .putString("user_city", city)
                    .apply();
            Log.i(TAG, "country: " + country + " (" + countryCode + "), city: " + city);
        }
    }

    /**
     * Plain HTTP GET; returns the body of a 200 answer and throws for anything else.
     */
    static String getContent(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // getResponseCode sends the request, and any code other than 200 throws, so callers
            // handle network and HTTP failures through the same IOException.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + address);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine drops the line ends, so the body is joined without newlines, which does
                // not change the meaning of JSON.
                builder.append(line);
            }
            reader.close();
            return builder.toString();
        } finally {
            // Runs also when the status check throws, so the connection is released on every path.
            connection.disconnect();
        }
    }
}
