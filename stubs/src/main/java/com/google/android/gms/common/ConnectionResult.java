// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult.
// Plain stand-in: only the SUCCESS status code.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
