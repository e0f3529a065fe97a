// Stand-in for the SDK's own server: a small in-memory HTTP server on loopback (JDK httpserver). It
// keeps accounts, verification codes (each one it "mails" is printed), tokens, binds, roles and
// orders, and checks them as the SDK's calls need. Every call is a POST of a JSON object; the answer
// is {"code": 0 | error, "msg": ..., "data": {...}}. The tests and the start example start it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Each request body is parsed as JSON and passed to dispatch while the server's lock is held, so
 * no two requests change the state at once; any exception becomes a code-500 JSON answer, still
 * sent with HTTP status 200. Dispatch first rejects a wrong productCode and then serves the calls
 * that need no login. For every other path it looks up the authToken in tokens, which login fills
 * with a new UUID at each sign-in. Codes are kept by type and address: takeCode removes a matching
 * code, while codeMatches leaves it in place for a later call.
 */
public class SdkServer {
    public static final int PORT = 18089;
    /** The product the server knows, as the manifest's QKproductCode gives it less its first two characters. */
    public static final String PRODUCT_CODE = "10086";
    private static SdkServer running;

    /** What init answers as productConfig; a test may change it. */
    public final JSONObject productConfig = new JSONObject();
    /** The last code mailed to each address, by "type:email". */
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    public final Map<String, JSONObject> roles = new HashMap<>();
    public int heartbeats;
    private final Map<String, User> tokens = new HashMap<>();
    private final Random random = new Random();
    private int nextUid = 100000;

    public static class User {
        public String uid;
        public String email;
        public String password;
        public String openType;
        public boolean guest;
        public boolean fresh = true;
        public String refundOrderId;
        public final Map<String, String> binds = new LinkedHashMap<>();
    }

