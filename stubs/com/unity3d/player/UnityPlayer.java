// Stand-in for the Unity engine's UnityPlayer: the host engine is not part of this SDK. Each message
// the SDK sends to a game object is kept in MESSAGES (object, method, argument) and printed.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static final List<String[]> MESSAGES = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        MESSAGES.add(new String[]{gameObject, method, argument});
        System.out.println("[Unity] " + gameObject + "." + method + "(" + argument + ")");
    }
}
