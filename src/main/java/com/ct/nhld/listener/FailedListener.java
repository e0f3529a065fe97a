/*
 * A callback that reports a failure as an integer type plus error text.
 */
package com.ct.nhld.listener;

public interface FailedListener {
    void onFailed(int type, String error);
}
