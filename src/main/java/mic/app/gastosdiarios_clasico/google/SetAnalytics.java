/*
 * Reports a screen view once, when constructed, and named events afterwards; each report goes both
 * to Google Analytics through the application's default tracker and to an AnalyticsFirebase
 * instance.
 */
package mic.app.gastosdiarios_clasico.google;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import mic.app.gastosdiarios_clasico.AppController;

public class SetAnalytics {
    private Tracker tracker;
    private AnalyticsFirebase analyticsFirebase;

    public SetAnalytics(Context context, Activity activity, String name) {
        // start firebase analytics
        analyticsFirebase = new AnalyticsFirebase(context);
        analyticsFirebase.logEvent(activity);

        // start google analytics
        tracker = ((AppController)activity.getApplication()).getDefaultTracker();
        tracker.setScreenName(name);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Each event is sent with the fixed value 1; note the argument order, action before category,
     * is the reverse of the builder calls.
     */
    public void setTracker(String action, String category) {
        // send the event to google analytics
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setValue(1L)
                .build());
        // log the event in firebase analytics
        analyticsFirebase.logEvent("event", action, category);
    }
}
