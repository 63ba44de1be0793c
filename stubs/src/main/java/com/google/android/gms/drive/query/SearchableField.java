// Stand-in for Google Play services' com.google.android.gms.drive.query.SearchableField.
// Plain stand-in: the names of the fields Filters.eq is given.
package com.google.android.gms.drive.query;

public final class SearchableField {

    public static final String TITLE = "title";
    public static final String MIME_TYPE = "mimeType";

    private SearchableField() {
    }
}
