package mic.app.gastosdiarios_clasico;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import mic.app.gastosdiarios_clasico.files.Database;
import stubs.geo.GeoLookupServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android would: puts in what this machine stands in for, launches the
 * manifest's launcher through the package's launch intent and follows the activities it starts.
 */
public final class AppRun {

    /**
     * Kept for the whole JVM, so the stub server starts only once across tests.
     */
    private static int geoPort;

    private AppRun() {
    }

    /** What the device and the remote side hold before the app starts. */
    public static void prepare() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Gives the device one Google account, so code that reads the device's accounts finds one.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        if (geoPort == 0) {
            geoPort = GeoLookupServer.start();
        }
        // Plain-HTTP requests then go to the local stub as their proxy instead of the network;
        // both request URLs in the app are http.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(geoPort));
    }

    /** Starts the launcher activity and follows what it starts; returns the last activity. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the activity the intent names and those it starts in turn; returns the last activity. */
    public static Activity follow(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = null;
        while (intent != null) {
            // Only an intent naming a component can be built as an activity here; the others are
            // printed and skipped.
            if (intent.getComponent() != null) {
                activity = start(intent);
            } else {
                System.out.println("Not followed (no activity of the app): " + intent);
            }
            // Takes the starts queued while the last activity ran; the loop ends when none are
            // left.
            intent = shadowOf(app).getNextStartedActivity();
        }
        return activity;
    }

    /** Builds, starts and resumes the activity an intent names, then lets its work finish. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        // The app's AsyncTasks run their background part at once on the calling thread, so that
        // settle() never returns before a task has started (Robolectric resets this after a test).
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() creates, starts, resumes and shows the activity.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Lets work begun in onCreate and onResume finish before the caller looks at the
            // screen.
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper and waits for background tasks until both are quiet. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Ends after 3 quiet checks in a row, or after 400 rounds; busy rounds sleep 20 ms, so the
        // wait is capped near 400 × 20 ms = 8 s.
        for (int quiet = 0, i = 0; quiet < 3 && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Tasks sent to the pool directly still count as busy, as do messages left on the main
            // looper.
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
                    || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Moves the looper's clock 500 ms on, so messages posted with a shorter delay run too.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Builds and shows the next activity the app has started (the oldest start not yet taken). */
    public static Activity startNext() {
        // Expects a started activity to be waiting; with none, start gets null and fails.
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Presses Back on the activity, then lets its work finish. */
    public static void back(Activity activity) {
        activity.onBackPressed();
        settle();
    }

    /** Clicks the view as its listeners see a click, then lets the app's work finish. */
    public static void click(View view) {
        view.performClick();
        settle();
    }

    /** A finger's tap: down and up on the view, so a view that is not clickable ignores it. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at (1, 1) inside the view, 50 ms apart, well under the long-press timeout.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /** Taps the view that many times. */
    public static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            tap(view);
        }
    }

    /** Clicks the list's row at the position (the row on screen, when it is shown), then settles. */
    public static void clickItem(ListView list, int position) {
        // getChildAt counts on-screen rows only, so the first visible position is subtracted; a
        // row off screen comes back null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            // Off screen, the adapter builds a fresh row so the click still has a view to pass.
            row = list.getAdapter().getView(position, null, list);
        }
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        settle();
    }

    /** Clicks the first row of the list that shows the text; fails when none does. */
    public static void clickItem(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built fresh by the adapter, so rows off screen are matched too.
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                clickItem(list, i);
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** Clicks the view, then the row at the position in the list dialog it opens; returns the dialog shown then. */
    public static Dialog choose(View view, int position) {
        click(view);
        clickItem(dialogList(), position);
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view, then the row that shows the text in the list dialog it opens; returns the dialog shown then. */
    public static Dialog choose(View view, String text) {
        click(view);
        clickItem(dialogList(), text);
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the list's row, then the action at the position in the menu dialog it opens; returns the dialog shown then. */
    public static Dialog menu(ListView list, int position, int action) {
        clickItem(list, position);
        clickItem(dialogList(), action);
        return ShadowDialog.getLatestDialog();
    }

    /** The list of the latest dialog: a list dialog's, or the backup dialog's. */
    private static ListView dialogList() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The backup dialog's list has its own id and is checked first; other list dialogs use
        // listView.
        ListView list = dialog.findViewById(R.id.listBackups);
        return list != null ? list : (ListView) dialog.findViewById(R.id.listView);
    }

    /** The position of the list's row whose cursor holds the value in the column; fails when none does. */
    public static int position(ListView list, String column, String value) {
        for (int i = 0; i < list.getCount(); i++) {
            Cursor row = (Cursor) list.getAdapter().getItem(i);
            if (value.equals(row.getString(row.getColumnIndex(column)))) {
                return i;
            }
        }
        throw new AssertionError(value + " is not listed");
    }

    /** On the app's calendar dialog, which opens on this month: pages to the day's month, taps the day, OK. */
    public static void pickDate(Dialog calendar, Calendar day) {
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0; e.g. a day in month 2 of next year, seen from month 4 now,
        // gives 12 + 2 − 4 = 10 pages to the right.
        int months = (day.get(Calendar.YEAR) - now.get(Calendar.YEAR)) * 12 + day.get(Calendar.MONTH) - now.get(Calendar.MONTH);
        for (; months < 0; months++) {
            calendar.findViewById(R.id.buttonLeft).performClick();
        }
        for (; months > 0; months--) {
            calendar.findViewById(R.id.buttonRight).performClick();
        }
        // Takes the first visible view that shows the day number.
        View cell = find(calendar.getWindow().getDecorView(), String.valueOf(day.get(Calendar.DATE)));
        if (cell == null) {
            throw new AssertionError("no cell for " + day.getTime());
        }
        cell.performClick();
        click(calendar.findViewById(R.id.buttonOk));
    }

    /** Home › Add expense: the amount, the first category, Save; then back home. */
    public static void addExpense(Activity home, String amount) {
        click(home.findViewById(R.id.buttonAddExpenses));
        ((EditText) home.findViewById(R.id.editAmount)).setText(amount);
        // The first category, so the helper needs no category name.
        choose(home.findViewById(R.id.spinnerCategory), 0);
        click(home.findViewById(R.id.buttonSave));
        // Returns to home, so the next call starts from the home screen.
        back(home);
    }

    /** The date as the app writes it. */
    public static String date(Calendar day) {
        // Locale.US keeps ASCII digits whatever the default locale is.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(day.getTime());
    }

    /** The first view of the tree, looking only into visible views, that shows the text; null if none. */
    public static View find(View view, String text) {
        // A hidden or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts a user sees on the activity's screen, in order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a user sees on the dialog, in order. */
    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /** The texts of the visible views of a tree, in order (a list row the adapter built counts as shown). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out, so blank fields add no entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The text the view with the id shows on the activity's screen. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text the view with the id shows on the dialog. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The texts of each row of the list as its adapter builds it, a row's texts joined by spaces. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    /** The rows a query of the app's database returns, each as its columns joined by "|". */
    public static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        Cursor cursor = new Database(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null);
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(i > 0 ? "|" : "").append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }

    /** Draws the activity's window into a bitmap (needs the native graphics mode). */
    public static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out window: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Draws the activity's window into a PNG file (needs the native graphics mode). */
    public static File screenshot(Activity activity, String name) throws IOException {
        Bitmap bitmap = draw(activity);
        // Relative to the working directory; the target folder must already exist.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
