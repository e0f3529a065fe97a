/*
 * Four callbacks: same account, another account, cancellation, or an error as text.
 */
package com.ct.nhld.listener;

public interface CheckThirdLoginListener {
    void onSameAccount();

    void onAnotherAccount();

    void onCancel();

    void onError(String error);
}
