/*
 * Stand-in for the Android support library's android.support.v4.app.FragmentActivity (the library
 * is not served). A framework Activity with getSupportFragmentManager(): it passes each step of its
 * lifecycle on to its fragments (created, started, resumed after onResume, paused, stopped,
 * destroyed), and it sends the results of startActivityForResult and requestPermissions made by a
 * fragment back to that fragment. As in the library, such a request carries the fragment's index
 * in the upper 16 bits of the request code, so a subclass that overrides onActivityResult or
 * onRequestPermissionsResult must hand unknown codes to super.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

public class FragmentActivity extends Activity {
    private static final String TAG = "FragmentActivity";

    private final FragmentManager fragments = new FragmentManager(this);
    // Fragments waiting for a result, by request index.
    private final SparseArray<Fragment> requests = new SparseArray<>();
    private int nextRequestIndex;

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.dispatchState(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatchState(FragmentManager.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.dispatchState(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.dispatchState(FragmentManager.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.dispatchState(FragmentManager.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatchState(FragmentManager.INITIALIZING);
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
        } else {
            startActivityForResult(intent, fragmentRequestCode(fragment, requestCode));
        }
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        requestPermissions(permissions, fragmentRequestCode(fragment, requestCode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode >> 16) == 0) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        Fragment fragment = takeRequester(requestCode);
        if (fragment != null) {
            fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ((requestCode >> 16) == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        Fragment fragment = takeRequester(requestCode);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
        }
    }

    private int fragmentRequestCode(Fragment fragment, int requestCode) {
        int index = nextRequestIndex;
        nextRequestIndex = (nextRequestIndex + 1) % 0x7ffe;
        requests.put(index, fragment);
        // A request code wider than 16 bits is cut to its low 16 bits here, while the library
        // throws IllegalArgumentException.
        return ((index + 1) << 16) + (requestCode & 0xffff);
    }

    // The fragment that made the request, if it is still attached to this activity.
    private Fragment takeRequester(int requestCode) {
        int index = (requestCode >> 16) - 1;
        Fragment fragment = requests.get(index);
        requests.remove(index);
        if (fragment == null || fragment.host != this) {
            Log.w(TAG, "Result for a fragment that is no longer attached: " + requestCode);
            return null;
        }
        return fragment;
    }
}
