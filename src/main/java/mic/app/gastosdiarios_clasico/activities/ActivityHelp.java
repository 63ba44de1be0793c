package mic.app.gastosdiarios_clasico.activities;

import android.support.v4.app.Fragment;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentHelp;

/**
 * Shows FragmentHelp below the app's toolbar. Opened from the settings' help option (not on tablet landscape, where a dialog shows it).
 */
public class ActivityHelp extends ActivityFragmentHost {

    @Override
    protected int getTitleId() {
        // Passed to setText on the toolbar title, so it must be a string resource id.
        return R.string.title_help;
    }

    @Override
    protected Fragment newFragment() {
        return new FragmentHelp();
    }
}
