package com.nortador.unity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ct.nhld.http.bean.InitData;
import com.torrelia.auth.UserDataManager;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.SdkServer;

/** Test support: plays Unity's part against the server stand-in. */
final class Host {
    static final String GAME_OBJECT = "SDKReceiver";
    final SdkServer server;
    final ActivityController<CTYGameActivity> controller;
    final CTYGameActivity activity;

    private Host() throws Exception {
        server = SdkServer.start();
        UnityPlayer.MESSAGES.clear();
        UserDataManager.INSTANCE.logout();
        UserDataManager.INSTANCE.setLoginPending(false);
        UserDataManager.INSTANCE.setInitData(new InitData());
        controller = Robolectric.buildActivity(CTYGameActivity.class).setup();
        activity = controller.get();
    }

    /** The game activity started, without init. */
    static Host started() throws Exception {
        return new Host();
    }

    /** The game activity started, its game object named and init succeeded. */
    static Host initialised() throws Exception {
        Host host = new Host();
        host.activity.setUnityGameObjectName(GAME_OBJECT);
        host.activity.doInit();
        host.awaitMessage("onInitSuccess");
        return host;
    }

    /** Changes one manifest meta-data entry for this test. */
    static void setMetaData(android.content.Context context, String key, String value) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out; Unity got " + messages());
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The argument of the first message Unity got with that method name. */
    String awaitMessage(String method) {
        await(() -> find(method) != null);
        return find(method);
    }

    static String find(String method) {
        synchronized (UnityPlayer.MESSAGES) {
            for (String[] m : UnityPlayer.MESSAGES) if (m[1].equals(method)) return m[2];
        }
        return null;
    }

    static String messages() {
        StringBuilder b = new StringBuilder();
        synchronized (UnityPlayer.MESSAGES) {
            for (String[] m : UnityPlayer.MESSAGES) b.append(m[0]).append('.').append(m[1]).append('(').append(m[2]).append(") ");
        }
        return b.toString();
    }

    /** Runs the main looper for a while, for checks that something does not happen. */
    static void settle() {
        long end = System.currentTimeMillis() + 300;
        await(() -> System.currentTimeMillis() > end);
    }
}
