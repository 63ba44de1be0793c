// Stand-in for Google Play services' com.google.android.gms.drive.Metadata.
// Plain stand-in: a type only; the Drive stand-in never hands one out.
package com.google.android.gms.drive;

public interface Metadata {

    boolean isFolder();

    boolean isTrashed();

    String getTitle();

    String getOriginalFilename();

    String getFileExtension();

    DriveId getDriveId();
}
