// Stand-in for Google Play services' com.google.android.gms.drive.DriveContents.
// Plain stand-in: a type only; the Drive stand-in never hands one out.
package com.google.android.gms.drive;

import java.io.InputStream;
import java.io.OutputStream;

public interface DriveContents {

    OutputStream getOutputStream();

    InputStream getInputStream();
}
