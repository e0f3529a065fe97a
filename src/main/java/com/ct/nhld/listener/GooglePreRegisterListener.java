/*
 * A callback for success only; the interface gives no way to report failure.
 */
package com.ct.nhld.listener;

public interface GooglePreRegisterListener {
    void onCheckSuccess();
}
