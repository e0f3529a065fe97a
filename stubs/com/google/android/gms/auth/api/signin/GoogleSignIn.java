// Stand-in for Google sign-in: no Google service is reached, so nobody is signed in and the listener
// hears a cancelled sign-in (null account), unless a test's own call sets an account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignIn {
    public interface Listener {
        void onResult(GoogleSignInAccount account);
    }

    private static GoogleSignInAccount account;

    /** For tests only: the account the next sign-in answers with (null: not signed in). */
    public static void setAccount(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    public static void signIn(Activity activity, Listener listener) {
        listener.onResult(account);
    }
}
