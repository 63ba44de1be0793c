// Stand-in for Google Play services' com.google.android.gms.drive.DriveFile.
// Plain stand-in: a type with its open modes; the Drive stand-in never hands one out.
package com.google.android.gms.drive;

public interface DriveFile {

    int MODE_READ_ONLY = 268435456;
    int MODE_WRITE_ONLY = 536870912;
}
