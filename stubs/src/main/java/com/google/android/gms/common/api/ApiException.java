// Stand-in for Google Play services' com.google.android.gms.common.api.ApiException.
// Plain stand-in: the failure the sign-in and Drive stand-ins complete their tasks with.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
