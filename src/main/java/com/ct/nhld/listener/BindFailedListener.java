/*
 * A callback that reports a failure as an integer code plus error text.
 */
package com.ct.nhld.listener;

public interface BindFailedListener {
    void onFailed(int code, String error);
}
