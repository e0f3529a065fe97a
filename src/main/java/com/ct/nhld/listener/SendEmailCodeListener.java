/*
 * Either a success callback, or a failure with an integer error code and a message.
 */
package com.ct.nhld.listener;

public interface SendEmailCodeListener {
    void onSuccess();

    void onFailure(int errorCode, String errorMsg);
}
