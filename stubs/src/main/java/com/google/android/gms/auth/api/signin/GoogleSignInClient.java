// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInClient.
// Plain stand-in: the sign-in screen is the framework's account chooser limited to Google accounts.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    @SuppressWarnings("deprecation")
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{GoogleSignIn.ACCOUNT_TYPE},
                false, null, null, null, null);
    }
}
