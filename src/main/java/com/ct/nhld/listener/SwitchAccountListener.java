/*
 * Three outcomes for an account switch: the new user data, cancellation, or a failure with a code.
 */
package com.ct.nhld.listener;

import com.ct.nhld.bean.QGUserData;

public interface SwitchAccountListener {
    void onSwitchSuccess(QGUserData qgUserData);

    void onSwitchCancelled();

    void onSwitchFailure(int errorCode, String errorMsg);
}
