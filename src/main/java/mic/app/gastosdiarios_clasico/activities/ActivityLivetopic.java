/*
 * Shows a Livetopic promotion page whose texts and images switch to a Spanish variant when the
 * stored country code is "ES". Creating the activity records a page view on Firebase. The button
 * opens the link stored in preferences. After that link opens, the user and the click are also
 * recorded, but only when city and country code are known and the user is not marked as already
 * counted. Preferences supply the city, country code, counted flag and link.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.google.DatabaseFirebase;
import mic.app.gastosdiarios_clasico.utils.Function;

/**
 * Activity that shows a Livetopic page with a button opening its link.
 *
 * Add values on Firebase to statistic users who has interacted with Livetopic.
 */
public class ActivityLivetopic extends Activity {

    private static final String TAG = "LIVETOPIC_ACTIVITY";
    private SharedPreferences preferences;
    private String city;
    private String countryCode;
    private DatabaseFirebase dbf;
    /**
     * Read once in onCreate from "already_counted"; saveOnFirebase uses it to skip recording a
     * second time.
     */
    private boolean isAlreadyCounted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livetopic);

        // initialize objects
        preferences = new Function(this).getSharedPreferences();
        // Empty-string defaults mean missing keys give a non-null value, so the later equals and
        // isEmpty calls cannot throw.
        city = preferences.getString("user_city", "");
        countryCode = preferences.getString("user_country_code", "");
        isAlreadyCounted = preferences.getBoolean("already_counted", false);
        dbf = new DatabaseFirebase(this);

        // update the Livetopic view statistics on Firebase
        dbf.updateLivetopicView();

        // find views
        TextView textMessage1 = (TextView) findViewById(R.id.textMessage1);
        TextView textMessage2 = (TextView) findViewById(R.id.textMessage2);
        ImageView imageBackground = (ImageView) findViewById(R.id.imageBackground);
        ImageView imageLogo = (ImageView) findViewById(R.id.imageLogo);
        ImageView imageBack = (ImageView) findViewById(R.id.imageBack);
        Button buttonGo = (Button) findViewById(R.id.buttonGo);

        // The match is exact and case-sensitive. Any other code keeps the texts, images and button
        // style defined in the layout.
        if(countryCode.equals("ES")) {
            textMessage1.setText(R.string.livetopic_es_01);
            textMessage2.setText(R.string.livetopic_es_02);
            imageBackground.setImageResource(R.drawable.livetopic_background_es);
            imageLogo.setImageResource(R.drawable.livetopic_logo_es);
            buttonGo.setBackgroundResource(R.drawable.button_dark_blue);
        }

        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed(view);
            }
        });

        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLink();
            }
        });
    }

    private void openLink() {
        try {
            String url = preferences.getString("link_livetopic", "");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // saveOnFirebase runs only after startActivity returns normally. When no app can open
            // the link, the ActivityNotFoundException branch shows a toast and nothing is
            // recorded.
            startActivity(intent);
            saveOnFirebase();
        } catch (ActivityNotFoundException anf) {
            Toast.makeText(this, R.string.message_attention_35, Toast.LENGTH_LONG).show();
            Log.i(TAG, "Error: " + anf.getMessage());
        }
    }

    private void saveOnFirebase() {
        if (!isAlreadyCounted) {
            // A missing city or country code skips both Firebase writes without any log entry,
            // unlike the already-counted case.
            if (!city.isEmpty() && !countryCode.isEmpty()) {
                // save the user and the button click on Firebase for statistics
                dbf.saveLivetopicUser();
                dbf.updateLivetopicButtonClick();
            }
        } else {
            Log.i(TAG, "Not updated because was already counted!");
        }
    }

    /**
     * Closes the page with the slide-out animation; the back image and the hardware back key both
     * use it.
     */
    public void onBackPressed(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            final View view = getWindow().getDecorView().findViewById(android.R.id.content);
            onBackPressed(view);
        }
        // Returns false for every key, including back after the animated close has run.
        return false;
    }
}
