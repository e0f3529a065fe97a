/*
 * A single callback with no arguments that carries no result or error data.
 */
package com.ct.nhld.listener;

public interface PayCloseCallback {
    void onPayClose();
}
