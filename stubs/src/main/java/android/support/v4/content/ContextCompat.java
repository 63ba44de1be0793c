/*
 * Stand-in for the Android support library's android.support.v4.content.ContextCompat (the
 * library is not served). Hands the permission check to the framework Context (API 23+).
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
