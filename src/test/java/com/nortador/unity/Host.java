package com.nortador.unity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ct.nhld.http.bean.InitData;
import com.torrelia.auth.UserDataManager;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import org.json.JSONObject;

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
        synchronized (server) {
            for (java.util.Iterator<String> k = server.productConfig.keys(); k.hasNext(); k.remove()) k.next();
        }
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

    /** The game activity started, its game object named and init succeeded, with these product flags on (until the next Host). */
    static Host initialised(String... productFlags) throws Exception {
        Host host = new Host();
        for (String flag : productFlags) host.server.productConfig.put(flag, true);
        host.activity.setUnityGameObjectName(GAME_OBJECT);
        host.activity.doInit();
        host.awaitMessage("onInitSuccess");
        return host;
    }

    /** Logs in as this device's guest. */
    void guest() {
        activity.requestFreeLogin();
        awaitMessage("onLoginSuccess");
    }

    /** Starts, as Android would, the next activity that the app asked to start, which must be of that class. */
    static <T extends android.app.Activity> T next(Class<T> type) {
        await(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        android.content.Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.junit.Assert.assertNotNull("no activity started", intent);
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A registered email account on the server. */
    SdkServer.User account(String email, String password) {
        SdkServer.User u = new SdkServer.User();
        u.uid = String.valueOf(Math.abs(email.hashCode()));
        u.email = email;
        u.password = password;
        u.openType = "13";
        u.fresh = false;
        u.binds.put("bindEmail", email);
        synchronized (server) {
            server.users.put(email, u);
        }
        return u;
    }

    /** Logs in through the login screen as an email account that the server holds. */
    JSONObject login(String email, String password) throws Exception {
        account(email, password);
        return emailLogin(email, password);
    }

    /** Logs in through the login screen with that email and password. */
    JSONObject emailLogin(String email, String password) throws Exception {
        activity.requestLogin();
        android.app.Activity login = next(com.ct.nhld.activity.LoginActivity.class);
        type(login, com.ct.nhld.R.id.et_email, email);
        type(login, com.ct.nhld.R.id.et_password, password);
        click(login, com.ct.nhld.R.id.tv_login);
        JSONObject user = new JSONObject(awaitMessage("onLoginSuccess"));
        UnityPlayer.MESSAGES.clear();
        return user;
    }

    /** Waits until the dialog shown last has that message. */
    static void awaitDialog(String message) {
        await(() -> {
            android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && shadowOf(d).getMessage() != null
                    && message.equals(shadowOf(d).getMessage().toString());
        });
    }

    static void type(android.app.Activity activity, int id, String text) {
        ((android.widget.TextView) activity.findViewById(id)).setText(text);
    }

    static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
