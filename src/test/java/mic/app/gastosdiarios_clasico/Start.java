package mic.app.gastosdiarios_clasico;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: `mvn -q test -Dtest=Start`. Launches the launcher on a fresh
 * install, saves the screen it reaches as target/start.png and prints that screen's texts.
 * (Its name matches no surefire pattern, so a plain `mvn test` skips it.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        AppRun.prepare();
        Activity activity = AppRun.launch();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Screenshot: " + AppRun.screenshot(activity, "start.png").getAbsolutePath());
        for (String text : AppRun.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
