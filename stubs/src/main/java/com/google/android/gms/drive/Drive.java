// Stand-in for Google Play services' com.google.android.gms.drive.Drive.
// Plain stand-in: every Drive job sits behind the PRO licence, so the client it gives fails each call.
package com.google.android.gms.drive;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Drive {

    /**
     * A String here, not the library's Scope.
     */
    public static final String SCOPE_FILE = "https://www.googleapis.com/auth/drive.file";

    private Drive() {
    }

    public static DriveResourceClient getDriveResourceClient(Activity activity, GoogleSignInAccount account) {
        return new DriveResourceClient();
    }
}
