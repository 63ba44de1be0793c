// Stand-in for Google Play services' com.google.android.gms.drive.DriveFolder.
// Plain stand-in: a type only; the Drive stand-in never hands one out.
package com.google.android.gms.drive;

public interface DriveFolder {

    String MIME_TYPE = "application/vnd.google-apps.folder";
}
