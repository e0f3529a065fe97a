/*
 * Exercises the login flows the game activity starts. These cover the email screen with its form
 * checks and server errors, registration and password reset with mailed codes, guest login, Google
 * and Facebook sign-in, and the heartbeat kept while logged in. Results are read from the messages
 * sent to Unity and from the server's records. openLogin uses Host.next to start the login screen
 * the way Android would. The Google and Facebook accounts are static, so signOut clears them after
 * every test.
 */
package com.nortador.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ct.nhld.R;
import com.ct.nhld.activity.LoginActivity;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.torrelia.auth.AccountStore;
import com.torrelia.auth.LoginResultFlag;
import com.torrelia.auth.UserDataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.Calls;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void signOut() {
        // Cleared because thirdPartyLoginFailsWhenNotSignedInAndLogsInWithAnAccount sets both
        // accounts, and they would otherwise carry into later tests.
        GoogleSignIn.setAccount(null);
        LoginManager.getInstance().setAccount(null);
    }

    /**
     * Host.next takes the intent this request queued and fails unless it names LoginActivity, so
     * this also checks which screen a login request opens.
     */
    private static LoginActivity openLogin(Host host) {
        host.activity.requestLogin();
        return Host.next(LoginActivity.class);
    }

    @Test
    public void emailLoginReachesUnityAndIsTraced() throws Exception {
        Host host = Host.initialised();
        host.account("login@test.dev", "secret1");
        // With no user yet, the id getter returns an empty string.
        assertEquals("", host.activity.getUserId_2());
        LoginActivity login = openLogin(host);
        Host.type(login, R.id.et_email, "login@test.dev");
        Host.type(login, R.id.et_password, "secret1");
        Host.click(login, R.id.tv_login);
        JSONObject user = new JSONObject(host.awaitMessage("onLoginSuccess"));
        assertEquals("login@test.dev", user.getString("userName"));
        assertEquals("13", user.getString("openType"));
        assertFalse(user.getBoolean("isGuest"));
        assertEquals(user.getString("userId"), host.activity.getUserId_2());
        assertTrue(login.isFinishing());
        // The result flag reads 1 after a completed email login.
        assertEquals(1, LoginResultFlag.INSTANCE.getResultFlag());
        // The email just used is stored as the first remembered account.
        assertEquals("login@test.dev", AccountStore.getInstance().getAccountInfo().getAccounts().get(0));
        String trace = Host.messages();
        // In the Unity trace, the login-start event must come before the email success event.
        assertTrue(trace, trace.indexOf("LOGIN_START") < trace.indexOf("EMAIL_LOGIN_END_WITH_SUCCESS"));
        assertTrue(trace, trace.contains("\"name\":\"LOGIN_END_WITH_SUCCESS\""));
    }

    @Test
    public void wrongPasswordOrUnknownAccountShowTheServerMessage() throws Exception {
        Host host = Host.initialised();
        host.account("wrong@test.dev", "secret1");
        LoginActivity login = openLogin(host);
        Host.type(login, R.id.et_email, "wrong@test.dev");
        Host.type(login, R.id.et_password, "secret2");
        Host.click(login, R.id.tv_login);
        // The server's error text is shown in a dialog; the wrong password here and the unknown
        // email below each give their own message.
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("wrong password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the email changes, so the password is still the wrong one from before.
        Host.type(login, R.id.et_email, "nobody@test.dev");
        Host.click(login, R.id.tv_login);
        // The earlier dialog stays the latest until the new one appears, so this waits for the
        // message to change rather than for any dialog.
        Host.await(() -> "account not found".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(Host.find("onLoginSuccess"));
        // A failed login keeps the screen open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyOrInvalidFieldsShowTheFormErrorAndSendNothing() throws Exception {
        Host host = Host.initialised();
        LoginActivity login = openLogin(host);
        Host.click(login, R.id.tv_login);
        TextView tip = login.findViewById(R.id.tv_tips_email);
        assertEquals(login.getString(R.string.hw_error_email_empty), tip.getText().toString());
        assertEquals(View.VISIBLE, login.findViewById(R.id.iv_email_alert).getVisibility());
        // The email format is checked before the password, so the short password is reported only
        // once the email is valid.
        Host.type(login, R.id.et_email, "not-an-email");
        Host.type(login, R.id.et_password, "abc");
        Host.click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.hw_error_email_invalid), tip.getText().toString());
        Host.type(login, R.id.et_email, "a@test.dev");
        Host.click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.hw_error_password_invalid),
                ((TextView) login.findViewById(R.id.tv_tips_password)).getText().toString());
        // Any request that reached the server would end in a dialog, so finding no dialog after
        // settling shows the form sent nothing.
        Host.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void leavingTheLoginScreenIsACancel() throws Exception {
        Host host = Host.initialised();
        openLogin(host);
        org.robolectric.android.controller.ActivityController<LoginActivity> controller =
                org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup();
        // Recreation destroys and rebuilds the screen, which must not count as leaving it.
        controller.recreate();
        Host.settle();
        assertNull("a recreated screen is not left", Host.find("onLoginFailed"));
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // Back followed by destruction reports a login failure with code 2, the same code a
        // third-party login gets when no account is signed in.
        assertEquals(2, new JSONObject(host.awaitMessage("onLoginFailed")).getInt("code"));
    }

    @Test
    public void loginBeforeInitFails() throws Exception {
        // Host.started skips init, so the login request fails with the init message instead of
        // opening the screen.
        Host host = Host.started();
        host.activity.setUnityGameObjectName(Host.GAME_OBJECT);
        host.activity.requestLogin();
        assertEquals("init not success", new JSONObject(host.awaitMessage("onLoginFailed")).getString("msg"));
    }

    @Test
    public void registerWithAMailedCodeLogsTheNewUserIn() throws Exception {
        Host host = Host.initialised("regMailVerify");
        LoginActivity login = openLogin(host);
        Host.click(login, R.id.tv_register);
        View form = login.getSupportFragmentManager().findFragmentById(R.id.qg_main_content).requireView();
        // With regMailVerify on, the register form shows the code row and hides the referral row.
        assertEquals(View.VISIBLE, form.findViewById(R.id.ll_code).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.ll_referral_code).getVisibility());
        ((TextView) form.findViewById(R.id.et_email)).setText("new@test.dev");
        ((TextView) form.findViewById(R.id.et_password)).setText("secret1");
        form.findViewById(R.id.tv_send_code).performClick();
        // The send button turns disabled once the request has gone out; by then the server holds
        // the code under this email's key.
        Host.await(() -> !form.findViewById(R.id.tv_send_code).isEnabled());
        String code = host.server.codes.get("1:new@test.dev");
        // This first submit leaves the agreement unticked, so only the agreement dialog appears
        // and nothing logs in.
        form.findViewById(R.id.tv_submit).performClick();
        Host.settle();
        assertEquals(login.getString(R.string.sdk_agreement_content3),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        form.findViewById(R.id.cb_agree).performClick();
        ((TextView) form.findViewById(R.id.et_code)).setText(code);
        form.findViewById(R.id.tv_submit).performClick();
        JSONObject user = new JSONObject(host.awaitMessage("onLoginSuccess"));
        assertEquals("new@test.dev", user.getString("userName"));
        String uid = user.getString("userId");
        // Calls.LOG must hold a registration-complete event that carries the new user's id.
        assertTrue(Calls.LOG.stream().anyMatch(l -> l.contains("af_complete_registration") && l.contains(uid)));
        assertTrue(Host.messages().contains("REGISTER_SUCCESS"));
    }

    @Test
    public void sendingACodeForATakenEmailUnlocksTheButton() throws Exception {
        Host host = Host.initialised();
        host.account("taken@test.dev", "secret1");
        LoginActivity login = openLogin(host);
        Host.click(login, R.id.tv_register);
        View form = login.getSupportFragmentManager().findFragmentById(R.id.qg_main_content).requireView();
        ((TextView) form.findViewById(R.id.et_email)).setText("taken@test.dev");
        form.findViewById(R.id.tv_send_code).performClick();
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("account already exists", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the server refuses the code request, the send button is enabled again so the user
        // can retry.
        assertTrue(form.findViewById(R.id.tv_send_code).isEnabled());
        // Turning the flag on at the server makes it demand a code; none was typed, so the submit
        // is refused with wrong code.
        host.server.productConfig.put("regMailVerify", true);
        ((TextView) form.findViewById(R.id.et_email)).setText("fresh@test.dev");
        ((TextView) form.findViewById(R.id.et_password)).setText("secret1");
        form.findViewById(R.id.cb_agree).performClick();
        form.findViewById(R.id.tv_submit).performClick();
        Host.awaitDialog("wrong code");
    }

    @Test
    public void passwordResetWithTheMailedCode() throws Exception {
        Host host = Host.initialised();
        standin.SdkServer.User user = host.account("reset@test.dev", "secret1");
        org.robolectric.android.controller.ActivityController<LoginActivity> controller =
                org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        Host.type(login, R.id.et_email, "reset@test.dev");
        Host.click(login, R.id.tv_forget);
        // Pressing forget with an email filled in sends a reset code, which the server stores
        // under this key.
        Host.await(() -> host.server.codes.containsKey("4:reset@test.dev"));
        View form = login.getSupportFragmentManager().findFragmentById(R.id.qg_main_content).requireView();
        // The resend link cannot be clicked right after a code is sent.
        assertFalse(form.findViewById(R.id.tv_code_resend).isClickable());
        ((TextView) form.findViewById(R.id.et_code)).setText("000000".equals(host.server.codes.get("4:reset@test.dev")) ? "111111" : "000000");
        ((TextView) form.findViewById(R.id.et_password)).setText("secret2");
        form.findViewById(R.id.tv_submit).performClick();
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("wrong code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Recreation restores the reset form fragment, so the second attempt uses the new screen's
        // form.
        LoginActivity again = controller.recreate().get();
        View form2 = again.getSupportFragmentManager().findFragmentById(R.id.qg_main_content).requireView();
        ((TextView) form2.findViewById(R.id.et_code)).setText(host.server.codes.get("4:reset@test.dev"));
        ((TextView) form2.findViewById(R.id.et_password)).setText("secret2");
        form2.findViewById(R.id.tv_submit).performClick();
        Host.await(() -> again.getString(R.string.sdk_reset_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret2", user.password);
        // A successful reset pops the reset form, leaving the back stack empty.
        assertEquals(0, again.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void guestLoginKeepsOneAccountPerDevice() throws Exception {
        Host host = Host.initialised();
        host.activity.requestFreeLogin();
        JSONObject first = new JSONObject(host.awaitMessage("onLoginSuccess"));
        // A guest login has openType "1" and isGuest true; a second guest login on the same device
        // returns the same user id.
        assertTrue(first.getBoolean("isGuest"));
        assertEquals("1", first.getString("openType"));
        com.unity3d.player.UnityPlayer.MESSAGES.clear();
        host.activity.requestFreeLogin();
        assertEquals(first.getString("userId"), new JSONObject(host.awaitMessage("onLoginSuccess")).getString("userId"));
    }

    @Test
    public void thirdPartyLoginFailsWhenNotSignedInAndLogsInWithAnAccount() throws Exception {
        Host host = Host.initialised();
        host.activity.requestGoogleLogin();
        // Not signed in gives code 2, and an account without a token gives code 3. An account with
        // a token logs in with openType "8". Facebook then gives code 2 with no account and
        // openType "6" with one.
        assertEquals(2, new JSONObject(host.awaitMessage("onLoginFailed")).getInt("code"));
        com.unity3d.player.UnityPlayer.MESSAGES.clear();
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-1", null, "g@test.dev"));
        host.activity.requestGoogleLogin();
        assertEquals(3, new JSONObject(host.awaitMessage("onLoginFailed")).getInt("code"));
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-1", "g-token", "g@test.dev"));
        host.activity.requestGoogleLogin();
        assertEquals("8", new JSONObject(host.awaitMessage("onLoginSuccess")).getString("openType"));
        com.unity3d.player.UnityPlayer.MESSAGES.clear();
        host.activity.requestFacebookLogin();
        assertEquals(2, new JSONObject(host.awaitMessage("onLoginFailed")).getInt("code"));
        LoginManager.getInstance().setAccount(new LoginResult("fb-1", "fb-token"));
        host.activity.requestFacebookLogin();
        assertEquals("6", new JSONObject(host.awaitMessage("onLoginSuccess")).getString("openType"));
        assertTrue(Host.messages().contains("FACEBOOK_LOGIN_VERIFY_SUCCESS"));
    }

    @Test
    public void heartbeatRunsWhileLoggedInAndLogoutEndsIt() throws Exception {
        Host host = Host.initialised();
        host.guest();
        int before = host.server.heartbeats;
        // idleFor moves the looper clock 60 seconds, which must bring exactly one more heartbeat
        // to the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Host.await(() -> host.server.heartbeats == before + 1);
        // A paused activity sends no heartbeat even as another 60 seconds pass.
        host.controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Host.settle();
        assertEquals("paused", before + 1, host.server.heartbeats);
        host.controller.resume();
        host.activity.requestLogout();
        assertEquals("success", host.awaitMessage("onLogoutSuccess"));
        assertEquals("", host.activity.getUserId_2());
        // After logout, even 120 seconds bring no heartbeat, and the user data is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        Host.settle();
        assertEquals("stopped", before + 1, host.server.heartbeats);
        assertNull(UserDataManager.INSTANCE.getUserData());
        host.activity.requestUserTrashNoUI();
        // A user request after logout only shows the not-logged-in toast.
        Host.await(() -> "not logged in".equals(ShadowToast.getTextOfLatestToast()));
    }
}
