/*
 * Stand-in for the Android support library's android.support.v4.app.FragmentManager (the library is
 * not served). It keeps the fragments of one FragmentActivity. As in the library, committed
 * transactions run later on the main looper (or at the host's next lifecycle step, whichever
 * comes first), and each fragment follows its host's state: onAttach(Context), then onCreateView with the real
 * container and its view put into that container once the host has started, then onStart and
 * onResume; going down, its view leaves the container, then onDestroy and onDetach. A detached
 * fragment only loses its view. Custom animations are view animations (R.anim). No back stack,
 * no saved state, no child fragments.
 */
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

public class FragmentManager {
    private static final String TAG = "FragmentManager";

    // States of the host and of each fragment, in the library's order.
    static final int INITIALIZING = 0;      // not attached
    static final int CREATED = 1;           // onAttach done, no view
    static final int ACTIVITY_CREATED = 2;  // view in its container
    static final int STARTED = 3;
    static final int RESUMED = 4;

    private final FragmentActivity host;
    // Fragments added or detached, in the order they were added.
    private final ArrayList<Fragment> fragments = new ArrayList<>();
    private final ArrayList<FragmentTransaction> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable execPending = new Runnable() {
        @Override
        public void run() {
            execPendingActions();
        }
    };
    private int state = INITIALIZING;
    private boolean destroyed;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag != null) {
            for (int i = fragments.size() - 1; i >= 0; i--) {
                if (tag.equals(fragments.get(i).tag)) {
                    return fragments.get(i);
                }
            }
        }
        return null;
    }

    void enqueue(FragmentTransaction transaction) {
        // As commitAllowingStateLoss in the library: once the host is destroyed it is dropped.
        if (destroyed) {
            Log.i(TAG, "Transaction dropped: the activity is destroyed");
            return;
        }
        pending.add(transaction);
        handler.removeCallbacks(execPending);
        handler.post(execPending);
    }

    void execPendingActions() {
        handler.removeCallbacks(execPending);
        while (!pending.isEmpty()) {
            pending.remove(0).run();
        }
    }

    // Called by the host at each step of its own lifecycle.
    void dispatchState(int newState) {
        if (newState == INITIALIZING) {
            execPendingActions();
            destroyed = true;
        }
        state = newState;
        for (Fragment fragment : new ArrayList<>(fragments)) {
            moveToState(fragment, fragment.detached ? Math.min(state, CREATED) : state, 0);
        }
        execPendingActions();
    }

    void addFragment(Fragment fragment, int containerId, String tag, int enterAnim) {
        fragment.containerId = containerId;
        if (tag != null) {
            fragment.tag = tag;
        }
        fragment.manager = this;
        fragment.added = true;
        fragment.removing = false;
        fragment.detached = false;
        fragments.add(fragment);
        moveToState(fragment, state, enterAnim);
    }

    void removeFragment(Fragment fragment, int exitAnim) {
        if (fragments.remove(fragment)) {
            fragment.added = false;
            fragment.removing = true;
            moveToState(fragment, INITIALIZING, exitAnim);
        }
    }

    void replaceFragment(Fragment fragment, int containerId, String tag, int enterAnim, int exitAnim) {
        for (Fragment old : new ArrayList<>(fragments)) {
            if (old != fragment && old.added && old.containerId == containerId) {
                removeFragment(old, exitAnim);
            }
        }
        if (!fragments.contains(fragment)) {
            addFragment(fragment, containerId, tag, enterAnim);
        }
    }

    void showFragment(Fragment fragment, int enterAnim) {
        if (fragment.view != null && fragment.view.getVisibility() != View.VISIBLE) {
            fragment.view.setVisibility(View.VISIBLE);
            animate(fragment.view, enterAnim, null);
        }
    }

    void detachFragment(Fragment fragment, int exitAnim) {
        if (!fragment.detached && fragments.contains(fragment)) {
            fragment.detached = true;
            fragment.added = false;
            moveToState(fragment, Math.min(state, CREATED), exitAnim);
        }
    }

    void attachFragment(Fragment fragment, int enterAnim) {
        if (fragment.detached && fragments.contains(fragment)) {
            fragment.detached = false;
            fragment.added = true;
            moveToState(fragment, state, enterAnim);
        }
    }

    private void moveToState(Fragment f, int newState, int anim) {
        if (f.state < newState) {
            if (f.state < CREATED) {
                f.host = host;
                f.manager = this;
                // Unlike the library, no onCreate, onViewCreated or onActivityCreated follows, so
                // a fragment gets only onAttach and then onCreateView.
                f.onAttach(host);
                f.state = CREATED;
            }
            if (f.state < ACTIVITY_CREATED && newState >= ACTIVITY_CREATED) {
                createView(f, anim);
                f.state = ACTIVITY_CREATED;
            }
            if (f.state < STARTED && newState >= STARTED) {
                f.onStart();
                f.state = STARTED;
            }
            if (f.state < RESUMED && newState >= RESUMED) {
                f.onResume();
                f.state = RESUMED;
            }
        } else if (f.state > newState) {
            // The app's fragments override neither onPause nor onStop, so pausing and stopping
            // only lower the state.
            if (f.state > ACTIVITY_CREATED) {
                f.state = Math.max(newState, ACTIVITY_CREATED);
            }
            if (f.state > CREATED && newState <= CREATED) {
                // No onDestroyView is called before the view leaves, unlike the library.
                destroyView(f, anim);
                f.state = CREATED;
            }
            if (f.state > INITIALIZING && newState <= INITIALIZING) {
                f.onDestroy();
                f.onDetach();
                f.state = INITIALIZING;
                f.host = null;
                f.manager = null;
                f.removing = false;
            }
        }
    }

    private void createView(Fragment f, int enterAnim) {
        ViewGroup container = (ViewGroup) host.findViewById(f.containerId);
        if (container == null) {
            throw new IllegalArgumentException("No view found for id 0x"
                    + Integer.toHexString(f.containerId) + " for fragment " + f);
        }
        f.container = container;
        f.view = f.onCreateView(host.getLayoutInflater(), container, null);
        if (f.view != null) {
            container.addView(f.view);
            animate(f.view, enterAnim, null);
        }
    }

    private void destroyView(Fragment f, int exitAnim) {
        if (f.view != null) {
            animate(f.view, exitAnim, f.container);
            f.container.removeView(f.view);
        }
        f.container = null;
        f.view = null;
    }

    /*
     * Plays a view animation on a fragment's view. A view leaving its container is still drawn
     * there while it animates, as in the library; when the animation's time is over the view is
     * let go (here by the clock, not by the last frame drawn).
     */
    private void animate(final View view, int anim, final ViewGroup leavingFrom) {
        if (anim == 0) {
            return;
        }
        Animation animation = AnimationUtils.loadAnimation(host, anim);
        if (leavingFrom != null) {
            leavingFrom.startViewTransition(view);
        }
        view.startAnimation(animation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.clearAnimation();
                if (leavingFrom != null) {
                    leavingFrom.endViewTransition(view);
                }
            }
        }, animation.computeDurationHint());
    }
}
