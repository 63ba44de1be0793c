package mic.app.gastosdiarios_clasico;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: one Volley queue for the server requests and one analytics tracker for
 * every screen. Both are made on first use.
 */
public class AppController extends Application {

    /**
     * Also the tag of requests queued with an empty tag.
     */
    private static final String TAG = "APP_CONTROLLER";
    // Placeholder: no real tracking id is kept in the code.
    private static final String TRACKING_ID = "UA-000000-0";

    private static AppController instance;
    private RequestQueue requestQueue;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity is created; getInstance returns null until then.
        instance = this;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Built on the application context so the queue is not tied to any activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    // The tag names the job ("searching_user", "creating_backup", ...); an empty tag gets TAG.
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        // Volley can cancel pending requests by this tag.
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    // Never null: SetAnalytics uses it on every screen.
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            // Synchronized, so concurrent first calls still create a single tracker.
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return tracker;
    }
}
