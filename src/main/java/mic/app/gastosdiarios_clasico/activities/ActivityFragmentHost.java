package mic.app.gastosdiarios_clasico.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.utils.Theme;

/**
 * Shows one fragment below the app's toolbar (title and back image). The screens opened from
 * the settings (currency format, database, contact, help) extend it.
 */
public abstract class ActivityFragmentHost extends FragmentActivity {

    /**
     * A string resource id; the toolbar title's setText takes it.
     */
    protected abstract int getTitleId();

    /**
     * Called once per onCreate; it must return a new instance each time.
     */
    protected abstract Fragment newFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        Theme theme = new Theme(this, getWindow().getDecorView().findViewById(android.R.id.content));
        theme.setLayoutMain(R.id.layoutMain);
        theme.setToolbarImage(R.id.imageTitle);
        theme.setToolbarTitle(R.id.textTitle).setText(getTitleId());

        // The fragment is always put into frameContainer, so its onCreateView gets a container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameContainer, newFragment())
                .commitAllowingStateLoss();
    }

    /**
     * The view is not used; back slides the screen out to the right.
     */
    public void onBackPressed(View view) {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back always goes through onBackPressed(View) for the animation; false is returned
            // for every key.
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }
        return false;
    }
}
