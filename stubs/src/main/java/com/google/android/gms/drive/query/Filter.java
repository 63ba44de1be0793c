// Stand-in for Google Play services' com.google.android.gms.drive.query.Filter.
// Plain stand-in: a type only, made by Filters.
package com.google.android.gms.drive.query;

public final class Filter {

    Filter() {
    }
}
