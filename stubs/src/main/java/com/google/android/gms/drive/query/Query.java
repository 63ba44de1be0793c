// Stand-in for Google Play services' com.google.android.gms.drive.query.Query.
// Plain stand-in: the builder takes filters; the Drive stand-in never runs a query.
package com.google.android.gms.drive.query;

public class Query {

    private Query() {
    }

    public static class Builder {

        public Builder addFilter(Filter filter) {
            return this;
        }

        public Query build() {
            return new Query();
        }
    }
}
