/*
 * Logs Firebase Analytics "select content" events. One overload describes an activity by its
 * class's simple name, and the other takes a caller-supplied id, name and content type. Both build
 * the same three-parameter bundle, so events from either path are reported under one event name.
 */
package mic.app.gastosdiarios_clasico.google;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsFirebase {
    private FirebaseAnalytics firebaseAnalytics;

    public AnalyticsFirebase(Context c) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(c);
    }

    public void logEvent(Activity activity){
        Bundle bundle = new Bundle();
        // The simple class name serves as both item id and item name, and the content type is
        // fixed to "activity".
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, activity.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activity.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public void logEvent(String id, String name, String type){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
