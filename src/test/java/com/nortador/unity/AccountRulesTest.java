/*
 * Checks the account rules under Robolectric. It covers the email and password patterns, how
 * parsed login data decides the open type and reports a registration, and how saved accounts fill
 * the login form and its account dropdown. UserDataManager, AccountStore and the register listener
 * are singletons shared by all tests, so the registration test puts the listener back in finally.
 */
package com.nortador.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ct.nhld.ActivityStackManager;
import com.ct.nhld.R;
import com.ct.nhld.activity.LoginActivity;
import com.torrelia.auth.AccountStore;
import com.torrelia.auth.InputValidator;
import com.torrelia.auth.UserDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Calls;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void emailAndPasswordRules() {
        assertTrue(InputValidator.Companion.isValidEmail("a.b+c@mail.example.org"));
        // Each bad email misses a part of the pattern: null, empty, no dotted suffix after @, a
        // space, and nothing before @.
        for (String bad : Arrays.asList(null, "", "a@b", "a b@c.de", "@c.de")) {
            assertFalse(bad, InputValidator.Companion.isValidEmail(bad));
        }
        assertTrue(InputValidator.Companion.isValidPassword("abc123"));
        assertTrue(InputValidator.Companion.isValidPassword("12345678901234567890"));
        // abc12 has 5 characters and the long one 21, one past each edge of the 6-to-20 rule; abc
        // 123 fails on its space.
        for (String bad : Arrays.asList(null, "abc12", "123456789012345678901", "abc 123")) {
            assertFalse(bad, InputValidator.Companion.isValidPassword(bad));
        }
    }

    private static String openTypeOf(String openType, boolean guest) {
        // Builds login JSON with a token, uid 7 and the guest flag, adding openType only when one
        // is given, then reads back the open type that the SDK user data reports.
        UserDataManager.INSTANCE.parseLoginData("{\"authToken\":\"t\",\"userData\":{\"uid\":\"7\",\"isGuest\":" + guest
                + (openType == null ? "" : ",\"openType\":\"" + openType + "\"") + "}}", 0);
        return UserDataManager.INSTANCE.toSdkUserData().getOpenType();
    }

    @Test
    public void openTypeFallsBackByGuestState() throws Exception {
        Host.started();
        // A non-guest with openType 0 comes out as 13, a guest with none as 1, and a given 6 is
        // kept even for a guest.
        assertEquals("13", openTypeOf("0", false));
        assertEquals("1", openTypeOf(null, true));
        assertEquals("6", openTypeOf("6", true));
    }

    @Test
    public void onlyANewUserLoginReportsRegistration() throws Exception {
        Host.started();
        List<String> registered = new ArrayList<>();
        ActivityStackManager.getInstance().setRegisterListener((uid, name) -> registered.add(uid + "/" + name));
        try {
            // Counts are taken relative to earlier events, since the log outlives each test.
            int reports = count();
            UserDataManager.INSTANCE.parseLoginData("{\"userData\":{\"uid\":\"8\",\"username\":\"old\"}}", 0);
            // Login data without isNewUser adds no registration event.
            assertEquals(reports, count());
            UserDataManager.INSTANCE.parseLoginData("{\"userData\":{\"uid\":\"9\",\"username\":\"new\",\"isNewUser\":true,\"openType\":\"13\"}}", 0);
            // isNewUser true adds exactly one event and calls the register listener once with uid
            // and name, giving 9/new.
            assertEquals(reports + 1, count());
            assertEquals(Arrays.asList("9/new"), registered);
            // Malformed JSON makes parseLoginData return false.
            assertFalse(UserDataManager.INSTANCE.parseLoginData("{not json", 0));
        } finally {
            // Clearing the listener keeps it from catching later tests' logins.
            ActivityStackManager.getInstance().setRegisterListener(null);
        }
    }

    private static int count() {
        // Counts logged calls that mention af_complete_registration.
        return (int) Calls.LOG.stream().filter(l -> l.contains("af_complete_registration")).count();
    }

    @Test
    public void savedAccountsFillTheFormAndCanBeRemoved() throws Exception {
        Host host = Host.initialised();
        // With one saved account the form is prefilled with it, and the dropdown toggle is hidden.
        AccountStore.getInstance().addAccount("only@test.dev");
        host.activity.requestLogin();
        LoginActivity login = Host.next(LoginActivity.class);
        assertEquals("only@test.dev", ((TextView) login.findViewById(R.id.et_email)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.fl_email_more).getVisibility());

        // Each add goes to the front, so the store ends as a, b, not-an-email, only, and a
        // prefills the form.
        AccountStore.getInstance().addAccount("not-an-email");
        AccountStore.getInstance().addAccount("b@test.dev");
        AccountStore.getInstance().addAccount("a@test.dev");
        host.activity.requestLogin();
        login = Host.next(LoginActivity.class);
        assertEquals("a@test.dev", ((TextView) login.findViewById(R.id.et_email)).getText().toString());
        Host.click(login, R.id.fl_email_more);
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The rows sit in the first child of the popup's content view.
        ViewGroup rows = (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // Four accounts are saved, but the invalid email gets no row, leaving a, b and only.
        assertEquals("invalid entries are left out", 3, rows.getChildCount());
        // Deleting row 1, b, removes it from the store but keeps the invalid entry that the list
        // hid.
        rows.getChildAt(1).findViewById(R.id.qg_img_login_info_delete).performClick();
        assertEquals(Arrays.asList("a@test.dev", "not-an-email", "only@test.dev"),
                AccountStore.getInstance().getAccountInfo().getAccounts());
        // Picking a row closes the popup.
        rows.getChildAt(0).findViewById(R.id.qg_txt_login_item).performClick();
        assertFalse(popup.isShowing());
    }
}
