// Stand-in for Google Play services' com.google.android.gms.drive.MetadataChangeSet.
// Plain stand-in: the builder takes title and MIME type; the Drive stand-in never uses them.
package com.google.android.gms.drive;

public class MetadataChangeSet {

    private MetadataChangeSet() {
    }

    public static class Builder {

        public Builder setMimeType(String mimeType) {
            return this;
        }

        public Builder setTitle(String title) {
            return this;
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet();
        }
    }
}
