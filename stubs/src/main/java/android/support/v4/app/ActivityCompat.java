/*
 * Stand-in for the Android support library's android.support.v4.app.ActivityCompat (the library
 * is not served). Hands the permission request to the framework Activity (API 23+).
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
