// Stand-in for Facebook's share dialog: no Facebook app or server is reached, so nothing is shared and
// the callback hears onCancel, unless a test's own call sets the next outcome.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import standin.Calls;

public class ShareDialog {
    private static Boolean nextShared;

    /** For tests only: true shares, false fails, null cancels. */
    public static void setNextResult(Boolean shared) {
        nextShared = shared;
    }

    /** content is a link (String) or a photo (Bitmap). */
    public static void show(Activity activity, Object content, FacebookCallback<Sharer.Result> callback) {
        Boolean shared = nextShared;
        nextShared = null;
        Calls.record("Facebook.share", content, shared);
        if (shared == null) callback.onCancel();
        else if (shared) callback.onSuccess(new Sharer.Result(String.valueOf(System.currentTimeMillis())));
        else callback.onError(new FacebookException("share failed"));
    }
}
