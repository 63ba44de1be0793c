// Stand-in for Google Play services' com.google.android.gms.drive.query.Filters.
// Plain stand-in: the Drive stand-in never runs a query, so a filter holds nothing.
package com.google.android.gms.drive.query;

public final class Filters {

    private Filters() {
    }

    public static Filter eq(String field, String value) {
        return new Filter();
    }
}
