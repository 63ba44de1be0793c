/*
 * Stand-in for the Android support library's android.support.v4.app.Fragment (the library is not
 * served). A plain class, not android.app.Fragment, whose getFragmentManager() is final and gives
 * the framework type. The FragmentManager of the hosting FragmentActivity attaches it and calls the
 * callbacks below; results of startActivityForResult and requestPermissions come back to it through
 * that FragmentActivity. Only the members the app calls are here.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    /*
     * The child fragment manager, under the name the minified library gives it: the app's
     * fragments clear it by reflection in onDetach. As in the library, it is only made by
     * getChildFragmentManager(), which the app never calls, so here it stays null.
     */
    FragmentManager D;

    // Set by the FragmentManager.
    FragmentActivity host;
    FragmentManager manager;
    int state = FragmentManager.INITIALIZING;
    int containerId;
    String tag;
    ViewGroup container;
    View view;
    boolean added;
    boolean detached;
    boolean removing;

    public Fragment() {
    }

    /**
     * Unlike the library, this does not go on to onAttach(Activity), and no call to super is
     * checked.
     */
    public void onAttach(Context context) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public final FragmentActivity getActivity() {
        return host;
    }

    public final FragmentManager getFragmentManager() {
        return manager;
    }

    public View getView() {
        return view;
    }

    public final boolean isAdded() {
        return host != null && added;
    }

    public final boolean isDetached() {
        return detached;
    }

    public final boolean isRemoving() {
        return removing;
    }

    public final Resources getResources() {
        return attachedHost().getResources();
    }

    public void startActivity(Intent intent) {
        attachedHost().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        attachedHost().startActivityFromFragment(this, intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        attachedHost().requestPermissionsFromFragment(this, permissions, requestCode);
    }

    private FragmentActivity attachedHost() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return host;
    }
}
