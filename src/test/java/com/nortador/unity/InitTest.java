/*
 * Checks how init results reach Unity: through the named game object, through the splash message,
 * and by a replay when the name is set after init has finished. The failing cases use a bad
 * product code and a server that cannot be reached.
 */
package com.nortador.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ct.nhld.QuickGameManager;
import com.torrelia.auth.UserDataManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initSuccessReachesUnityAndTheSplash() throws Exception {
        Host host = Host.started();
        host.activity.setUnityGameObjectName(Host.GAME_OBJECT);
        // WaitSplash runs init and reports to Unity through DoSplash: "1" after success and "0"
        // after failure, as the later test shows.
        host.activity.WaitSplash("Splash");
        assertEquals("{}", host.awaitMessage("onInitSuccess"));
        assertEquals("1", Host.find("DoSplash"));
        // A successful init leaves a login pending.
        assertTrue(UserDataManager.INSTANCE.getLoginPending());
        assertEquals("1", QuickGameManager.getInstance().getChannelId());
    }

    @Test
    public void initResultIsReplayedWhenTheGameObjectIsNamedLater() throws Exception {
        Host host = Host.started();
        host.activity.WaitSplash("Splash");
        host.awaitMessage("DoSplash");
        // Until the game object has a name, the result is held back. Setting the name delivers it
        // at once, so find is used with no wait.
        assertNull(Host.find("onInitSuccess"));
        host.activity.setUnityGameObjectName(Host.GAME_OBJECT);
        assertEquals("{}", Host.find("onInitSuccess"));
        UnityPlayer.MESSAGES.clear();
        host.activity.setUnityGameObjectName("Other");
        // Only the first naming replays the result.
        assertNull("replayed once only", Host.find("onInitSuccess"));
    }

    @Test
    public void wrongProductCodeReachesUnityAsInitFailedAfterTheNameIsSet() throws Exception {
        Host host = Host.started();
        Host.setMetaData(host.activity, "QKproductCode", "qk999");
        host.activity.WaitSplash("Splash");
        assertEquals("0", host.awaitMessage("DoSplash"));
        assertNull(Host.find("onInitFailed"));
        host.activity.setUnityGameObjectName(Host.GAME_OBJECT);
        assertEquals("{\"msg\":\"unknown product code: '999'\"}", Host.find("onInitFailed"));
    }

    @Test
    public void unreachableServerGivesInitFailed() throws Exception {
        Host host = Host.started();
        // An unreachable server URL makes init fail with a network error.
        Host.setMetaData(host.activity, "SDK_SERVER_URL", "http://127.0.0.1:1");
        host.activity.setUnityGameObjectName(Host.GAME_OBJECT);
        host.activity.doInit();
        assertTrue(host.awaitMessage("onInitFailed").contains("network error"));
    }
}
