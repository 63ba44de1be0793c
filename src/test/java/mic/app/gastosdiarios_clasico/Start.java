package mic.app.gastosdiarios_clasico;

import android.app.Activity;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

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

    /**
     * It asserts nothing, so it fails only if a step throws; its output is the screen's class
     * name, the screenshot's path and the screen's texts.
     */
    @Test
    public void start() throws Exception {
        AppRun.prepare();
        // What the remote config owner holds: livetopic on for Mexico (the country the loopback
        // geolocation answers), and the backup server's address, here on this machine.
        DatabaseReference config = FirebaseDatabase.getInstance().getReference();
        // These are written before AppRun.launch(), so they are already in the database when the
        // launcher starts.
        config.child("livetopic").child("config").child("MX").setValue(true);
        config.child("livetopic").child("config").child("MX_LINK").setValue("http://localhost/livetopic");
        config.child("server").child("api_db").setValue("http://localhost/api_db/");
        Activity activity = AppRun.launch();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        System.out.println("Screenshot: " + AppRun.screenshot(activity, "start.png").getAbsolutePath());
        for (String text : AppRun.texts(activity)) {
            System.out.println("  " + text);
        }
    }
}
