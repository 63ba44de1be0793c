// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInOptions.
// Plain stand-in: the options are accepted and not used; sign-in always picks a device Google account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        /**
         * Takes a String here; the library takes Scope objects.
         */
        public Builder requestScopes(String scope) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
