/*
 * Robolectric tests that drive the app from its launcher through the AppRun helpers, each calling
 * AppRun.prepare() before AppRun.launch(). The first checks that the launcher ends on ActivityMain
 * showing the home texts, and that a second launch starts ActivityMain. The second opens Settings,
 * then taps the toolbar image and expects home back.
 */
package mic.app.gastosdiarios_clasico;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mic.app.gastosdiarios_clasico.activities.ActivityMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
        // The activity started from the second launch intent is read from the application's queue
        // of started intents, and it must be ActivityMain itself.
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void toolbarImageBringsHomeBackFromAnotherScreen() throws Exception {
        AppRun.prepare();
        Activity home = AppRun.launch();
        View settings = AppRun.find(home.getWindow().getDecorView(), "Settings");
        assertNotNull("no view shows Settings", settings);
        AppRun.click(settings);
        // Losing "Add expense" shows that the Settings screen has taken the home content's place.
        assertTrue(!AppRun.texts(home).contains("Add expense"));

        AppRun.click(home.findViewById(R.id.imageApp));
        ViewGroup container = home.findViewById(R.id.frameContainer);
        // A single child means the home view replaced the other screen in the container instead of
        // being stacked over it.
        assertEquals(1, container.getChildCount());
        assertTrue(AppRun.texts(home).contains("Add expense"));
    }
}
