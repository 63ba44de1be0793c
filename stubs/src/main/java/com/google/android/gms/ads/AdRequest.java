// Stand-in for Google Play services' com.google.android.gms.ads.AdRequest.
// Plain stand-in: a request that is never sent; ERROR_CODE_NO_FILL is what every load reports.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /**
         * The id is dropped here; the library keeps it.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
