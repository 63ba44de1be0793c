package mic.app.gastosdiarios_clasico.activities;

import android.support.v4.app.Fragment;

import mic.app.gastosdiarios_clasico.R;
import mic.app.gastosdiarios_clasico.fragments.FragmentCurrencyFormat;

/**
 * Shows FragmentCurrencyFormat below the app's toolbar. Opened from the settings' currency format option.
 */
public class ActivityCurrencyFormat extends ActivityFragmentHost {

    @Override
    protected int getTitleId() {
        return R.string.dialog_currency_format;
    }

    @Override
    protected Fragment newFragment() {
        // Called on every onCreate, so after a rotation the host shows a new instance.
        return new FragmentCurrencyFormat();
    }
}
