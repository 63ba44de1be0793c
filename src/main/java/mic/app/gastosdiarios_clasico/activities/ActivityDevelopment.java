package mic.app.gastosdiarios_clasico.activities;

import android.support.v4.app.Fragment;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentDevelopment;

/**
 * Shows FragmentDevelopment below the app's toolbar. Opened from the settings' contact option (not on tablet landscape, where a dialog shows it).
 */
public class ActivityDevelopment extends ActivityFragmentHost {

    @Override
    protected int getTitleId() {
        return R.string.title_contact;
    }

    @Override
    protected Fragment newFragment() {
        // Hosts a new FragmentDevelopment with no arguments bundle, so it must build itself from
        // nothing.
        return new FragmentDevelopment();
    }
}
