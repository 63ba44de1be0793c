package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;
import mic.app.gastosdiarios_clasico.activities.ActivityUpdateTables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeWithBalanceAndSecondStartSkipsTheUpdate() throws Exception {
        AppRun.prepare();
        Activity home = AppRun.launch();
        assertTrue(home instanceof ActivityMain);
        assertTrue(AppRun.texts(home).containsAll(java.util.Arrays.asList("Add expense", "Income", "Expense", "Balance")));

        android.content.Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppRun.start(launch);
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void toolbarImageBringsHomeBackFromAnotherScreen() throws Exception {
        AppRun.prepare();
        Activity home = AppRun.launch();
        click(home, "Settings");
        assertTrue(!AppRun.texts(home).contains("Add expense"));

        home.findViewById(R.id.imageApp).performClick();
        AppRun.settle();
        ViewGroup container = home.findViewById(R.id.frameContainer);
        assertEquals(1, container.getChildCount());
        assertTrue(AppRun.texts(home).contains("Add expense"));
    }

    static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
        AppRun.settle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
