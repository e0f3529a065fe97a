/*
 * Two callbacks that report the network becoming available or being lost.
 */
package com.ct.nhld.listener;

public interface NetworkConnectListener {
    void onNetworkAvailable();

    void onNetworkLost();
}
