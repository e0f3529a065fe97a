/*
 * Sends each request on a cached thread pool and delivers the result on the main thread, so post
 * does not block its caller and the callback runs where views can be touched. setup must run
 * first, because post joins the stored server address with the path and adds the stored product
 * code to the body. A call writes the JSON body over one HttpURLConnection, reads the whole
 * answer, and turns it into either data or an ApiError before invoking the callback once.
 */
package com.ct.nhld.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torrelia.auth.ApiError;
import com.torrelia.auth.ResultCallback2;
import com.torrelia.auth.UserDataManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts JSON to the SDK server, whose address is the manifest meta-data SDK_SERVER_URL. Every call
 * carries the product code and, while logged in (hasAuthToken), the auth token; a null parameter is left out. The answer {"code","msg","data"}
 * reaches the callback on the main thread: data on code 0, else an ApiError.
 */
public class SDKHttpUtils {
    private static final String TAG = "SDKHttpUtils";
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static String serverUrl = "";
    private static String productCode = "";

    /**
     * A failed meta-data lookup is only logged and leaves serverUrl unchanged, which is empty at
     * first.
     */
    public static void setup(Context context, String product) {
        productCode = product;
        try {
            serverUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("SDK_SERVER_URL", "");
        } catch (Exception e) {
            Log.e(TAG, "SDK_SERVER_URL " + e.getMessage());
        }
    }

    public static void post(String path, Map<String, ?> params, ResultCallback2<JSONObject> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        final JSONObject body = new JSONObject();
        // The address is fixed when post is called, so a later setup does not change a request
        // already queued.
        final String url = serverUrl + path;
        EXECUTOR.execute(() -> {
            JSONObject data = null;
            ApiError error;
            try {
                if (params != null) {
                    for (Map.Entry<String, ?> e : params.entrySet()) {
                        if (e.getValue() != null) body.put(e.getKey(), e.getValue());
                    }
                }
                // These are put after the caller's parameters, so productCode and authToken
                // replace any parameter with the same key.
                body.put("productCode", productCode);
                if (UserDataManager.INSTANCE.hasAuthToken()) body.put("authToken", UserDataManager.INSTANCE.getAuthToken());
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // Waits up to 10 s to connect and 15 s for each read before throwing into the
                // catch below.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                JSONObject answer;
                // An HTTP error status makes getInputStream throw, so such an answer ends in the
                // catch as a network error instead of being parsed.
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[4096];
                    for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                    answer = new JSONObject(buf.toString("UTF-8"));
                }
                // A missing code reads as -1 and counts as a failure; code 0 with no data object
                // gives onSuccess a null.
                int code = answer.optInt("code", -1);
                if (code == 0) {
                    data = answer.optJSONObject("data");
                    error = null;
                } else {
                    error = new ApiError(code, answer.optString("msg"));
                }
            } catch (Exception e) {
                Log.w(TAG, path + " " + e);
                // Any exception, including an answer that is not JSON, becomes code -1 with the
                // exception's message.
                error = new ApiError(-1, "network error: " + e.getMessage());
            }
            final JSONObject result = data;
            final ApiError failure = error;
            main.post(() -> {
                if (failure == null) callback.onSuccess(result);
                else callback.onFailed(failure);
            });
        });
    }
}
