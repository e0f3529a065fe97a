// Stand-in for Facebook login: no Facebook app or server is reached, so nobody is signed in and the
// callback hears onCancel, unless a test's own call sets an account.
package com.facebook.login;

import android.app.Activity;

import com.facebook.FacebookCallback;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private LoginResult account;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** For tests only: the account the next logIn signs in with (null: not signed in). */
    public void setAccount(LoginResult account) {
        this.account = account;
    }

    public void logIn(Activity activity, FacebookCallback<LoginResult> callback) {
        if (account == null) callback.onCancel();
        else callback.onSuccess(account);
    }
}
