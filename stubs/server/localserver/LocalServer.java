package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Local stand-in for the app's back end (jobs.md §3): plain HTTP on 127.0.0.1, state from data.json, kept in
 * memory (data()). Endpoints are entries of {@link #open}/{@link #auth}/{@link #pages}, keyed by path under SERVER_URL.
 * <p>
 * wd_data: loginRequest replies carry "wd_data" when server.encrypt is true (the default), so the app turns on
 * RequestThread's AES layer with the session key after sign-in. Every key involved is in plain form in the app
 * (session key from this server, IV in AESUtils, SMS key in RequestThread, sign suffix in SignUtil), so this
 * server decrypts any request that has wd_data (key from its token, or the fixed key for SMS), checks wd_sign,
 * and encrypts the reply with the same key; plain requests get plain replies.
 */
public class LocalServer {
    static final String IV = "dMitHORyqbeYVE0o", SMS_KEY = "AES_KEY_16_CHARS", SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";

    /** One endpoint: the (decrypted) request and, on {@link #auth} paths, the signed-in user. */
    public interface Api { JSONObject call(JSONObject q, JSONObject user); }

    public final Map<String, Api> open = new HashMap<>(), auth = new HashMap<>();
    /** GET pages: path → HTML, given the query string. */
    public final Map<String, Function<String, String>> pages = new HashMap<>();
    final Set<String> fixedKey = Set.of("mApi/sendSms", "mApi/verifySmsCode");

    private final JSONObject data;
    private final HttpServer http;
    private final SecureRandom rnd = new SecureRandom();

    private LocalServer(int port, String dataFile) throws IOException {
        data = JSONObject.fromObject(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8));
        data.put("im_temp", new JSONObject());
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static LocalServer start(int port, String dataFile) throws IOException { return new LocalServer(port, dataFile); }
    public int port() { return http.getAddress().getPort(); }
    public String url() { return "http://127.0.0.1:" + port() + "/"; }
    /** The live store; lock it while changing it from a test. */
    public JSONObject data() { return data; }
    public void stop() { http.stop(0); }

    public static void main(String[] a) throws IOException {
        LocalServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8765, a.length > 1 ? a[1] : "stubs/server/data.json");
        System.out.println("LocalServer " + s.url());
    }

    private void routes() {
        open.put("mApi/getSysGobleParam", (q, u) -> ok(data.get("sys_param"), null));
        open.put("mApi/loginRequest", this::loginRequest);
        open.put("mApi/login", this::login);
        open.put("mApi/thirdPartyLogin", this::thirdPartyLogin);
        open.put("mApi/VerifyToken", this::verifyToken);
        open.put("mApi/getAppInfo", this::appInfo);
        open.put("mApi/sendSms", this::sendSms);
        open.put("mApi/verifySmsCode", this::verifySms);
        auth.put("mApi/GetUserInfo", (q, u) -> ok(userInfo(u), null));
        auth.put("mApi/GetUserMenu", (q, u) -> ok(menus(u), null));
        auth.put("mApi/getPasswordOverdueDay", this::overdue);
        auth.put("mApi/GetUnreadMsgCount", (q, u) -> ok(count("messages", m -> m.optInt("userid") == u.optInt("id") && m.optInt("readed") == 0), null));
        auth.put("mApi/Logout", (q, u) -> { tokens(u).remove(q.optString("token")); return ok("", null); });
        pages.put("privacy", q -> "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>隐私政策</title></head><body>"
                + data.getString("privacy") + "</body></html>");
    }

    // ---- endpoints ----

    private JSONObject loginRequest(JSONObject q, JSONObject x) {
        JSONObject unit = unitOf(q), u = user(unit, q.optString("account").trim());
        if (u == null) return res(6, "用户名或密码错误");
        String key = randomKey();
        u.put("session_key", key);
        int des = srv().optInt("des_type"); // 1: key = account, password sent as is; else key = md5(pwd), password sent as md5
        JSONObject r = info(ok(aes(key, des == 1 ? u.getString("account") : md5(u.getString("password")), true), des));
        r.put("unit_id", unit.getString("unit_id"));
        if (srv().optBoolean("encrypt")) r.put("wd_data", "");
        return r;
    }

    private JSONObject login(JSONObject q, JSONObject x) {
        JSONObject unit = unitOf(q), u = checkPwd(unit, q);
        if (!u.optBoolean("sms")) return ok(issue(u), data2(unit));
        u.put("sms_pending", true);
        sendCode(unit, u); // the code goes out with the 623 reply; the popup's send button is for a resend after 60 s
        JSONObject r = res(623, "需要短信验证");
        r.put("data", "");
        r.put("data2", data2(unit));
        return r;
    }

    /** Known im_code: sign-in. Unknown: 632 with a temp_code; the password sign-in then sent with it binds im_code. */
    private JSONObject thirdPartyLogin(JSONObject q, JSONObject x) {
        JSONObject unit = unitOf(q), temps = data.getJSONObject("im_temp"), u;
        String im = q.optString("im_code"), temp = q.optString("temp_code");
        if (!temp.isEmpty()) {
            JSONObject t = temps.optJSONObject(temp);
            if (t == null || !t.getString("unit").equals(unit.getString("unit_no"))) return res(1, "绑定已失效，请重新授权");
            u = checkPwd(unit, q);
            temps.remove(temp);
            t.remove("unit");
            if (!u.has("im_bind")) u.put("im_bind", new JSONArray());
            u.getJSONArray("im_bind").add(t);
        } else {
            if (im.isEmpty()) return res(1, "授权码为空");
            u = find("users", v -> v.optString("unit").equals(unit.getString("unit_no")) && v.optJSONArray("im_bind") != null
                    && v.getJSONArray("im_bind").stream().anyMatch(b -> im.equals(((JSONObject) b).optString("im_code"))));
            if (u == null) {
                String tc = hex(8);
                JSONObject t = new JSONObject();
                t.put("im_type", q.optString("im_type"));
                t.put("im_code", im);
                t.put("unit", unit.getString("unit_no"));
                temps.put(tc, t);
                JSONObject r = res(632, "账号未绑定");
                r.put("data", tc);
                return r;
            }
            u.put("session_key", randomKey());
        }
        String key = u.getString("session_key");
        JSONObject r = ok(issue(u), data2(unit));
        r.put("data3", aes(key, im, true));
        return r;
    }

    private JSONObject verifyToken(JSONObject q, JSONObject x) {
        JSONObject u = byToken(q.optString("token"));
        if (u == null) return res(1, "登录已失效，请重新登录"); // Welcome reads any non-zero code as "go to login"
        JSONObject unit = find("units", v -> v.getString("unit_no").equals(u.getString("unit")));
        JSONObject r = info(ok(q.getString("token"), data2(unit)));
        r.put("unit_id", unit.getString("unit_id"));
        return r;
    }

    private JSONObject appInfo(JSONObject q, JSONObject x) {
        JSONObject a = data.getJSONObject("app");
        if (!a.getString("name").equals(q.optString("name"))) return res(1, "未知应用");
        JSONObject d = JSONObject.fromObject(a);
        if (ver(a.getString("big") + "." + a.getString("small")) <= ver(q.optString("version"))) {
            d.put("url", ""); // the app is current: nothing to download
            d.put("is_must_update", 0);
        }
        return ok(d, null);
    }

    private JSONObject sendSms(JSONObject q, JSONObject x) {
        JSONObject unit = unitOf(q), u = user(unit, q.optString("sms_account").trim());
        if (u == null || !u.optBoolean("sms_pending")) return res(1, "无需短信验证");
        sendCode(unit, u);
        return res(0, "验证码已发送");
    }

    private void sendCode(JSONObject unit, JSONObject u) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        u.put("sms_code", code);
        System.out.println("[SMS] to " + u.optString("telphone") + " (" + unit.getString("unit_no") + "/" + u.getString("account") + "): 验证码 " + code);
    }

    private JSONObject verifySms(JSONObject q, JSONObject x) {
        JSONObject unit = unitOf(q), u = user(unit, q.optString("sms_account").trim());
        if (u == null || u.optString("sms_code").isEmpty() || !u.getString("sms_code").equals(q.optString("code").trim()))
            return res(1, "验证码错误");
        u.remove("sms_code");
        u.remove("sms_pending");
        return ok(issue(u), data2(unit));
    }

    private JSONObject overdue(JSONObject q, JSONObject u) {
        int valid = srv().optInt("password_valid_days"), left = valid;
        String since = u.optString("pwd_date");
        boolean remind = false;
        if (valid > 0 && !since.isEmpty()) {
            left = valid - (int) ChronoUnit.DAYS.between(LocalDate.parse(since), LocalDate.now());
            remind = left <= srv().optInt("password_remind_days");
        }
        JSONObject d = new JSONObject();
        d.put("is_remind", remind);
        d.put("overdue_day", Math.max(left, 0));
        return ok(d, null);
    }

    private JSONObject userInfo(JSONObject u) {
        JSONObject d = new JSONObject();
        for (String k : new String[]{"id", "nickname", "userimg", "sex", "telphone", "email", "address"}) d.put(k, u.opt(k));
        return d;
    }

    private JSONArray menus(JSONObject u) {
        JSONArray ids = u.optJSONArray("menus"), r = new JSONArray();
        for (Object m : data.getJSONArray("menus")) if (ids == null || ids.contains(((JSONObject) m).get("id"))) r.add(m);
        return r;
    }

    // ---- store helpers ----

    private JSONObject srv() { return data.getJSONObject("server"); }

    /** Rent mode: the unit named by unit_no; otherwise the first unit. */
    private JSONObject unitOf(JSONObject q) {
        if (data.getJSONObject("sys_param").optInt("server_is_rent_mode") != 1) return data.getJSONArray("units").getJSONObject(0);
        String no = q.optString("unit_no").trim();
        JSONObject unit = find("units", v -> v.getString("unit_no").equals(no));
        if (unit == null) throw new Fail(1, "企业编号不存在");
        return unit;
    }

    private JSONObject user(JSONObject unit, String account) {
        return find("users", v -> v.getString("unit").equals(unit.getString("unit_no")) && v.getString("account").equals(account));
    }

    /** The password is AES(pwd or md5(pwd), session key from loginRequest); the key serves one attempt. */
    private JSONObject checkPwd(JSONObject unit, JSONObject q) {
        JSONObject u = user(unit, q.optString("account").trim());
        String key = u == null ? "" : u.optString("session_key");
        String pwd = key.isEmpty() ? null : aes(q.optString("password"), key, false);
        if (pwd == null || !pwd.equalsIgnoreCase(srv().optInt("des_type") == 1 ? u.getString("password") : md5(u.getString("password")))) {
            if (u != null) u.remove("session_key");
            throw new Fail(6, "用户名或密码错误");
        }
        return u;
    }

    /** A fresh token, kept with the user together with the session key that encrypts its requests. */
    private String issue(JSONObject u) {
        String t = hex(16);
        tokens(u).put(t, u.optString("session_key"));
        u.remove("session_key");
        return t;
    }

    private JSONObject tokens(JSONObject u) {
        if (!u.has("tokens")) u.put("tokens", new JSONObject());
        return u.getJSONObject("tokens");
    }

    private JSONObject byToken(String t) { return t.isEmpty() ? null : find("users", v -> v.has("tokens") && v.getJSONObject("tokens").has(t)); }

    private JSONObject data2(JSONObject unit) {
        JSONObject d = new JSONObject();
        d.put("name", unit.optString("data2_name"));
        if (srv().has("LanPushServer")) d.put("LanPushServer", srv().get("LanPushServer"));
        return d;
    }

    private JSONObject info(JSONObject r) {
        for (String k : new String[]{"language", "edmVersion", "report_notice_time"}) r.put(k, srv().opt(k));
        return r;
    }

    private JSONObject find(String list, Predicate<JSONObject> p) {
        for (Object o : data.getJSONArray(list)) if (p.test((JSONObject) o)) return (JSONObject) o;
        return null;
    }

    private int count(String list, Predicate<JSONObject> p) {
        int n = 0;
        for (Object o : data.getJSONArray(list)) if (p.test((JSONObject) o)) n++;
        return n;
    }

    // ---- wire ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", ""), type = "application/json;charset=UTF-8", out;
        int status = 200;
        try {
            synchronized (data) {
                if (pages.containsKey(path)) {
                    out = pages.get(path).apply(ex.getRequestURI().getQuery());
                    type = "text/html;charset=UTF-8";
                } else if (open.containsKey(path) || auth.containsKey(path)) {
                    out = api(path, new String(ex.getRequestBody().readAllBytes(), UTF_8));
                } else {
                    status = 404;
                    out = "Not Found";
                    type = "text/plain;charset=UTF-8";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = res(-1, String.valueOf(e)).toString();
        }
        byte[] b = out.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }

    private String api(String path, String body) {
        JSONObject q = body.isBlank() ? new JSONObject() : JSONObject.fromObject(body);
        String key = null;
        if (q.has("wd_data")) {
            String t = q.optString("token");
            JSONObject tu = byToken(t);
            key = fixedKey.contains(path) ? SMS_KEY : tu == null ? null : tokens(tu).optString(t);
            if (key == null || key.isEmpty()) {
                key = null;
                q = new JSONObject(); // unknown session: unreadable, so the token check below fails
            } else {
                if (!sign(q).equalsIgnoreCase(q.optString("wd_sign"))) return res(1, "签名错误").toString();
                String plain = aes(q.getString("wd_data"), key, false);
                if (plain == null) return res(1, "解密失败").toString();
                q = JSONObject.fromObject(plain);
            }
        }
        JSONObject u = auth.containsKey(path) ? byToken(q.optString("token")) : null, r;
        try {
            r = auth.containsKey(path) && u == null ? res(2, "登录已失效，请重新登录") : (open.containsKey(path) ? open : auth).get(path).call(q, u);
        } catch (Fail f) {
            r = f.r;
        }
        if (key == null) return r.toString();
        JSONObject w = new JSONObject();
        w.put("wd_data", aes(r.toString(), key, true));
        return w.toString();
    }

    /** SignUtil's base string: keys sorted, lower-cased, "k=v" joined by "&", then the secret; MD5 hex. */
    static String sign(JSONObject q) {
        StringBuilder b = new StringBuilder();
        for (Object k : new TreeSet<Object>(q.keySet()))
            if (!k.equals("wd_sign") && !k.equals("sign")) b.append(b.length() > 0 ? "&" : "").append(((String) k).toLowerCase()).append('=').append(q.get(k));
        return md5(b + SIGN_SECRET);
    }

    /** AESUtils' scheme: AES/CBC/PKCS5, key cut or 0-padded to 16 characters, Base64 text; null on failure. */
    static String aes(String s, String key, boolean encrypt) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec((key + "0000000000000000").substring(0, 16).getBytes(UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(UTF_8)));
            return encrypt ? Base64.getEncoder().encodeToString(c.doFinal(s.getBytes(UTF_8))) : new String(c.doFinal(Base64.getDecoder().decode(s)), UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static float ver(String v) {
        try {
            return Float.parseFloat(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) b.append(String.format("%02x", rnd.nextInt(256)));
        return b.toString();
    }

    private String randomKey() {
        String cs = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 16; i++) b.append(cs.charAt(rnd.nextInt(cs.length())));
        return b.toString();
    }

    static JSONObject res(int code, String msg) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        return r;
    }

    static JSONObject ok(Object d, Object d2) {
        JSONObject r = res(0, "");
        r.put("data", d);
        if (d2 != null) r.put("data2", d2);
        return r;
    }

    /** A reply that ends an endpoint early (bad unit, wrong password). */
    static class Fail extends RuntimeException {
        final JSONObject r;
        Fail(int code, String msg) { super(msg, null, false, false); r = res(code, msg); }
    }
}
