/*
 * Registers a content observer on external images and, on each change, queries the newest image by
 * date added. If that image's path contains "screenshot" in any case and differs from the last
 * path sent, the path goes to the given Unity game object and method. One instance is kept, and a
 * new one replaces it when asked for a different activity. Calling startListen twice keeps the
 * first observer; stopListen unregisters it so listening can start again.
 */
package com.zalvorix.gamesdk;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Watches the media store while listening and tells Unity the path of each new screenshot.
 */
public class ScreenShotTool {
    private static final String TAG = "ScreenShotTool";
    private static ScreenShotTool instance;
    private final Activity activity;
    private ContentObserver observer;
    private String lastPath;

    private ScreenShotTool(Activity activity) {
        this.activity = activity;
    }

    public static ScreenShotTool Ins(Activity activity) {
        // Asking with another activity makes a fresh instance that has no observer of its own.
        if (instance == null || instance.activity != activity) {
            instance = new ScreenShotTool(activity);
        }
        return instance;
    }

    public void startListen(final String gameObject, final String method) {
        if (observer != null) return;
        // Changes are delivered on the main thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                String path = latestScreenshot();
                // One screenshot can raise several changes; lastPath keeps the same path from
                // being sent twice in a row.
                if (path != null && !path.equals(lastPath)) {
                    lastPath = path;
                    UnityPlayer.UnitySendMessage(gameObject, method, path);
                }
            }
        };
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stopListen() {
        if (observer == null) return;
        activity.getContentResolver().unregisterContentObserver(observer);
        observer = null;
    }

    /** The newest image whose path names a screenshot, or null. */
    private String latestScreenshot() {
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // Only the first row, the newest image, is examined; if it is not a screenshot, null
            // comes back even when an older image is one.
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && path.toLowerCase().contains("screenshot")) return path;
            }
        } catch (Exception e) {
            // A failed query is logged and reads as no screenshot.
            Log.w(TAG, "query " + e.getMessage());
        }
        return null;
    }
}
