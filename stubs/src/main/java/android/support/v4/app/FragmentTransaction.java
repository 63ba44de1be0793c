/*
 * Stand-in for the Android support library's android.support.v4.app.FragmentTransaction (the
 * library is not served). It records the operations in order, each with the custom animations set
 * before it, and commitAllowingStateLoss() hands them to the FragmentManager, which runs them later
 * on the main looper as the library does. Only the members the app calls are here.
 */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    private static final int OP_ADD = 1;
    private static final int OP_REPLACE = 2;
    private static final int OP_REMOVE = 3;
    private static final int OP_SHOW = 4;
    private static final int OP_DETACH = 5;
    private static final int OP_ATTACH = 6;

    private static class Op {
        int cmd;
        Fragment fragment;
        int containerId;
        String tag;
        int enterAnim;
        int exitAnim;
    }

    private final FragmentManager manager;
    private final ArrayList<Op> ops = new ArrayList<>();
    private int enterAnim;
    private int exitAnim;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return addOp(OP_ADD, fragment, containerViewId, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return addOp(OP_REPLACE, fragment, containerViewId, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        return addOp(OP_REPLACE, fragment, containerViewId, tag);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return addOp(OP_REMOVE, fragment, 0, null);
    }

    public FragmentTransaction show(Fragment fragment) {
        return addOp(OP_SHOW, fragment, 0, null);
    }

    public FragmentTransaction detach(Fragment fragment) {
        return addOp(OP_DETACH, fragment, 0, null);
    }

    public FragmentTransaction attach(Fragment fragment) {
        return addOp(OP_ATTACH, fragment, 0, null);
    }

    // R.anim ids (view animations) for the operations added after this call.
    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        enterAnim = enter;
        exitAnim = exit;
        return this;
    }

    // Returns -1, as the library does for a transaction not put on the back stack.
    public int commitAllowingStateLoss() {
        // The library throws IllegalStateException on a second commit; here the transaction can be
        // committed again and its ops run once more.
        manager.enqueue(this);
        return -1;
    }

    private FragmentTransaction addOp(int cmd, Fragment fragment, int containerId, String tag) {
        Op op = new Op();
        op.cmd = cmd;
        op.fragment = fragment;
        op.containerId = containerId;
        op.tag = tag;
        op.enterAnim = enterAnim;
        op.exitAnim = exitAnim;
        ops.add(op);
        return this;
    }

    void run() {
        for (Op op : ops) {
            switch (op.cmd) {
                case OP_ADD:
                    manager.addFragment(op.fragment, op.containerId, op.tag, op.enterAnim);
                    break;
                case OP_REPLACE:
                    manager.replaceFragment(op.fragment, op.containerId, op.tag, op.enterAnim, op.exitAnim);
                    break;
                case OP_REMOVE:
                    manager.removeFragment(op.fragment, op.exitAnim);
                    break;
                case OP_SHOW:
                    manager.showFragment(op.fragment, op.enterAnim);
                    break;
                case OP_DETACH:
                    manager.detachFragment(op.fragment, op.exitAnim);
                    break;
                case OP_ATTACH:
                    manager.attachFragment(op.fragment, op.enterAnim);
                    break;
            }
        }
    }
}
