// Stand-in for Firebase Cloud Messaging's RemoteMessage: the type only.
package com.google.firebase.messaging;

public class RemoteMessage {
}