    /** Starts the server once per class loader; later calls return the running one. */
    public static synchronized SdkServer start() throws IOException {
        if (running == null) {
            SdkServer server = new SdkServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/", server::handle);
            http.start();
            running = server;
            System.out.println("[server] SDK server stand-in on http://127.0.0.1:" + PORT);
        }
        return running;
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject answer;
        try {
            JSONObject req = new JSONObject(read(ex.getRequestBody()));
            synchronized (this) {
                answer = dispatch(ex.getRequestURI().getPath(), req);
            }
        } catch (Exception e) {
            answer = error(500, String.valueOf(e));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject dispatch(String path, JSONObject req) throws JSONException {
        if (!PRODUCT_CODE.equals(req.optString("productCode"))) {
            return error(40001, "unknown product code: '" + req.optString("productCode") + "'");
        }
        String email = req.optString("email");
        switch (path) {
            case "/v1/sys/init":
                return ok(new JSONObject().put("channelId", "1").put("region", "US")
                        .put("communityLink", "https://community.example/" + PRODUCT_CODE)
                        .put("productConfig", productConfig));
            case "/v1/sys/agreement":
                return ok(new JSONObject().put("title", "User agreement").put("url", "https://terms.example/" + PRODUCT_CODE));
            case "/v1/auth/sendCode":
                return sendCode(email, req.optInt("type"), req);
            case "/v1/auth/register": {
                if (users.containsKey(email)) return error(40003, "account already exists");
                if (productConfig.optBoolean("regMailVerify") && !takeCode(1, email, req.optString("code"))) return error(40006, "wrong code");
                User u = newUser("13", false);
                u.email = email;
                u.password = req.optString("password");
                u.binds.put("bindEmail", email);
                users.put(email, u);
                return login(u);
            }
            case "/v1/auth/login": {
                User u = users.get(email);
                if (u == null || u.guest) return error(40004, "account not found");
                if (!u.password.equals(req.optString("password"))) return error(40005, "wrong password");
                return login(u);
            }
            case "/v1/auth/guest": {
                String key = "guest:" + req.optString("deviceId");
                User u = users.get(key);
                if (u == null) users.put(key, u = newUser("1", true));
                return login(u);
            }
            case "/v1/auth/third": {
                String key = "third:" + req.optString("openType") + ":" + req.optString("openId");
                if (req.optString("openId").isEmpty() || req.optString("token").isEmpty()) return error(40002, "params error");
                User u = users.get(key);
                if (u == null) {
                    users.put(key, u = newUser(req.optString("openType"), false));
                    u.binds.put(bindKey(u.openType), req.optString("openId"));
                }
                return login(u);
            }
            case "/v1/auth/resetPwd": {
                User u = users.get(email);
                if (u == null) return error(40004, "account not found");
                if (!takeCode(4, email, req.optString("code"))) return error(40006, "wrong code");
                u.password = req.optString("password");
                return ok(new JSONObject());
            }
        }
        User u = tokens.get(req.optString("authToken"));
        if (u == null) return error(40007, "not logged in");
        switch (path) {
            case "/v1/auth/asyUonline":
                heartbeats++;
                return ok(new JSONObject());
            case "/v1/user/center":
                return ok(new JSONObject().put("uid", u.uid).put("username", name(u))
                        .put("roleCount", roles.containsKey(u.uid) ? 1 : 0));
            case "/v1/user/changePwd":
                if (u.password == null || !u.password.equals(req.optString("oldPassword"))) return error(40005, "wrong password");
                u.password = req.optString("newPassword");
                return ok(new JSONObject());
            case "/v1/user/bindEmail": {
                User other = users.get(email);
                if (other != null && other != u) return error(40045, "email already bound");
                if (!productConfig.optBoolean("closeBdMailVerify") && !takeCode(2, email, req.optString("code"))) return error(40006, "wrong code");
                users.values().remove(u);
                users.put(email, u);
                u.email = email;
                u.guest = false;
                u.password = req.optString("password");
                u.binds.put("bindEmail", email);
                return ok(binds(u));
            }
            case "/v1/user/verifyCode":
                if (!email.equals(u.email) || !codeMatches(req.optInt("type"), email, req.optString("code"))) {
                    return error(40006, "wrong code");
                }
                return ok(new JSONObject());
            case "/v1/user/changeEmail": {
                String old = req.optString("oldEmail");
                if (!old.equals(u.email) || !codeMatches(3, old, req.optString("oldCode"))) return error(40006, "wrong code");
                if (users.containsKey(email)) return error(40045, "email already bound");
                if (!takeCode(2, email, req.optString("code")) || !takeCode(3, old, req.optString("oldCode"))) return error(40006, "wrong code");
                users.remove(old);
                users.put(email, u);
                u.email = email;
                u.binds.put("bindEmail", email);
                return ok(binds(u));
            }
            case "/v1/user/bind": {
                String key = bindKey(req.optString("openType"));
                if (key == null || req.optString("openId").isEmpty()) return error(40002, "params error");
                if (u.binds.containsKey(key)) return error(40046, "already bound");
                u.binds.put(key, req.optString("openId"));
                return ok(binds(u));
            }
            case "/v1/user/unbind": {
                String key = bindKey(req.optString("openType"));
                if (key == null || u.binds.remove(key) == null) return error(40047, "not bound");
                return ok(binds(u));
            }
            case "/v1/user/delete":
                users.values().remove(u);
                tokens.values().removeIf(x -> x == u);
                return ok(new JSONObject());
            case "/v1/role/update":
                roles.put(u.uid, req);
                return ok(new JSONObject());
            case "/v1/order/create": {
                String orderId = "SDK" + (orders.size() + 1) + "-" + u.uid;
                JSONObject order = new JSONObject(req.toString()).put("orderId", orderId).put("uid", u.uid)
                        .put("status", "created").put("role", roles.get(u.uid));
                order.remove("authToken");
                orders.put(orderId, order);
                return ok(new JSONObject().put("orderId", orderId));
            }
            case "/v1/order/verify": {
                JSONObject order = orders.get(req.optString("orderId"));
                if (order == null || !order.optString("uid").equals(u.uid)) return error(40010, "order not found");
                JSONObject purchase = new JSONObject(req.optString("purchase", "{}"));
                if (!purchase.optString("productId").equals(order.optString("goodsId"))) return error(40011, "purchase does not match order");
                order.put("status", "paid").put("purchase", purchase);
                JSONObject refund = u.refundOrderId == null ? null : orders.get(u.refundOrderId);
                if (refund != null && refund.optString("productOrderId").equals(order.optString("productOrderId"))) {
                    refund.put("status", "repaid");
                    u.refundOrderId = null;
                }
                return ok(order);
            }
            case "/v1/order/finish": {
                JSONObject order = orders.get(req.optString("orderId"));
                if (order == null) return error(40010, "order not found");
                order.put("status", "finished");
                return ok(new JSONObject());
            }
        }
        return error(404, "no such call: " + path);
    }

    private JSONObject sendCode(String email, int type, JSONObject req) throws JSONException {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(40002, "params error");
        if (type == 1 && users.containsKey(email)) return error(40003, "account already exists");
        if (type == 4 && !users.containsKey(email)) return error(40004, "account not found");
        if (type == 3) {
            User u = tokens.get(req.optString("authToken"));
            if (u == null || !email.equals(u.email)) return error(40004, "account not found");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + email, code);
        System.out.println("[server] mail to " + email + ": your code (type " + type + ") is " + code);
        return ok(new JSONObject());
    }

    private boolean codeMatches(int type, String email, String code) {
        return !code.isEmpty() && code.equals(codes.get(type + ":" + email));
    }

    private boolean takeCode(int type, String email, String code) {
        return codeMatches(type, email, code) && codes.remove(type + ":" + email) != null;
    }

    private User newUser(String openType, boolean guest) {
        User u = new User();
        u.uid = String.valueOf(++nextUid);
        u.openType = openType;
        u.guest = guest;
        return u;
    }

    private static String bindKey(String openType) {
        switch (openType) {
            case "6": return "bindFB";
            case "8": return "bindGoogle";
            case "13": return "bindEmail";
            default: return null;
        }
    }

    private static String name(User u) {
        return u.email != null ? u.email : (u.guest ? "guest" : "user") + u.uid;
    }

    private JSONObject binds(User u) throws JSONException {
        JSONObject b = new JSONObject();
        for (Map.Entry<String, String> e : u.binds.entrySet()) {
            b.put(e.getKey(), new JSONObject().put("bind", 1).put("otherAccountName", e.getValue()));
        }
        return b;
    }

    private JSONObject login(User u) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        JSONObject user = new JSONObject().put("uid", u.uid).put("displayUid", u.uid).put("username", name(u))
                .put("token", token).put("isGuest", u.guest).put("isNewUser", u.fresh)
                .put("openType", u.openType).put("mobile", "").put("bindInfo", binds(u));
        u.fresh = false;
        JSONObject data = new JSONObject().put("authToken", token).put("userData", user);
        JSONObject refund = u.refundOrderId == null ? null : orders.get(u.refundOrderId);
        if (refund != null) data.put("refundOrder", refund);
        return ok(data);
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("msg", "ok").put("data", data);
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("code", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        String s = out.toString("UTF-8");
        return s.isEmpty() ? "{}" : s;
    }
}
