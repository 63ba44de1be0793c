// Stand-in for Google Play services' com.google.android.gms.drive.DriveId.
// Plain stand-in: a type only; the Drive stand-in never hands one out.
package com.google.android.gms.drive;

public interface DriveId {

    DriveFolder asDriveFolder();

    DriveFile asDriveFile();
}
