/*
 * Drives the game activity's floating button and its account menu, checking what each tap starts
 * or shows. floats counts the button by its text in the host window. menuItem opens the button's
 * popup and taps one entry, idling the main looper after each step so posted work runs. The
 * showMenu flag lives in a global config that one test changes, so reset restores it after every
 * test.
 */
package com.nortador.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.ct.nhld.QuickGameManager;
import com.ct.nhld.R;
import com.ct.nhld.activity.LoginActivity;
import com.ct.nhld.activity.WebActivity;
import com.ct.nhld.user.activity.UserCenterActivity;
import com.torrelia.auth.GlobalConfigHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    @After
    public void reset() {
        // GlobalConfigHolder is a process-wide singleton, so the false set in
        // noMenuWhenShowMenuIsOff would otherwise hide the menu in whichever test runs next.
        GlobalConfigHolder.INSTANCE.getConfig().showMenu = true;
    }

    private static List<View> floats(Host host) {
        // Searches only the host's decor view, so the count reads 0 when the button is closed and
        // 1 when it is shown.
        ArrayList<View> found = new ArrayList<>();
        host.activity.getWindow().getDecorView().findViewsWithText(found,
                host.activity.getString(R.string.sdk_float_button), View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /** Taps the float button, then item n (from 1) of the account menu. */
    private static void menuItem(Host host, int n) {
        host.activity.requestShowFloat();
        // The show request is posted, not applied at once; idling lets the button appear before
        // get(0) looks it up.
        shadowOf(Looper.getMainLooper()).idle();
        floats(host).get(0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup items = (ViewGroup) popup.getContentView();
        // The entries are, in order: 1 user center, 2 community page, 3 customer service and 4
        // bind or login, matching how the tests below use them.
        assertEquals(4, items.getChildCount());
        items.getChildAt(n - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void floatButtonShowsOnceAndCloses() throws Exception {
        // An activity that was only constructed, never created, must take a show request without
        // throwing; it is not the host's window, so the count below ignores it.
        Robolectric.buildActivity(CTYGameActivity.class).get().requestShowFloat();
        Host host = Host.initialised();
        host.activity.requestShowFloat();
        host.activity.requestShowFloat();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, floats(host).size());
        host.activity.requestCloseFloat();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, floats(host).size());
    }

    @Test
    public void menuOpensUserCenterCommunityAndCustomerService() throws Exception {
        Host host = Host.initialised();
        menuItem(host, 1);
        Host.next(UserCenterActivity.class);
        menuItem(host, 2);
        WebActivity web = Host.next(WebActivity.class);
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        // The community entry opens a WebActivity whose first content child is the WebView, and
        // that WebView must have loaded the community page.
        assertEquals("https://community.example/10086", shadowOf(page).getLastLoadedUrl());
        List<String> clicks = new ArrayList<>();
        // The third entry calls back into the game instead of starting a screen; the list records
        // each call.
        QuickGameManager.getInstance().setCustomerServiceCallback(() -> clicks.add("service"));
        menuItem(host, 3);
        assertEquals("[service]", clicks.toString());
    }

    @Test
    public void bindOrLoginAsksAGuestFirstWhenGuestShowBind() throws Exception {
        Host host = Host.initialised("guestShowBind");
        host.guest();
        menuItem(host, 4);
        // With guestShowBind on, a guest first gets a confirm dialog, and no screen starts until
        // its positive button is pressed.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.next(LoginActivity.class);
    }

    @Test
    public void bindOrLoginGoesStraightToLoginWithoutGuestShowBind() throws Exception {
        Host host = Host.initialised();
        host.guest();
        menuItem(host, 4);
        Host.next(LoginActivity.class);
    }

    @Test
    public void noMenuWhenShowMenuIsOff() throws Exception {
        Host host = Host.initialised();
        GlobalConfigHolder.INSTANCE.getConfig().showMenu = false;
        host.activity.requestShowFloat();
        shadowOf(Looper.getMainLooper()).idle();
        floats(host).get(0).performClick();
        // With showMenu false the tap opens no popup.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void customServiceRequestsStayBehindTheClassProbe() throws Exception {
        Host host = Host.initialised();
        host.activity.requestCustomInit("", "", "", "", "", "", "", "", "", "");
        host.activity.requestGoChatActivity();
        // These customer-service requests must post nothing to the main looper.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
    }
}
