// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker.
// Plain stand-in: screen names and hits are accepted and nothing is sent.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
