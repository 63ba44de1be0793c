// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount.
// Plain stand-in: a device account of type "com.google"; its name is the e-mail address.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
