package com.nortador.unity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: plays Unity's part and no more. It starts the SDK server stand-in, launches
 * CTYGameActivity under Robolectric, names the game object and calls doInit; the Unity stand-in
 * prints every message Unity receives. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Host host = Host.started();
        host.activity.setUnityGameObjectName("SDKReceiver");
        host.activity.doInit();
        host.awaitMessage("onInitSuccess");
    }
}
