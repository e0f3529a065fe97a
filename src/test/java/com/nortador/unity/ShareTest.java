/*
 * Checks the activity's sharing, store-page and screenshot features, plus the email sender, under
 * Robolectric. Images are written as small PNGs in the cache directory. Facebook shares report
 * back to Unity as messages, while file shares are checked through the next intent the application
 * started. A content provider registered under the media store authority feeds screenshot paths to
 * the activity's change observer. The email test turns on Robolectric's activity checking so that
 * the no-mail-app branch runs.
 */
package com.nortador.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.facebook.share.widget.ShareDialog;
import com.torrelia.auth.EmailSender;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.Calls;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Writes a 4x4 ARGB_8888 bitmap as PNG under the given name in the app cache and returns its
     * path. Try-with-resources closes the stream before the path is handed out.
     */
    private static String image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The path, readable as a content URI too. */
    private static String readable(String path) throws Exception {
        // Registers the file's bytes with the shadow content resolver under the path parsed as a
        // URI. Code that opens that URI through the resolver then reads the PNG.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(Uri.parse(path), new java.io.FileInputStream(path));
        return path;
    }

    private static Intent nextStarted() {
        // Each call removes and returns one started intent, or null when none is queued, so tests
        // read intents in start order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void facebookSharesReachUnity() throws Exception {
        Host host = Host.initialised();
        // Without setNextResult beforehand, the URL share ends in a cancel message with an empty
        // payload.
        host.activity.requestShareUrl("https://game.example", "obj");
        assertEquals("", host.awaitMessage("onShareCancel"));
        // setNextResult decides the outcome of the next share: true leads to a success message and
        // false to a failure message.
        ShareDialog.setNextResult(true);
        host.activity.requestShareImg(readable(image("shot.png")), "obj");
        host.awaitMessage("onShareSuccess");
        ShareDialog.setNextResult(false);
        host.activity.requestShareImg(readable(image("shot2.png")), "obj");
        host.awaitMessage("onShareFailed");
        // Messages are cleared so the following check sees only what requestShare sends, which
        // must be nothing.
        UnityPlayer.MESSAGES.clear();
        host.activity.requestShare("S1", "R1");
        Host.settle();
        assertEquals("", Host.messages());
        // requestShare logs a call whose text holds the store page address for the package.
        assertTrue(Calls.LOG.get(Calls.LOG.size() - 1).contains("play.google.com/store/apps/details?id=com.ct.nhld"));
    }

    @Test
    public void filesGoToTheTargetAppOrTheChooser() throws Exception {
        Host host = Host.initialised();
        String path = image("tt.png");
        host.activity.requestShareToTikTok(path);
        Host.settle();
        // With no activity registered for the target package, nothing is started.
        assertNull("TikTok is not installed", nextStarted());
        ComponentName tiktok = new ComponentName("com.zhiliaoapp.musically", "com.zhiliaoapp.musically.Share");
        // An activity with a SEND_MULTIPLE filter for image types makes the target app resolvable
        // for the multi-file share.
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(tiktok);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(tiktok, filter);
        // Paths are joined with commas, and the resulting intent carries one stream per path: two
        // here.
        host.activity.requestShareToTikTok2(path + "," + image("tt2.png"));
        Host.settle();
        Intent sent = nextStarted();
        assertEquals("com.zhiliaoapp.musically", sent.getPackage());
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // A video path that does not exist starts nothing.
        host.activity.requestShareVideo("/no/such.mp4");
        Host.settle();
        assertNull(nextStarted());
        // A plain image share goes through the system chooser. The wrapped intent's stream is a
        // file-provider content URI, not the raw path.
        host.activity.requestShareImage(path);
        Host.settle();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM)
                .toString().startsWith("content://com.ct.nhld.sdk.fileprovider/"));
    }

    @Test
    public void reviewOpensTheStorePageThenTellsUnity() throws Exception {
        Host host = Host.initialised();
        host.activity.requestOpenReview();
        // The Unity message is awaited first, and only then is the started intent checked to open
        // the package's store page.
        host.awaitMessage("oNOpenReviewFinish");
        assertEquals("https://play.google.com/store/apps/details?id=com.ct.nhld", nextStarted().getDataString());
    }

    /** A media store with one screenshot row. */
    public static class Media extends ContentProvider {
        /**
         * This path is the single row of every query, and null gives an empty cursor. It is static
         * so a test can set it before notifying a change.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The projection, selection and sort are ignored, and only the DATA column is
            // returned.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            if (path != null) cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void screenshotsReachUnityOnlyWhileStarted() throws Exception {
        // The provider is registered before the activity starts, so the activity's media queries
        // reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        Host host = Host.initialised();
        Media.path = "/sdcard/Pictures/Screenshots/Screenshot_1.png";
        // Notifying the external images URI wakes the activity's observer, which forwards the
        // queried path to Unity as OnMsg.
        host.activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        assertEquals(Media.path, host.awaitMessage("OnMsg"));
        UnityPlayer.MESSAGES.clear();
        // After pause and stop, the same change must produce no message.
        host.controller.pause().stop();
        Media.path = "/sdcard/Pictures/Screenshots/Screenshot_2.png";
        host.activity.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        Host.settle();
        assertNull(Host.find("OnMsg"));
    }

    @Test
    public void emailOpensAMailAppOrShowsWhyNot() throws Exception {
        Host host = Host.started();
        // sendEmail starts a mailto intent that carries the CC list and the body as extras.
        EmailSender.INSTANCE.sendEmail(host.activity, new String[]{"a@test.dev"}, new String[]{"c@test.dev"}, "Hi", "Body");
        Intent mail = nextStarted();
        assertEquals("mailto:", mail.getDataString());
        assertEquals("c@test.dev", mail.getStringArrayExtra(Intent.EXTRA_CC)[0]);
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
        // With activity checking on, starting an intent that no activity handles fails, so the
        // next send finds no mail app and shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        EmailSender.INSTANCE.sendEmail(host.activity, "a@test.dev", "", "");
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
    }
}
