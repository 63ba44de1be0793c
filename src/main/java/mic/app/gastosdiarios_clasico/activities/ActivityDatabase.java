package mic.app.gastosdiarios_clasico.activities;

import android.support.v4.app.Fragment;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentDatabase;

/**
 * Shows FragmentDatabase below the app's toolbar. Opened from the settings' database option.
 */
public class ActivityDatabase extends ActivityFragmentHost {

    @Override
    protected int getTitleId() {
        return R.string.dialog_database;
    }

    @Override
    protected Fragment newFragment() {
        // A fresh FragmentDatabase each time the host is created; no state is handed over.
        return new FragmentDatabase();
    }
}
