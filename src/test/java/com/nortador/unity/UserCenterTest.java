/*
 * Runs the user center and its account screens end to end under Robolectric. A request on the game
 * activity starts UserCenterActivity, and clicks there start the next screen. Each step is checked
 * through views, dialogs, toasts, Unity messages and host.server's users, codes and productConfig,
 * which the tests also change directly. Verification codes are read back from host.server.codes so
 * a test can type the real code or a wrong one. Google sign-in and the callback registry hold
 * static state, so reset() clears it after each test.
 */
package com.nortador.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ct.nhld.QuickGameManager;
import com.ct.nhld.R;
import com.ct.nhld.activity.ThirdBindHelpActivity;
import com.ct.nhld.bean.QGUserBindInfo;
import com.ct.nhld.user.activity.ChangePwdActivity;
import com.ct.nhld.user.activity.EmailBindChangeActivity;
import com.ct.nhld.user.activity.UserCenterActivity;
import com.game.sdk.user.BindEmailActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.sdkcore.common.SuccessDialog;
import com.torrelia.auth.CallbackRegistry;
import com.torrelia.auth.LoginActions;
import com.torrelia.auth.UserDataManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    @After
    public void reset() {
        GoogleSignIn.setAccount(null);
        CallbackRegistry.INSTANCE.setBindFailedListener(null);
        CallbackRegistry.INSTANCE.setQgUserBindCallback(null);
    }

    /**
     * Asks the game activity for the center and returns the screen that Host.next builds for that
     * class.
     */
    private static UserCenterActivity openCenter(Host host) {
        host.activity.requestUserCenter();
        return Host.next(UserCenterActivity.class);
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * is absent.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void userCenterShowsTheUserAndIsReachedThroughTheRouter() throws Exception {
        Host host = Host.initialised();
        JSONObject user = host.login("center@test.dev", "secret1");
        UserCenterActivity center = openCenter(host);
        // The center fills its views only after user data has loaded, so the test waits before
        // reading them.
        Host.await(() -> UserDataManager.INSTANCE.getUserCenterData() != null);
        assertEquals(user.getString("userId"), text(center, R.id.tv_uid));
        assertEquals("center@test.dev", text(center, R.id.tv_name));
        // An email login shows the change-email entry and hides bind-email.
        assertEquals(View.GONE, center.findViewById(R.id.tv_bind_email).getVisibility());
        assertEquals(View.VISIBLE, center.findViewById(R.id.tv_change_email).getVisibility());
        // The same screen is also reachable through the login-actions router.
        LoginActions.LoginActionHelper.openUserCenter(QuickGameManager.getInstance(), host.activity);
        Host.next(UserCenterActivity.class);
    }

    @Test
    public void leavingTheUserCenterCallsOnExit() throws Exception {
        Host host = Host.initialised();
        host.guest();
        List<String> calls = new ArrayList<>();
        // Only onexitUserCenter is overridden, and it records each call so the count can be
        // checked.
        QuickGameManager.getInstance().setUserBindCallback(new QuickGameManager.QGUserBindCallback() {
            @Override
            public void onexitUserCenter() {
                calls.add("exit");
            }
        });
        host.activity.requestUserCenter();
        // The main looper is idled so the start request has been made before the intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The center is built by hand from that intent so the test controls its whole lifecycle.
        org.robolectric.android.controller.ActivityController<UserCenterActivity> c =
                org.robolectric.Robolectric.buildActivity(UserCenterActivity.class, intent).setup();
        Host.click(c.get(), R.id.ib_exit);
        // The assertion comes after full teardown and demands exactly one exit call.
        c.pause().stop().destroy();
        assertEquals("[exit]", calls.toString());
    }

    @Test
    public void userCenterBeforeInitOnlyLogs() throws Exception {
        // The activity is started but not initialised, so the request starts no activity.
        Host host = Host.started();
        host.activity.requestUserCenter();
        Host.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void changePasswordChecksRulesAndTheOldPassword() throws Exception {
        Host host = Host.initialised();
        host.login("pwd@test.dev", "secret1");
        Host.click(openCenter(host), R.id.tv_change_pwd);
        ChangePwdActivity screen = Host.next(ChangePwdActivity.class);
        // Each submit meets the rules in order. A too-short new password fails locally, an
        // unchanged one is refused, a wrong old password is rejected by the server, and only the
        // right pair changes the stored password.
        Host.type(screen, R.id.et_old_pw, "secret1");
        Host.type(screen, R.id.et_new_pw, "short");
        Host.click(screen, R.id.bt_submit);
        Host.awaitDialog(screen.getString(R.string.hw_error_password_invalid));
        Host.type(screen, R.id.et_new_pw, "secret1");
        Host.click(screen, R.id.bt_submit);
        Host.awaitDialog(screen.getString(R.string.hw_changePassword_can_not_equal));
        Host.type(screen, R.id.et_old_pw, "secret9");
        Host.type(screen, R.id.et_new_pw, "secret2");
        Host.click(screen, R.id.bt_submit);
        Host.awaitDialog("wrong password");
        Host.type(screen, R.id.et_old_pw, "secret1");
        Host.click(screen, R.id.bt_submit);
        // On success a SuccessDialog fragment appears, tagged with the success string, and its
        // positive button finishes the screen.
        Host.await(() -> screen.getSupportFragmentManager().findFragmentByTag(screen.getString(R.string.qg_str_success)) != null);
        assertEquals("secret2", host.server.users.get("pwd@test.dev").password);
        SuccessDialog dialog = (SuccessDialog) screen.getSupportFragmentManager().findFragmentByTag(screen.getString(R.string.qg_str_success));
        ((android.app.AlertDialog) dialog.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertTrue(screen.isFinishing());
    }

    /**
     * A guest session is used because the bind-email entry is hidden after an email login.
     */
    private static BindEmailActivity openBindEmail(Host host) {
        host.guest();
        Host.click(openCenter(host), R.id.tv_bind_email);
        return Host.next(BindEmailActivity.class);
    }

    @Test
    public void bindEmailWithItsCodeMarksTheEmailBound() throws Exception {
        Host host = Host.initialised();
        BindEmailActivity screen = openBindEmail(host);
        // With mail verification on, the code row is visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_code).getVisibility());
        Host.type(screen, R.id.et_email, "bind@test.dev");
        Host.type(screen, R.id.et_password, "secret1");
        Host.click(screen, R.id.tv_send_code);
        // The code the server generated is read back from its map so the test can type it.
        Host.await(() -> host.server.codes.containsKey("2:bind@test.dev"));
        Host.type(screen, R.id.et_code, host.server.codes.get("2:bind@test.dev"));
        Host.click(screen, R.id.tv_submit);
        Host.await(screen::isFinishing);
        // Success finishes the screen with RESULT_OK, and the bind info then reports the email.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        QGUserBindInfo info = UserDataManager.INSTANCE.toUserBindInfo();
        assertTrue(info.isBindEmail);
        assertEquals("bind@test.dev", info.emailAccountName);
    }

    @Test
    public void bindingAnEmailOfAnotherAccountShowsTheTipAndTellsTheListener() throws Exception {
        Host host = Host.initialised();
        // Another account already owns this email, so binding it to the guest must fail.
        host.account("owned@test.dev", "secret1");
        List<String> failures = new ArrayList<>();
        // The listener receives an error code and message, recorded as one string.
        CallbackRegistry.INSTANCE.setBindFailedListener((code, error) -> failures.add(code + " " + error));
        BindEmailActivity screen = openBindEmail(host);
        Host.type(screen, R.id.et_email, "owned@test.dev");
        Host.type(screen, R.id.et_password, "secret1");
        Host.type(screen, R.id.et_code, "123456");
        Host.click(screen, R.id.tv_submit);
        Host.awaitDialog(screen.getString(R.string.hw_accountCenter_email_band));
        assertEquals("[40045 email already bound]", failures.toString());
        Host.type(screen, R.id.et_email, "free@test.dev");
        Host.click(screen, R.id.tv_submit);
        Host.settle();
        assertEquals("a second tap at once is dropped", 1, failures.size());
        // Advancing the main looper one second lets the next tap through, so the window in which
        // taps are dropped is at most that long.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Host.click(screen, R.id.tv_submit);
        // For a free email the typed code 123456 is rejected. The listener gets a second failure
        // and the screen stays open.
        Host.awaitDialog("wrong code");
        assertEquals(2, failures.size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void closedMailVerifyHidesTheCodeRow() throws Exception {
        // Initialising with closeBdMailVerify in the product config hides the code row.
        Host host = Host.initialised("closeBdMailVerify");
        BindEmailActivity screen = openBindEmail(host);
        assertEquals(View.GONE, screen.findViewById(R.id.ll_code).getVisibility());
        Host.type(screen, R.id.et_email, "guest.keeper@test.dev");
        Host.type(screen, R.id.et_password, "secret1");
        // Without the flag, the server demands a code again, so a submit with no code fails.
        // Restoring the flag lets the next submit bind.
        host.server.productConfig.remove("closeBdMailVerify");
        Host.click(screen, R.id.tv_submit);
        Host.awaitDialog("wrong code");
        host.server.productConfig.put("closeBdMailVerify", true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Host.click(screen, R.id.tv_submit);
        Host.await(screen::isFinishing);
        // Messages are cleared so emailLogin sees only its own reply. Logging in with the bound
        // email and password proves the binding took effect.
        com.unity3d.player.UnityPlayer.MESSAGES.clear();
        assertEquals("guest.keeper@test.dev", host.emailLogin("guest.keeper@test.dev", "secret1").getString("userName"));
    }

    @Test
    public void changeBoundEmailInTwoSteps() throws Exception {
        Host host = Host.initialised();
        host.login("old@test.dev", "secret1");
        Host.click(openCenter(host), R.id.tv_change_email);
        EmailBindChangeActivity screen = Host.next(EmailBindChangeActivity.class);
        // Step one shows the current email in tv_old_phone and verifies it with a code of its own.
        assertEquals("old@test.dev", text(screen, R.id.tv_old_phone));
        Host.click(screen, R.id.tv_send_code);
        Host.await(() -> host.server.codes.containsKey("3:old@test.dev"));
        Host.type(screen, R.id.et_code, host.server.codes.get("3:old@test.dev"));
        Host.click(screen, R.id.tv_submit);
        // Step two replaces the layout, so the old-email view disappears.
        Host.await(() -> screen.findViewById(R.id.tv_old_phone) == null);
        Host.type(screen, R.id.et_email, "new-mail@test.dev");
        Host.click(screen, R.id.tv_send_code);
        Host.await(() -> host.server.codes.containsKey("2:new-mail@test.dev"));
        String code = host.server.codes.get("2:new-mail@test.dev");
        // Picks a code that surely differs from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        Host.type(screen, R.id.et_code, "000000".equals(code) ? "111111" : "000000");
        Host.click(screen, R.id.tv_submit);
        // On this screen a wrong code shows a toast rather than a dialog.
        Host.await(() -> "wrong code".equals(ShadowToast.getTextOfLatestToast()));
        Host.type(screen, R.id.et_code, code);
        Host.click(screen, R.id.tv_submit);
        Host.await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("new-mail@test.dev", UserDataManager.INSTANCE.toUserBindInfo().emailAccountName);
    }

    @Test
    public void stepTwoWithoutTheOldEmailAndCodeSendsNothing() throws Exception {
        Host host = Host.initialised();
        host.login("step2@test.dev", "secret1");
        EmailBindChangeActivity screen = org.robolectric.Robolectric.buildActivity(EmailBindChangeActivity.class).setup().get();
        // Jumping to step two with a null old email and code leaves the later submit with only a
        // params error toast.
        screen.switchStep(2, null, null);
        Host.settle();
        Host.type(screen, R.id.et_email, "other@test.dev");
        Host.type(screen, R.id.et_code, "123456");
        Host.click(screen, R.id.tv_submit);
        assertEquals("params error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindUserReachesUnity() throws Exception {
        Host host = Host.initialised();
        host.guest();
        host.activity.requestBindUser("8");
        // Without a Google account the bind fails, and the failure JSON still carries isBindGoogle
        // as false. Once an account is set, the same request succeeds with the account name.
        assertFalse(new JSONObject(host.awaitMessage("onBindFailed")).getBoolean("isBindGoogle"));
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-bind", "token", "g@test.dev"));
        host.activity.requestBindUser("8");
        JSONObject info = new JSONObject(host.awaitMessage("onBindSuccess"));
        assertTrue(info.getBoolean("isBindGoogle"));
        assertEquals("g-bind", info.getString("googleAccountName"));
    }

    @Test
    public void deletingTheAccountLogsOut() throws Exception {
        Host host = Host.initialised();
        host.login("gone@test.dev", "secret1");
        host.activity.requestUserTrash();
        Host.settle();
        // requestUserTrash asks for confirmation first. The positive button deletes the server
        // account, logs out and clears the user id, while the NoUI variant below needs no dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("success", host.awaitMessage("onLogoutSuccess"));
        assertFalse(host.server.users.containsKey("gone@test.dev"));
        assertEquals("", host.activity.getUserId_2());
        host.login("gone2@test.dev", "secret1");
        host.activity.requestUserTrashNoUI();
        host.awaitMessage("onLogoutSuccess");
        assertFalse(host.server.users.containsKey("gone2@test.dev"));
    }

    @Test
    public void thirdBindHelpBindsAndReturnsOk() throws Exception {
        Host host = Host.initialised();
        host.login("help@test.dev", "secret1");
        UserCenterActivity center = openCenter(host);
        // A login without Google shows the unbound label. The bind click starts
        // ThirdBindHelpActivity for a result, with type set to bind.
        assertEquals(center.getString(R.string.sdk_google_unbound), text(center, R.id.tv_bind_google));
        Host.click(center, R.id.tv_bind_google);
        android.content.Intent intent = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals("bind", intent.getStringExtra("type"));
        ThirdBindHelpActivity help = org.robolectric.Robolectric.buildActivity(ThirdBindHelpActivity.class, intent).setup().get();
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-help", "token", "h@test.dev"));
        Host.click(help, R.id.tv_submit);
        Host.await(help::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
        // The result is delivered by hand so the center's result handler refreshes the label.
        shadowOf(center).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(center.getString(R.string.sdk_google_bound), text(center, R.id.tv_bind_google));
    }

    @Test
    public void bindInfoMapsEachProviderAndThePhone() throws Exception {
        Host.started();
        // Each bindInfo entry sets a flag from its bind value (1 gives true, 0 false) and keeps
        // its name even when unbound. A provider with no entry reads false, and an empty mobile
        // means no phone.
        UserDataManager.INSTANCE.parseLoginData("{\"userData\":{\"uid\":\"1\",\"mobile\":\"\",\"bindInfo\":{"
                + "\"bindFB\":{\"bind\":1,\"otherAccountName\":\"fb\"},\"bd94hi\":{\"bind\":1,\"otherAccountName\":\"x\"},"
                + "\"bdKakao\":{\"bind\":0,\"otherAccountName\":\"k\"}}}}", 0);
        QGUserBindInfo info = UserDataManager.INSTANCE.toUserBindInfo();
        assertTrue(info.isBindFacebook);
        assertEquals("fb", info.fbAccountName);
        assertTrue(info.isBind94Hi);
        assertFalse(info.isBindKaKao);
        assertEquals("k", info.kakaoAccountName);
        assertFalse(info.isBindGoogle);
        assertFalse(info.isBindPhone);
        assertEquals("", info.phoneNum);
        // A non-empty mobile sets the phone flag. After logout the phone number is null, not
        // empty.
        UserDataManager.INSTANCE.parseLoginData("{\"userData\":{\"uid\":\"1\",\"mobile\":\"555\"}}", 0);
        assertTrue(UserDataManager.INSTANCE.toUserBindInfo().isBindPhone);
        UserDataManager.INSTANCE.logout();
        assertNull(UserDataManager.INSTANCE.toUserBindInfo().phoneNum);
    }
}
