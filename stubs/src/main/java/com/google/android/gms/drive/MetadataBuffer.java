// Stand-in for Google Play services' com.google.android.gms.drive.MetadataBuffer.
// Plain stand-in: a type only; the Drive stand-in never hands one out.
package com.google.android.gms.drive;

public interface MetadataBuffer extends Iterable<Metadata> {

    int getCount();
}
