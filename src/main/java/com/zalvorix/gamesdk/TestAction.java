/*
 * Replays queued touch actions into the app for automated testing, with one background thread
 * carrying them out in order. AddTestOption fills an Option, reusing one from a cache pool when it
 * can, and appends it to the queue. The worker takes the head and can ask Unity to check a path,
 * polling until CheckSuccess echoes that uid. It then injects a MotionEvent through
 * Instrumentation, marks the point on an overlay PosView and waits. Init must run before
 * AddTestOption, since it creates the lists and Instrumentation and starts the worker.
 */
package com.zalvorix.gamesdk;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestAction {

    private static TestAction instance;

    public static TestAction GetInstance(){
        if (instance == null) {
            instance = new TestAction();
        }

        return instance;
    }

    public void Init(final Activity activity){
        // A non-null list means Init already ran, so later calls return here and the worker is
        // started once.
        if (list != null) {
            return;
        }
        // The game thread and the worker share both lists, so each call on them is synchronized.
        list = Collections.synchronizedList(new ArrayList<Option>());
        listCachePool = Collections.synchronizedList(new ArrayList<Option>());
        inst = new Instrumentation();
        thread.start();
        // The overlay is built on the UI thread and fills the screen, so the marker is drawn at
        // the raw touch coordinates.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view = new PosView(activity);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                activity.addContentView(view, params);
            }
        });
    }

    public void AddTestOption(int actionType,String checkPath,int checkTime,int waitTime,float x,float y){
        Option option = null;
        // A pooled Option is reused when one exists; every field is overwritten below.
        if (listCachePool.isEmpty()) {
            option = new Option();
        }else {
            option = listCachePool.get(0);
            listCachePool.remove(0);
        }
        // Ids start at 1 and rise by one per call, keeping them apart from the idle values -1 and
        // -2.
        option.uid = ++nowAllotId;
        option.actId = actionType;
        option.x = x;
        option.y = y;
        option.checkPath = checkPath;
        option.checkTime = checkTime;
        option.waitTime = waitTime;
        list.add(option);
    }

    /**
     * The worker's poll loop ends once this uid matches the action in progress.
     */
    public void CheckSuccess(int uid){
        recieveId = uid;
    }

    private int nowAllotId = 0;
    private volatile int doingId = -1;
    private volatile int recieveId = -2;

    private Instrumentation inst;
    private List<Option>list;
    private List<Option>listCachePool;
    private PosView view;
    private Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (list.isEmpty()) {
                    try {
                        Thread.sleep(100);
                        // Redrawing while idle lets the marker vanish after its 1500 ms.
                        view.postInvalidate();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                Option op = list.get(0);
                list.remove(0);

                // doingId is set before the request goes out, so even a fast reply matches.
                doingId = op.uid;
                if (op.checkTime > 0 && !op.checkPath.isEmpty()) {
                    while (true) {
                        try {
                            // The request is resent every checkTime ms until the game confirms;
                            // the text is the path, a plus sign and the uid, such as "Btn+7".
                            UnityPlayer.UnitySendMessage("[TestAction]", "CheckAction", op.checkPath+"+"+op.uid);
                            Thread.sleep(op.checkTime);
                            view.postInvalidate();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (recieveId == doingId) {
                            break;
                        }
                    }
                }
                // The distinct idle values keep the two ids unequal between actions.
                doingId = -1;
                recieveId = -2;

                view.SetPos(op.x, op.y);
                view.postInvalidate();
                // actId is used directly as the action, e.g. 0 for ACTION_DOWN and 1 for
                // ACTION_UP, so a tap needs two queued options.
                MotionEvent event = MotionEvent.obtain(
                        SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(),
                        op.actId, op.x, op.y, 0);
                // sendPointerSync blocks until the event is handled and must not run on the main
                // thread, so it runs on this worker.
                inst.sendPointerSync(event);
                // The Option returns to the pool only after its fields are read.
                listCachePool.add(op);
                event.recycle();
                if (op.waitTime > 0) {
                    try {
                        Thread.sleep(op.waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    });

    /**
     * Draws a half-transparent red circle of radius 30 px at the last injected point for 1.5 s.
     */
    public class PosView extends View {

        private Paint paint = new Paint();
        private float posX;
        private float posY;
        private long showTime;

        public PosView(Context context) {
            super(context);
            setClickable(false);
            paint.setColor(0x88FF0000);
        }

        public void SetPos(float x, float y){
            posX = x;
            posY = y;
            showTime = System.currentTimeMillis();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (System.currentTimeMillis() - showTime < 1500) {
                canvas.drawCircle(posX, posY, 30, paint);
            }
        }
    }


    public class Option{
        public int uid; //唯一标识(自增1)
        public int actId;
        public float x;
        public float y;
        public String checkPath;
        public int checkTime;
        public int waitTime;
    }
}
