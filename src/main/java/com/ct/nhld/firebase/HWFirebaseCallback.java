package com.ct.nhld.firebase;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Firebase messaging events for the game.
 */
public interface HWFirebaseCallback {
    void onMessageReceived(RemoteMessage message);

    void onNewToken(String token);

    void onGetToken(boolean success, String token);
}
