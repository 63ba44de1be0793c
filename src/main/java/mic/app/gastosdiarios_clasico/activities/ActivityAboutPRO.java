/*
 * Screen describing the PRO licence, styled through Theme and reported to SetAnalytics each time
 * it returns to the front. Its one action sends the user to the licence's store page: first
 * through the market: scheme, and when no app handles that, through the web store address. The
 * back key is routed by onKeyDown to onBackPressed(View), which closes the screen with the
 * right-slide transition.
 */
package mic.app.gastosdiarios_clasico.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.google.SetAnalytics;
import mic.app.gastosdiarios_clasico.utils.Function;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Tells what the PRO licence brings. Its button only opens the licence's page in the store.
 */
public class ActivityAboutPRO extends Activity {

    private Function func;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_pro);
        func = new Function(this);

        // Theme looks views up under the content view, so it is built after setContentView; each
        // set* call styles the view with that id.
        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle).setText(R.string.title_about_pro);
        theme.setTextView(R.id.text1);
        theme.setTextView(R.id.text2);

        theme.setButton(R.id.buttonGetPro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market: URI needs an installed store app; without one startActivity throws
                // ActivityNotFoundException, and the web address with the same package path is
                // opened instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://" + func.getPackageLicense())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/" + func.getPackageLicense())));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, passing the class's simple name
        // "ActivityAboutPRO" as the screen name.
        new SetAnalytics(this, this, getClass().getSimpleName());
    }

    public void onBackPressed(View view) {
        // Ends the screen as the normal back does, then swaps the exit animation for the
        // right-slide pair.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        // Returns false for every key, back included, so the event is never marked consumed here.
        return false;
    }
}
