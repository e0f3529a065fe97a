/*
 * Checks that TestAction replays queued touch events in order against the activity's window, and
 * that an event queued with a name holds the queue until CheckSuccess releases it. Two buttons are
 * placed side by side and their centres are measured after layout; then DOWN/UP pairs are queued
 * at those points. The shadow makes injected events reach the window: it posts each one to the
 * main looper and blocks the caller until it has run. It therefore has to be called off the main
 * thread, or the latch would never open.
 */
package com.nortador.unity;

import static org.junit.Assert.assertEquals;

import android.hardware.input.InputManagerGlobal;
import android.view.InputEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.zalvorix.gamesdk.TestAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestActionTest.InjectingInputManager.class)
public class TestActionTest {

    /** Android's input system delivers an injected event to the app's window; Robolectric's lacks that step. */
    @Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
    public static class InjectingInputManager extends ShadowInputManagerGlobal {
        /**
         * Dispatches the event on the main looper and waits on the latch until that has happened,
         * then reports success with true.
         */
        @Implementation
        protected boolean injectInputEvent(InputEvent event, int mode, int targetUid) throws InterruptedException {
            java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                ShadowUiAutomation.injectInputEvent(event);
                done.countDown();
            });
            done.await();
            return true;
        }
    }

    @Test
    public void queuedTouchesClickInOrderAndACheckedOneWaitsForCheckSuccess() throws Exception {
        UnityPlayer.MESSAGES.clear();
        // setup() runs the full start-up lifecycle, so the added views can be laid out and
        // measured.
        CTYGameActivity activity = Robolectric.buildActivity(CTYGameActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        int[][] at = new int[2][2];
        Button[] buttons = new Button[2];
        for (int i = 0; i < 2; i++) {
            Button b = new Button(activity);
            String name = "b" + i;
            b.setOnClickListener(v -> clicks.add(name));
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(100, 100);
            // Left margins of 0 and 150 with a width of 100 keep the two buttons apart.
            p.leftMargin = i * 150;
            activity.addContentView(b, p);
            buttons[i] = b;
        }
        // Layout must finish before getLocationInWindow returns real positions.
        Host.settle();
        for (int i = 0; i < 2; i++) {
            buttons[i].getLocationInWindow(at[i]);
            // Adds half of the 100-pixel size so each touch lands on the button's centre.
            at[i][0] += 50;
            at[i][1] += 50;
        }
        TestAction.GetInstance().Init(activity);
        // A second Init must not double the replay: the later checks expect exactly one click per
        // queued pair.
        TestAction.GetInstance().Init(activity);
        TestAction.GetInstance().AddTestOption(MotionEvent.ACTION_DOWN, "", 0, 0, at[1][0], at[1][1]);
        TestAction.GetInstance().AddTestOption(MotionEvent.ACTION_UP, "", 0, 0, at[1][0], at[1][1]);
        // An empty name needs no check, so this pair runs at once and clicks b1.
        Host.await(() -> clicks.size() == 1);
        // The name Start makes the replay pause here and ask Unity through a CheckAction message
        // before delivering the touch.
        TestAction.GetInstance().AddTestOption(MotionEvent.ACTION_DOWN, "Start", 20, 0, at[0][0], at[0][1]);
        TestAction.GetInstance().AddTestOption(MotionEvent.ACTION_UP, "", 0, 0, at[0][0], at[0][1]);
        Host.await(() -> Host.find("CheckAction") != null);
        Host.settle();
        // b0 has not been clicked yet, because the named DOWN is held until CheckSuccess.
        assertEquals("[b1]", clicks.toString());
        assertEquals("[TestAction]", UnityPlayer.MESSAGES.get(0)[0]);
        String asked = Host.find("CheckAction");
        // The payload joins the name and a number with +, and CheckSuccess must pass that number
        // back.
        assertEquals("Start+3", asked);
        // Echoing 3 releases the held pair, so b0 is clicked second.
        TestAction.GetInstance().CheckSuccess(3);
        Host.await(() -> clicks.size() == 2);
        assertEquals("[b1, b0]", clicks.toString());
    }
}
