// Stand-in for Google Play services' com.google.android.gms.ads.AdSize.
// Plain stand-in: only the SMART_BANNER size, which AdView ignores.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
