package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Local stand-in for the app's back end: plain HTTP on 127.0.0.1, state from data.json, kept in
 * memory (data()). Endpoints are entries of {@link #open}/{@link #auth}/{@link #pages}, keyed by path under SERVER_URL.
 * <p>
 * wd_data: loginRequest replies carry "wd_data" when server.encrypt is true (the default), so the app turns on
 * RequestThread's AES layer with the session key after sign-in. Every key involved is in plain form in the app
 * (session key from this server, IV in AESUtils, SMS key in RequestThread, sign suffix in SignUtil), so this
 * server decrypts any request that has wd_data (key from its token, or the fixed key for SMS), checks wd_sign,
 * and encrypts the reply with the same key; plain requests get plain replies.
 * <p>
 * Lists: data.json "lists" maps each list path to its records and display settings; {@link #find} selects
 * records by the request's fields, {@link #list} pages them and draws rows. Uploads go to target/server-files (or a
 * temp dir) and are listed in "files".
 * <p>
 * Offline work runs on the patrol, spot-check, maintenance and stock-taking list records; H5 paths get plain
 * pages of the record their query names ({@link #page}); LAN push is a line-per-JSON TCP port ({@link #push}).
 */
public class LocalServer {
    static final String IV = "dMfcTOLddezTFS8r", SMS_KEY = "AES_KEY_16_CHARS", SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";

    /** One endpoint: the (decrypted) request and, on {@link #auth} paths, the signed-in user. */
    public interface Api { JSONObject call(JSONObject q, JSONObject user); }

    public final Map<String, Api> open = new HashMap<>(), auth = new HashMap<>();
    /** GET pages: path → HTML, given the query string. */
    public final Map<String, Function<String, String>> pages = new HashMap<>();
    final Set<String> fixedKey = Set.of("mApi/sendSms", "mApi/verifySmsCode");

    private final JSONObject data;
    private final HttpServer http;
    private final Path files;
    private final SecureRandom rnd = new SecureRandom();
    private final ServerSocket lan;
    private final Map<String, List<Socket>> bound = new HashMap<>();

    private LocalServer(int port, String dataFile) throws IOException {
        // Every change that requests make stays in this in-memory copy and data.json is never
        // written back, so a restart begins from the file again, unlike the back end it imitates,
        // where sign-ups, password changes and task results persist.
        data = JSONObject.fromObject(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8));
        data.put("im_temp", new JSONObject());
        if (!data.has("files")) data.put("files", new JSONArray());
        files = Files.createDirectories(Files.isDirectory(Paths.get("target")) ? Paths.get("target/server-files") : Files.createTempDirectory("server-files"));
        routes();
        loadLists();
        offline();
        JSONObject lp = srv().optJSONObject("LanPushServer"); // its port (0: a free one) is where the push clients connect
        lan = new ServerSocket(lp == null ? 0 : lp.optInt("port"), 50, InetAddress.getLoopbackAddress());
        if (lp != null) lp.putAll(obj("ip", "127.0.0.1", "port", lan.getLocalPort()));
        daemon(() -> {
            while (!lan.isClosed()) try {
                Socket c = lan.accept();
                daemon(() -> pushClient(c));
            } catch (IOException e) {
                // closed by stop()
            }
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static LocalServer start(int port, String dataFile) throws IOException { return new LocalServer(port, dataFile); }
    public int port() { return http.getAddress().getPort(); }
    public int pushPort() { return lan.getLocalPort(); }
    public String url() { return "http://127.0.0.1:" + port() + "/"; }
    /** The live store; lock it while changing it from a test. */
    public JSONObject data() { return data; }
    public void stop() {
        http.stop(0);
        close(lan);
        synchronized (bound) {
            bound.values().forEach(l -> l.forEach(LocalServer::close));
            bound.clear();
        }
    }

    public static void main(String[] a) throws IOException {
        LocalServer s = start(a.length > 0 ? Integer.parseInt(a[0]) : 8765, a.length > 1 ? a[1] : "stubs/server/data.json");
        System.out.println("LocalServer " + s.url() + ", push port " + s.pushPort());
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
        auth.put("mApi/getTodoCount", this::todoCount);
        auth.put("mApi/getNotices", (q, u) -> ok(obj("list", each(data.getJSONArray("notices"))
                .filter(n -> n.optString("unit", u.getString("unit")).equals(u.getString("unit"))).collect(Collectors.toList())), null));
        auth.put("mApi/deviceCounts", (q, u) -> ok(counts(data.get("device_counts"), "queryDeviceLedger", u), null));
        auth.put("mApi/taskCounts", (q, u) -> ok(counts(data.get("task_counts"), "queryDeviceReport", u), null));
        auth.put("mApi/ifNewReportOrder", (q, u) -> { // code 0 once a repair order newer than the one seen at the last poll exists
            int top = 0;
            for (Object r : records("queryDeviceReport")) top = Math.max(top, ((JSONObject) r).optInt("id"));
            boolean fresh = u.has("report_seen") && top > u.getInt("report_seen");
            u.put("report_seen", top);
            return fresh ? res(0, "有新的报修单") : res(1, "没有新的报修单");
        });
        auth.put("mApi/GetUserMsg", (q, u) -> ok(page(each(data.getJSONArray("messages"))
                .filter(m -> m.optInt("userid") == u.optInt("id")).sorted((a, b) -> b.optString("sendtime").compareTo(a.optString("sendtime")))
                .collect(Collectors.toList()), q, m -> m), null));
        auth.put("mApi/OperateMsg", (q, u) -> { // operatype 0: readed = readstate, 1: delete
            List<String> ids = Arrays.asList(q.optString("msgids").split(","));
            JSONArray ms = data.getJSONArray("messages");
            int n = 0;
            for (int i = ms.size() - 1; i >= 0; i--) {
                JSONObject m = ms.getJSONObject(i);
                if (m.optInt("userid") != u.optInt("id") || !ids.contains(m.optString("id"))) continue;
                n++;
                if ("1".equals(q.optString("operatype"))) ms.remove(i);
                else m.put("readed", "1".equals(q.optString("readstate")) ? 1 : 0);
            }
            return n == 0 ? res(1, "消息不存在") : res(0, "");
        });
        auth.put("mApi/EditUserInfo", (q, u) -> { // the app sends only the changed field; all empty is refused
            int n = 0;
            for (String f : "name:nickname sex:sex email:email tel:telphone userimg:userimg address:address".split(" ")) {
                String[] k = f.split(":");
                String v = q.optString(k[0]).trim();
                if (v.isEmpty()) continue;
                u.put(k[1], k[0].equals("sex") ? (v.equals("1") ? 1 : 0) : v);
                n++;
            }
            return n == 0 ? res(1, "修改内容不能为空") : res(0, "修改成功");
        });
        auth.put("mApi/ChangePwd", (q, u) -> { // pwd is md5(new password); the app checks the old one itself
            String p = q.optString("pwd").trim().toLowerCase();
            if (p.isEmpty()) return res(1, "新密码不能为空");
            u.remove("password");
            u.put("pwd_md5", p);
            u.put("pwd_date", LocalDate.now().toString());
            return res(0, "修改成功");
        });
        auth.put("mobApi/queryEnableMessagePush", (q, u) -> ok(u.optInt("push", 1), null));
        auth.put("mobApi/updateEnableMessagePush", (q, u) -> { u.put("push", q.optInt("value") == 1 ? 1 : 0); return ok(u.get("push"), null); });
        auth.put("mobApi/offAccount", (q, u) -> { data.getJSONArray("users").remove(u); return res(0, "账号已注销"); });
        auth.put("mApi/scanLoginQrCode", (q, u) -> qr(q, u, "pending", "scanned"));
        auth.put("mApi/confirmQrCodeLogin", (q, u) -> qr(q, u, "scanned", "confirmed"));
        auth.put("mApi/cancelQrCodeLogin", (q, u) -> qr(q, u, "scanned", "cancelled"));
        pages.put("privacy", q -> html("隐私政策", data.getString("privacy")));
    }

    // ---- endpoints ----

    private JSONObject loginRequest(JSONObject q, JSONObject x) {
        JSONObject unit = unitOf(q), u = user(unit, q.optString("account").trim());
        if (u == null) return res(6, "用户名或密码错误");
        String key = randomKey();
        u.put("session_key", key);
        int des = srv().optInt("des_type"); // 1: key = account, password sent as is; else key = md5(pwd), password sent as md5
        JSONObject r = info(ok(aes(key, des == 1 ? u.getString("account") : pwd(u), true), des));
        r.put("unit_id", unit.getString("unit_id"));
        if (srv().optBoolean("encrypt")) r.put("wd_data", "");
        return r;
    }

    private JSONObject login(JSONObject q, JSONObject x) {
        JSONObject unit = unitOf(q), u = checkPwd(unit, q);
        u.put("channelid", q.optString("channelid")); // the device's push token
        if (!u.optBoolean("sms")) return ok(issue(u), data2(unit));
        u.put("sms_pending", true);
        sendCode(unit, u); // the code goes out with the 623 reply; the popup's send button is for a resend after 60 s
        JSONObject r = res(623, "需要短信验证");
        r.put("data", "");
        r.put("data2", data2(unit));
        return r;
    }

    /** Known im_code of that im_type: sign-in. Unknown: 632 with a temp_code; the password sign-in then sent with it binds im_code. */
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
                    && v.getJSONArray("im_bind").stream().anyMatch(b -> im.equals(((JSONObject) b).optString("im_code"))
                    && q.optString("im_type").equals(((JSONObject) b).optString("im_type"))));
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
        d.remove("file");
        if (!newer(a.getString("big") + "." + a.getString("small"), q.optString("version"))) {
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
        // No text message is sent in this stub: the code only goes to standard output, where the
        // back end it imitates sends it to the user's phone.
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
        String img = u.optString("userimg");
        if (!img.isEmpty() && !img.startsWith("http")) d.put("userimg", url() + "attachment/" + img); // Glide loads it as a URL
        return d;
    }

    private JSONArray menus(JSONObject u) {
        JSONArray ids = u.optJSONArray("menus"), r = new JSONArray();
        for (Object m : data.getJSONArray("menus")) if (ids == null || ids.contains(((JSONObject) m).get("id"))) r.add(m);
        return r;
    }

    /** data: each todo_counts key (the user has its menu) = [menu, list path, request, label]; data2: todo_dynamic with counts. */
    private JSONObject todoCount(JSONObject q, JSONObject u) {
        JSONObject d = new JSONObject(), tc = data.getJSONObject("todo_counts");
        JSONArray dyn = new JSONArray(), ids = u.optJSONArray("menus");
        int total = 0;
        for (Object k : tc.keySet()) {
            JSONArray a = tc.getJSONArray((String) k);
            if (ids != null && !ids.contains(a.get(0))) continue;
            int n = find(a.getString(1), a.getJSONObject(2), u, null).size();
            d.put(k, n);
            d.put(k + "_NAME", a.getString(3));
            total += n;
        }
        for (Object o : data.getJSONArray("todo_dynamic")) {
            JSONObject t = JSONObject.fromObject(o), f = t.getJSONObject("function_text");
            t.put("count", find(f.getString("query_addr"), f.getJSONObject("condition"), u, null).size());
            total += t.getInt("count");
            dyn.add(t);
        }
        d.put("TOTAL_COUNT", total);
        return ok(d, dyn);
    }

    /** Copies a count template: an object with "q" (a request on list p) gets "value", or becomes the count when "q" is all it has. */
    private Object counts(Object t, String p, JSONObject u) {
        if (t instanceof JSONArray) {
            JSONArray a = new JSONArray();
            for (Object e : (JSONArray) t) a.add(counts(e, p, u));
            return a;
        }
        if (!(t instanceof JSONObject)) return t;
        JSONObject o = (JSONObject) t, r = new JSONObject();
        for (Object k : o.keySet()) if (!k.equals("q")) r.put(k, counts(o.get(k), p, u));
        if (!o.has("q")) return r;
        int n = find(p, o.getJSONObject("q"), u, null).size();
        if (r.isEmpty()) return n;
        r.put("value", n);
        return r;
    }

    // ---- lists ----

    /** Records given as arrays (fields in "cols" or list_cols) become objects, "$today[±days][rest]" a date; each list path gets a route. */
    private void loadLists() {
        JSONObject ls = data.getJSONObject("lists");
        Pattern day = Pattern.compile("\\$today([+-]\\d+)?(.*)");
        for (Object o : ls.keySet()) {
            String p = (String) o;
            JSONObject c = ls.getJSONObject(p), b = c.optJSONObject("batch");
            JSONArray cols = c.has("cols") ? c.getJSONArray("cols") : data.getJSONArray("list_cols"), recs = new JSONArray();
            for (Object r : c.getJSONArray("records")) {
                JSONObject x = r instanceof JSONObject ? (JSONObject) r : new JSONObject();
                for (int i = 0; r instanceof JSONArray && i < cols.size(); i++) x.put(cols.getString(i), ((JSONArray) r).get(i));
                for (Object k : x.keySet().toArray()) {
                    Matcher m = day.matcher(x.optString((String) k));
                    if (x.get(k) instanceof String && m.matches())
                        x.put(k, LocalDate.now().plusDays(m.group(1) == null ? 0 : Integer.parseInt(m.group(1))) + m.group(2));
                }
                recs.add(x);
            }
            c.put("records", recs);
            auth.put("mApi/" + p, (q, u) -> list(p, q, u));
            if (b != null) for (Object a : b.keySet()) open.put((String) a, (q, u) -> batch(p, (String) a, q));
        }
    }

    private JSONArray records(String p) { return data.getJSONObject("lists").getJSONObject(p).getJSONArray("records"); }

    private static final Pattern RANGE = Pattern.compile("(.+)_(begin|end|not_in)");

    /**
     * Records of list p that request q selects for user u, leaving out request key skip. Keys in list_scope ("key=value")
     * stand for conditions ("$me" = user id, "$today"); list_alias renames keys; x_begin/x_end/x_not_in compare field x;
     * expDate is a range on the list's "exp" field; other keys match the field of that name (text: contains, else equal).
     * Keys that name no field of the list are ignored.
     */
    private List<JSONObject> find(String p, JSONObject q, JSONObject u, String skip) {
        JSONObject c = data.getJSONObject("lists").getJSONObject(p), sc = data.getJSONObject("list_scope"), al = data.getJSONObject("list_alias");
        Set<Object> fields = new HashSet<>();
        for (Object r : records(p)) fields.addAll(((JSONObject) r).keySet());
        List<Predicate<JSONObject>> tests = new ArrayList<>();
        for (Object o : q.keySet()) {
            String k = (String) o, v = q.optString(k).trim(), f = al.optString(k, k), ef = c.optString("exp");
            Matcher m = RANGE.matcher(f);
            if (k.equals(skip) || v.isEmpty()) continue;
            if (sc.keySet().stream().anyMatch(s -> ((String) s).startsWith(k + "="))) {
                JSONObject w = sc.optJSONObject(k + "=" + v);
                if (w != null) for (Object x : w.keySet()) {
                    String e = w.getString((String) x).replace("$me", u.getString("id")).replace("$today", LocalDate.now().toString());
                    tests.add(r -> has(r.opt((String) x), e));
                }
            } else if (k.equals("expDate") && fields.contains(ef)) {
                LocalDate[] d = range(v);
                tests.add(r -> r.optString(ef).length() >= 10 && !LocalDate.parse(r.optString(ef).substring(0, 10)).isBefore(d[0])
                        && !LocalDate.parse(r.optString(ef).substring(0, 10)).isAfter(d[1]));
            } else if (m.matches() && fields.contains(m.group(1))) {
                String g = m.group(1), op = m.group(2);
                tests.add(r -> op.equals("begin") ? r.optString(g).compareTo(v) >= 0 : op.equals("end") ? r.optString(g).compareTo(v + "~") <= 0
                        : !Arrays.asList(v.split(",")).contains(r.optString(g)));
            } else if (fields.contains(f)) tests.add(r -> has(r.opt(f), v));
        }
        return each(records(p)).filter(r -> tests.stream().allMatch(t -> t.test(r))).collect(Collectors.toList());
    }

    private static boolean has(Object rv, String v) {
        if (rv instanceof JSONArray) return ((JSONArray) rv).stream().anyMatch(e -> has(e, v));
        return rv instanceof String ? ((String) rv).toLowerCase().contains(v.toLowerCase()) : String.valueOf(rv).equals(v);
    }

    /** The time spinner's expDate values (ProjectMultiplexActivity.setExpDate) as [from, to]. */
    private static LocalDate[] range(String v) {
        LocalDate t = LocalDate.now(), y = t.withDayOfYear(1).plusYears(1), m = t.withDayOfMonth(1).plusMonths(1);
        switch (v) {
            case "WITHIN_NEXT_MONTH": return new LocalDate[]{m, m.plusMonths(1).minusDays(1)};
            case "MONTH3": return new LocalDate[]{t, t.plusMonths(3)};
            case "CURRENT_YEAR": return new LocalDate[]{t, y.minusDays(1)};
            case "NEXT_YEAR": return new LocalDate[]{y, y.plusYears(1).minusDays(1)};
            default: return new LocalDate[]{t, v.matches("DAY\\d+") ? t.plusDays(Integer.parseInt(v.substring(3))) : t.plusMonths(1)};
        }
    }

    /** The list contract (BaseMultiplexFragment): data{list[row], totalRow, ...}, data2{tablist, searchPage, has_apply_power, editPage}. */
    private JSONObject list(String p, JSONObject q, JSONObject u) {
        JSONObject c = data.getJSONObject("lists").getJSONObject(p);
        String tab = c.optString("tab"), tf = data.getJSONObject("list_alias").optString(tab, tab), tv = q.optString(tab).trim();
        List<JSONObject> all = find(p, q, u, tab);
        JSONObject d2 = obj("searchPage", searchUrl(p), "has_apply_power", c.has("edit") ? 1 : 0,
                "editPage", c.optString("edit"));
        if (!tab.isEmpty()) {
            JSONObject nm = names(c, tf);
            JSONArray tl = new JSONArray();
            tl.add(obj("name", "全部", "count", all.size(), "state", ""));
            for (Object s : nm.keySet()) tl.add(obj("name", nm.get(s), "count", all.stream().filter(r -> r.optString(tf).equals(s)).count(), "state", s));
            d2.put("tablist", tl);
        }
        return ok(page(all.stream().filter(r -> tv.isEmpty() || r.optString(tf).equals(tv)).collect(Collectors.toList()), q, r -> row(p, c, r)), d2);
    }

    /** A record as DynamicListAdapter draws it: the record plus url, param and dynamiclist from "show" (or list_show). */
    private JSONObject row(String p, JSONObject c, JSONObject r) {
        JSONObject o = JSONObject.fromObject(r);
        JSONArray dl = new JSONArray();
        for (Object s : c.has("show") ? c.getJSONArray("show") : data.getJSONArray("list_show")) {
            JSONArray a = (JSONArray) s; // [row, pos, type, text, fcolor, bcolor, fweight]
            String v = fill(c, r, a.getString(3));
            if (v.isEmpty()) continue;
            JSONObject e = obj("row", a.get(0), "pos", a.get(1), "type", a.get(2), "val", v, "fweight", a.optInt(6));
            if (!a.optString(4).isEmpty()) e.put("fcolor", a.get(4));
            if (!a.optString(5).isEmpty()) e.put("bcolor", a.get(5));
            dl.add(e);
        }
        o.put("url", detailUrl(p));
        o.put("param", fill(c, r, c.optString("param", "id=$id")));
        o.put("dynamiclist", dl);
        return o;
    }

    /** "$field" → the record's value, "$field_cn" → its name in names; "" when any is missing. */
    private String fill(JSONObject c, JSONObject r, String t) {
        Matcher m = Pattern.compile("\\$(\\w+)").matcher(t);
        StringBuffer b = new StringBuffer();
        while (m.find()) {
            String k = m.group(1), f = k.replaceFirst("_cn$", ""), v = r.has(k) ? r.optString(k) : names(c, f).optString(r.optString(f));
            if (v.isEmpty()) return "";
            m.appendReplacement(b, Matcher.quoteReplacement(v));
        }
        return m.appendTail(b).toString();
    }

    private JSONObject names(JSONObject c, String f) {
        JSONObject n = c.optJSONObject("names");
        n = n != null && n.has(f) ? n : data.getJSONObject("list_names");
        return n.has(f) ? n.getJSONObject(f) : new JSONObject();
    }

    /** Batch operation (process_method 0): sets the list's "batch" fields for addr on the records with the given ids. */
    private JSONObject batch(String p, String addr, JSONObject q) {
        JSONObject set = data.getJSONObject("lists").getJSONObject(p).getJSONObject("batch").getJSONObject(addr);
        List<String> ids = Arrays.asList(q.optString("ids").split(","));
        int n = 0;
        for (Object o : records(p)) {
            if (!ids.contains(((JSONObject) o).optString("id"))) continue;
            n++;
            for (Object k : set.keySet()) ((JSONObject) o).put(k, set.get(k));
        }
        return n == 0 ? res(1, "未找到所选记录") : res(0, "已处理" + n + "条");
    }

    private static JSONObject page(List<JSONObject> all, JSONObject q, Function<JSONObject, JSONObject> map) {
        int size = Math.max(1, q.optInt("pagesize", 20)), n = Math.max(1, q.optInt("pageindex", 1)), from = Math.min(all.size(), (n - 1) * size);
        JSONArray l = new JSONArray();
        all.subList(from, Math.min(all.size(), from + size)).forEach(r -> l.add(map.apply(r)));
        return obj("totalRow", all.size(), "pageNumber", n, "totalPage", (all.size() + size - 1) / size, "pageSize", size, "list", l);
    }

    // ---- QR web sign-in ----

    /**
     * "qrcodes" holds the codes the web sign-in page shows ({@link #newQrCode}): scanning moves a pending code to scanned
     * for the scanning user; that user then confirms or cancels it.
     */
    private JSONObject qr(JSONObject q, JSONObject u, String from, String to) {
        JSONObject c = data.getJSONObject("qrcodes").optJSONObject(q.optString("qrcode"));
        if (c == null) return res(1, "二维码无效");
        if (!c.getString("state").equals(from) || c.has("userid") && !c.get("userid").equals(u.get("id"))) return res(1, "二维码已失效，请刷新后重新扫码");
        c.putAll(obj("state", to, "userid", u.get("id")));
        return res(0, "");
    }

    /** A new pending sign-in code, as the web sign-in page would show it. */
    public String newQrCode() {
        String c = "WEDM_LOGON_" + hex(8);
        synchronized (data) {
            data.getJSONObject("qrcodes").put(c, obj("state", "pending"));
        }
        return c;
    }

    // ---- LAN push ----

    /** One push client: {"key":"client_bind","data":{"account":..}} binds the link to the account and is answered {"key":"client_bind"}. */
    private void pushClient(Socket c) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject o;
                try {
                    o = JSONObject.fromObject(line);
                } catch (Exception e) {
                    continue;
                }
                if (!"client_bind".equals(o.optString("key"))) continue;
                synchronized (bound) {
                    bound.values().forEach(l -> l.remove(c));
                    bound.computeIfAbsent(o.getJSONObject("data").optString("account"), k -> new ArrayList<>()).add(c);
                }
                send(c, obj("key", "client_bind"));
            }
        } catch (Exception e) {
            // link closed
        }
        synchronized (bound) {
            bound.values().forEach(l -> l.remove(c));
        }
        close(c);
    }

    /** Sends a message to every link bound to account; returns how many got it. */
    public int push(String account, String title, String content) {
        List<Socket> l;
        synchronized (bound) {
            l = new ArrayList<>(bound.getOrDefault(account, new ArrayList<>()));
        }
        int n = 0;
        for (Socket c : l) if (send(c, obj("title", title, "content", content, "action", ""))) n++;
        return n;
    }

    public boolean isBound(String account) {
        synchronized (bound) {
            return !bound.getOrDefault(account, new ArrayList<>()).isEmpty();
        }
    }

    private static boolean send(Socket c, JSONObject o) {
        try {
            synchronized (c) {
                c.getOutputStream().write((o + "\n").getBytes(UTF_8));
                c.getOutputStream().flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "push");
        t.setDaemon(true);
        t.start();
    }

    // ---- offline work ----

    /**
     * Patrol (queryPatrolTask: points [line id, device, [item]]), spot-check (querySpotTask) and maintenance
     * (queryDeviceMaintainTask) records whose "todo" holds the user and that are not finished (3) or void (5) are the
     * user's open tasks; item rows are built from "offline.items" with id = record id * 100 + item id; uploads are kept
     * in the record's "rs" and set its state (3 also empties "todo"). Stock-taking tasks cover the ledger devices at
     * their scope_name location; counts go in "inv" by device id, detail id = task id * 1000 + device id.
     */
    private void offline() {
        auth.put("mApi/GetMyPatrolTask", (q, u) -> {
            String k = q.optString("search_keys").trim(), day = q.optString("plan_time_begin").trim(); // the app's last put: the chosen end date
            boolean opts = each(off().getJSONArray("options")).anyMatch(g -> !q.optString(g.getString("name")).isEmpty());
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject r : mine("queryPatrolTask", u)) { // as OffLinePatrolActivity.filterTaskList: text in sn/plan/device, day in the plan time, any chosen option
                JSONObject t = patrolTask(r);
                if ((k.isEmpty() || Stream.of("sn", "plan_name", "plan_sn", "device_name", "dev_sn").anyMatch(f -> t.optString(f).contains(k)))
                        && (day.isEmpty() || t.getString("start_time").substring(0, 10).compareTo(day) <= 0 && day.compareTo(t.getString("end_time").substring(0, 10)) <= 0)
                        && (!opts || each(t.getJSONArray("dynamic_text")).anyMatch(d -> d.getString("right_text").equalsIgnoreCase(q.optString(d.getString("left_text"))))))
                    l.add(t);
            }
            return params(ok(slice(l, q), null));
        });
        auth.put("mApi/GetPatrolTaskRecords", (q, u) -> {
            JSONObject r = task("queryPatrolTask", q.opt("taskid"), u);
            if (r == null) return gone();
            JSONArray l = new JSONArray();
            boolean na = q.optInt("atmForceEmpty") == 1;
            for (Object p : r.getJSONArray("points")) {
                JSONArray a = (JSONArray) p;
                JSONObject d = dev(a.get(1)), s = rs(r).optJSONObject(a.getString(0)), o = keep(s, "exec_time scan_start_time scan_end_time exec_serialno content skip_reason context");
                o.putAll(obj("id", a.get(0), "taskid", r.get("id"), "plan_serialno", l.size() + 1, "devid", d.get("id"), "device_name", d.get("name"), "device_sn", d.get("sn"),
                        "tid", d.get("tid"), "model_cn", d.get("model"), "location_name", d.get("location"), "allow_choose_photo", off().getJSONObject("patrol_set").get("allow_choose_photo"),
                        "attachments", atms(s, "attachments", na), "items", items(a.getJSONArray(2), a.get(0), s, obj("taskid", r.get("id"), "device_sn", d.get("sn"), "devid", d.get("id")), na)));
                l.add(o);
            }
            return ok(l, null);
        });
        auth.put("mApi/UploadPatrolTask", (q, u) -> {
            for (Object o : arr(q, "tasks")) {
                JSONObject t = (JSONObject) o, r = task("queryPatrolTask", t.opt("id"), u);
                if (r == null) return gone();
                List<String> pts = new ArrayList<>();
                for (Object p : r.getJSONArray("points")) pts.add(((JSONArray) p).getString(0));
                for (Object l : arr(t, "rs")) if (!pts.contains(((JSONObject) l).optString("id"))) return res(1, "巡检点不存在：" + ((JSONObject) l).opt("id"));
                for (Object l : arr(t, "rs"))
                    rs(r).put(((JSONObject) l).optString("id"), result((JSONObject) l, "exec_time scan_start_time scan_end_time exec_serialno content attachments skip_reason context", "rs"));
                r.putAll(keep(t, "exec_stime exec_etime"));
                state(r, t.optInt("state"));
            }
            return res(0, "上传成功");
        });
        auth.put("mApi/getMyPatrolSpotCheck", (q, u) -> {
            List<JSONObject> l = new ArrayList<>();
            for (JSONObject r : mine("querySpotTask", u)) {
                JSONObject d = dev(r.get("devid")), o = keep(rs(r), "content skip_reason skip_context exec_time");
                o.putAll(obj("record_id", r.get("id"), "state", r.get("state"), "record_sn", r.get("sn"), "policy_name", r.get("name"), "patrol_manager_name", nicks(r.getJSONArray("users")),
                        "devsn", d.get("sn"), "devname", d.get("name"), "dev_tid", d.get("tid"), "location_name", d.get("location"), "time_name", r.get("time_name"),
                        "belong_time", r.getString("starttime").substring(0, 10), "starttime", r.get("starttime"), "endtime", r.get("endtime")));
                l.add(o);
            }
            return params(ok(slice(l, q), null));
        });
        auth.put("mApi/getPatrolSpotCheckRecords", (q, u) -> {
            JSONObject r = task("querySpotTask", q.opt("record_id"), u), d = r == null ? null : dev(r.get("devid"));
            return r == null ? gone() : ok(items(r.getJSONArray("items"), r.get("id"), rs(r), obj("device_sn", d.get("sn"), "devid", d.get("id")), false), null);
        });
        auth.put("mApi/UploadSpotCheckRecords", (q, u) -> {
            JSONObject r = task("querySpotTask", q.opt("id"), u);
            if (r == null) return gone();
            r.put("rs", result(q, "exec_time content attachments skip_reason skip_context", "items"));
            state(r, q.optInt("state"));
            return res(0, "上传成功");
        });
        auth.put("mApi/GetMyMaintainTask", (q, u) -> { // text in sn/device, end time within etime_begin..etime_end, not in notIds; no pagesize: all
            String k = q.optString("search_keys").trim(), b = q.optString("etime_begin"), e = q.optString("etime_end");
            List<String> not = Arrays.asList(q.optString("notIds").split(","));
            List<JSONObject> all = mine("queryDeviceMaintainTask", u).stream().map(this::maintainTask).filter(t -> !not.contains(t.getString("id"))
                    && (k.isEmpty() || Stream.of("sn", "devsn", "devname").anyMatch(f -> t.getString(f).contains(k)))
                    && (b.isEmpty() || t.getString("end_time").compareTo(b) >= 0) && (e.isEmpty() || t.getString("end_time").compareTo(e) <= 0)).collect(Collectors.toList());
            return ok(slice(all, q), all.size());
        });
        auth.put("mApi/GetMaintainTaskRecords", (q, u) -> {
            JSONObject r = task("queryDeviceMaintainTask", q.opt("taskid"), u);
            if (r == null) return gone();
            JSONArray l = items(r.getJSONArray("items"), r.get("id"), rs(r), obj("taskid", r.get("id"), "devid", r.get("devid")), false);
            for (Object o : l) { // MaintainItem's names; its "attachments" are local paths
                JSONObject i = (JSONObject) o;
                i.putAll(obj("cate", i.get("name"), "content", i.remove("name"), "module_name", i.remove("module"), "sn", String.valueOf(l.indexOf(i) + 1), "remark", i.remove("item_remark"),
                        "require_photo_atms", i.remove("attachments")));
            }
            return ok(l, null);
        });
        auth.put("mApi/UploadMaintainTask", (q, u) -> {
            JSONObject r = task("queryDeviceMaintainTask", q.opt("id"), u);
            if (r == null) return gone();
            for (Object i : arr(q, "items")) ((JSONObject) i).put("atms", ((JSONObject) i).opt("itematms"));
            r.put("rs", result(q, "start_time end_time remark atms", "items"));
            state(r, q.optInt("state"));
            return res(0, "上传成功");
        });
        auth.put("mApi/downloadDeviceInventory", (q, u) -> {
            JSONObject r = find(each(records("queryDeviceInventory")), q.opt("id"), x -> x.getJSONArray("users").contains(u.get("id")) || x.getJSONArray("todo").contains(u.get("id")));
            if (r == null) return res(1, "盘点任务不存在");
            List<JSONObject> l = invDevs(r).stream().map(d -> obj("id", r.getInt("id") * 1000 + d.getInt("id"), "orderid", r.get("id"), "devid", d.get("id"), "name", d.get("name"),
                    "sn", d.get("sn"), "tid", d.get("tid"), "location_name", d.get("location"), "departname", d.get("dept"), "inventory", r.getJSONObject("inv").optInt(d.getString("id"))))
                    .collect(Collectors.toList());
            return ok(page(l, q, x -> x), null);
        });
        auth.put("mApi/uploadDeviceInventory", (q, u) -> { // batches of details, then submit:"submit" ends the task
            JSONObject r = find(each(records("queryDeviceInventory")), q.opt("id"), x -> x.getJSONArray("todo").contains(u.get("id")));
            if (r == null) return res(1, "盘点任务不存在或已完成");
            List<String> ds = invDevs(r).stream().map(d -> d.getString("id")).collect(Collectors.toList());
            for (Object o : arr(q, "details")) if (!ds.contains(((JSONObject) o).optString("devid"))) return res(1, "设备不在盘点范围：" + ((JSONObject) o).optString("sn"));
            for (Object o : arr(q, "details")) r.getJSONObject("inv").put(((JSONObject) o).optString("devid"), ((JSONObject) o).optInt("inventory") == 1 ? 1 : 0);
            r.put("opetime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            r.put("state", "submit".equals(q.optString("submit")) ? 1 : 2);
            if (r.getInt("state") == 1) r.put("todo", new JSONArray());
            invSync(r);
            return res(0, "");
        });
        for (Object r : records("queryDeviceInventory")) invSync((JSONObject) r);
    }

    private JSONObject off() { return data.getJSONObject("offline"); }

    private List<JSONObject> mine(String p, JSONObject u) {
        return each(records(p)).filter(r -> r.getJSONArray("todo").contains(u.get("id")) && r.optInt("state") != 3 && r.optInt("state") != 5).collect(Collectors.toList());
    }

    private JSONObject task(String p, Object id, JSONObject u) { return find(mine(p, u).stream(), id, r -> true); }

    private static JSONObject find(Stream<JSONObject> s, Object id, Predicate<JSONObject> p) {
        return s.filter(r -> r.optString("id").equals(String.valueOf(id)) && p.test(r)).findFirst().orElse(null);
    }

    private JSONObject dev(Object id) { return find(each(records("queryDeviceLedger")), id, r -> true); }

    private String nicks(JSONArray ids) {
        return each(data.getJSONArray("users")).filter(x -> ids.contains(x.get("id"))).map(x -> x.getString("nickname")).collect(Collectors.joining(","));
    }

    private static JSONObject rs(JSONObject r) {
        if (!r.has("rs")) r.put("rs", new JSONObject());
        return r.getJSONObject("rs");
    }

    /** Page pageindex of pagesize rows; all rows when the request has no pagesize. */
    private static JSONArray slice(List<JSONObject> all, JSONObject q) {
        int n = q.optInt("pagesize"), from = n > 0 ? Math.min(all.size(), (Math.max(1, q.optInt("pageindex", 1)) - 1) * n) : 0;
        return JSONArray.fromObject(all.subList(from, n > 0 ? Math.min(all.size(), from + n) : all.size()));
    }

    private static JSONArray arr(JSONObject o, String k) { return o.optJSONArray(k) == null ? new JSONArray() : o.getJSONArray(k); }

    private static JSONObject gone() { return res(619, "任务已不存在，请删除本地任务"); }

    private static void state(JSONObject r, int st) {
        if (st == 1 || st == 3) r.put("state", st);
        if (st == 3) r.put("todo", new JSONArray());
    }

    /** The given keys of x that hold a value (not null, "" or "null"). */
    private static JSONObject keep(JSONObject x, String keys) {
        JSONObject o = new JSONObject();
        for (String k : keys.split(" ")) {
            Object v = x == null ? null : x.opt(k);
            if (v != null && !JSONNull.getInstance().equals(v) && !"".equals(v) && !"null".equals(v)) o.put(k, v);
        }
        return o;
    }

    /** An uploaded record or line: its keys, and its items (under ik) by id. */
    private static JSONObject result(JSONObject x, String keys, String ik) {
        JSONObject s = keep(x, keys), m = new JSONObject();
        for (Object i : arr(x, ik)) m.put(((JSONObject) i).optString("id"), keep((JSONObject) i, "value item_remark is_abnormal is_erases treating_record time level atms"));
        s.put("items", m);
        return s;
    }

    /** Attachment ids ("1;2," from saveUploadFile) as ImageAtm objects. */
    private static JSONArray atms(JSONObject s, String k, boolean none) {
        JSONArray l = new JSONArray();
        if (s != null && !none) for (String x : s.optString(k).split("[,;]")) if (x.trim().matches("\\d+")) l.add(obj("id", Integer.parseInt(x.trim())));
        return l;
    }

    /** PatrolItem rows of record rid for the item ids, with the values uploaded in s. */
    private JSONArray items(JSONArray ids, Object rid, JSONObject s, JSONObject base, boolean none) {
        JSONArray l = new JSONArray();
        JSONObject m = s == null ? null : s.optJSONObject("items");
        for (Object i : ids) {
            long id = Long.parseLong(rid + "") * 100 + Long.parseLong(i + "");
            JSONObject o = JSONObject.fromObject(off().getJSONObject("items").getJSONObject(i + "")), v = m == null ? null : m.optJSONObject(id + "");
            o.putAll(base);
            o.putAll(obj("id", id, "itemid", i, "recordid", rid));
            if (v != null) {
                o.putAll(keep(v, "value item_remark is_abnormal is_erases treating_record time level"));
                o.putAll(obj("is_has_deal", 1, "attachments", atms(v, "atms", none)));
            }
            l.add(o);
        }
        return l;
    }

    private JSONObject params(JSONObject r) {
        r.put("params", obj("reasons", off().get("reasons"), "options", off().get("options")));
        return r;
    }

    /** PatrolTask: the record with its plan, devices, counts from the uploads, and a dynamic text per option group it has a value for. */
    private JSONObject patrolTask(JSONObject r) {
        JSONObject t = JSONObject.fromObject(off().getJSONObject("patrol_set"));
        JSONArray dyn = new JSONArray();
        List<String> dn = new ArrayList<>(), ds = new ArrayList<>();
        int n = 0, done = 0, ab = 0, lost = 0;
        for (Object p : r.getJSONArray("points")) {
            JSONArray a = (JSONArray) p;
            JSONObject d = dev(a.get(1)), s = rs(r).optJSONObject(a.getString(0));
            dn.add(d.getString("name"));
            ds.add(d.getString("sn"));
            for (Object i : items(a.getJSONArray(2), a.get(0), s, new JSONObject(), true)) {
                n++;
                if (s != null && s.optLong("skip_reason") > 0) lost++;
                else if (((JSONObject) i).has("is_has_deal")) {
                    done++;
                    if (((JSONObject) i).optInt("is_abnormal") == 1) ab++;
                }
            }
        }
        for (Object g : off().getJSONArray("options")) {
            String name = ((JSONObject) g).getString("name");
            if (r.has(name)) dyn.add(obj("left_text", name, "right_text", r.getString(name), "type", 1, "search", 1));
        }
        t.putAll(obj("id", r.get("id"), "state", r.get("state"), "sn", r.get("sn"), "plan_sn", r.get("plan_sn"), "plan_name", r.get("name"), "task_responser_name", nicks(r.getJSONArray("users")),
                "device_name", String.join(",", dn), "dev_sn", String.join(",", ds), "start_time", r.get("start_time"), "end_time", r.get("end_time"), "item_count", n,
                "patrol_count", done, "lost_count", lost, "abnormal_count", ab, "dynamic_text", dyn));
        t.putAll(keep(r, "exec_stime exec_etime"));
        return t;
    }

    private JSONObject maintainTask(JSONObject r) {
        JSONObject d = dev(r.get("devid"));
        return obj("id", r.get("id"), "state", r.get("state"), "sn", r.get("sn"), "planid", r.get("planid"), "gen_source_text", r.get("name"), "maintain_type_cn", r.getJSONArray("type_cn").get(0),
                "maintain_type_symbol_text", r.getJSONArray("type_cn").get(1), "nickname", nicks(r.getJSONArray("users")), "start_time", r.get("start_time"), "end_time", r.get("end_time"),
                "devid", d.get("id"), "devsn", d.get("sn"), "devname", d.get("name"), "dev_tid", d.get("tid"), "location", d.get("location"));
    }

    /** The ledger devices in use (not scrapped or sold) at the task's location, all when it names none. */
    private List<JSONObject> invDevs(JSONObject r) {
        String at = r.optString("scope_name");
        return each(records("queryDeviceLedger")).filter(d -> d.optInt("is_scrap") == 0 && d.optInt("is_sold") == 0 && (at.isEmpty() || at.equals(d.optString("location"))))
                .collect(Collectors.toList());
    }

    /** The DeviceInventoryTask fields the list rows carry: counts, names, create time. */
    private void invSync(JSONObject r) {
        if (!r.has("inv")) r.put("inv", new JSONObject());
        List<JSONObject> ds = invDevs(r);
        r.putAll(obj("totalnum", ds.size(), "invnum", ds.stream().filter(d -> r.getJSONObject("inv").optInt(d.getString("id")) == 1).count(),
                "creator_name", nicks(JSONArray.fromObject(r.getJSONArray("users").subList(0, Math.min(1, r.getJSONArray("users").size())))),
                "operator_name", nicks(r.getJSONArray("users")), "create_time", r.get("createtime")));
    }

    // ---- H5 pages ----

    /**
     * GET page/phone/html/&lt;rel&gt;: a list's detail (its url), edit or search page, a "pages" entry (a list or store, else
     * the title of a page without a record) or a menu's page. The record is the one the query's fields name (device_sn
     * is sn); a plain page shows its fields named in "page_labels" (edit and search pages as a form). {status, html}.
     */
    private Object[] page(String rel, String query) throws IOException {
        Map<String, String> a = new HashMap<>();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            String[] x = kv.split("=", 2);
            a.put(URLDecoder.decode(x[0], "UTF-8"), x.length > 1 ? URLDecoder.decode(x[1], "UTF-8") : "");
        }
        JSONObject u = byToken(a.getOrDefault("token", "")), ls = data.getJSONObject("lists"), c = new JSONObject(), lb = data.getJSONObject("page_labels");
        if (u == null) return new Object[]{401, html("登录已失效", "<p>登录已失效，请重新登录</p>")};
        String full = "page/phone/html/" + rel, src = data.getJSONObject("pages").optString(rel, menuTitle(full));
        int kind = 0; // detail, edit, search
        for (Object o : ls.keySet()) {
            String[] us = {detailUrl(o), ls.getJSONObject((String) o).optString("edit"), searchUrl(o)};
            for (int i = 0; i < 3; i++) if (full.equals(us[i])) {
                src = (String) o;
                kind = i;
            }
        }
        if (src == null) return new Object[]{404, html("页面不存在", "<p>页面不存在</p>")};
        if (ls.has(src)) c = ls.getJSONObject(src);
        JSONArray recs = ls.has(src) ? records(src) : data.optJSONArray(src);
        if (recs == null) return new Object[]{200, html(src, "<h3>" + esc(src) + "</h3>")};
        Set<Object> fields = new HashSet<>();
        for (Object r : recs) fields.addAll(((JSONObject) r).keySet());
        Map<String, String> named = new HashMap<>();
        a.forEach((k, v) -> { if (!k.equals("token") && !k.equals("unit_id") && fields.contains(k.replaceFirst("^device_", ""))) named.put(k.replaceFirst("^device_", ""), v); });
        JSONObject r = named.isEmpty() ? null : each(recs).filter(x -> x.optString("unit", u.getString("unit")).equals(u.getString("unit"))
                && named.entrySet().stream().allMatch(e -> x.optString(e.getKey()).equals(e.getValue()))).findFirst().orElse(null);
        if (r == null && (kind == 0 || !named.isEmpty())) return new Object[]{404, html("记录不存在", "<p>记录不存在</p>")};
        StringBuilder b = new StringBuilder();
        for (Object k : lb.keySet()) {
            if (!fields.contains(k)) continue;
            String v = r == null || kind == 2 ? "" : r.optString((String) k), l = esc(lb.getString((String) k));
            b.append(kind == 0 ? "<tr><th>" + l + "</th><td>" + esc(names(c, (String) k).optString(v, v)) + "</td></tr>"
                    : "<p><label>" + l + " <input name=\"" + k + "\" value=\"" + esc(v) + "\"></label></p>");
        }
        String t = kind == 2 ? "搜索" : r == null ? "新增" : (kind == 1 ? "编辑" : "") + r.optString("title", r.optString("name", r.optString("sn")));
        return new Object[]{200, html(t, "<h3>" + esc(t) + "</h3>" + (kind == 0 ? "<table>" + b + "</table>" : "<form>" + b + "</form>"))};
    }

    private String menuTitle(String full) {
        for (Object m : data.getJSONArray("menus")) {
            JSONObject f = ((JSONObject) m).optJSONObject("function_text");
            if (f == null) continue;
            if (full.equals(f.optString("query_addr"))) return ((JSONObject) m).getString("menuname");
            for (Object op : arr(f, "operation")) if (full.equals(((JSONObject) op).optString("addr"))) return ((JSONObject) op).getString("name");
        }
        return null;
    }

    private String detailUrl(Object p) { return data.getJSONObject("lists").getJSONObject((String) p).optString("url", "page/phone/html/" + p + "/detail.html"); }

    private String searchUrl(Object p) { return data.getJSONObject("lists").getJSONObject((String) p).optString("search", "page/phone/html/search/" + p + ".html"); }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

    // ---- files ----

    /** Multipart saveUploadFile (file, file0..N, token, unit_id): each file stored, data = "id;" per file. */
    private JSONObject upload(HttpExchange ex) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        Map<String, String> form = new HashMap<>();
        List<String[]> got = new ArrayList<>();
        for (String part : body.split(Pattern.quote("--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0 || part.length() < h + 6) continue;
            String head = part.substring(0, h), v = part.substring(h + 4, part.length() - 2);
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (fn.find()) got.add(new String[]{new String(fn.group(1).getBytes(ISO_8859_1), UTF_8), v});
            else form.put(head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1"), new String(v.getBytes(ISO_8859_1), UTF_8));
        }
        JSONObject u = byToken(String.valueOf(form.get("token")));
        if (u == null) return res(2, "登录已失效，请重新登录");
        if (got.isEmpty()) return res(1, "没有上传文件");
        StringBuilder ids = new StringBuilder();
        JSONArray fs = data.getJSONArray("files");
        for (String[] f : got) {
            int id = fs.stream().mapToInt(x -> ((JSONObject) x).getInt("id")).max().orElse(0) + 1;
            Path to = files.resolve(String.valueOf(id));
            Files.write(to, f[1].getBytes(ISO_8859_1));
            fs.add(obj("id", id, "name", f[0], "size", Files.size(to), "path", to.toAbsolutePath().toString(), "userid", u.get("id")));
            ids.append(id).append(';');
        }
        return ok(ids.toString(), null);
    }

    /** GET attachment/&lt;id&gt; (a stored upload) and apk/&lt;name&gt; (the stored app file): {type, bytes}, or null. */
    private Object[] blob(String path) throws IOException {
        JSONObject a = data.getJSONObject("app");
        if (path.equals(a.optString("url")) && a.has("file")) return new Object[]{"application/vnd.android.package-archive", Base64.getDecoder().decode(a.getString("file"))};
        JSONObject f = path.startsWith("attachment/") ? find("files", x -> x.optString("id").equals(path.substring(11))) : null;
        if (f == null) return null;
        String t = URLConnection.guessContentTypeFromName(f.getString("name"));
        return new Object[]{t == null ? "application/octet-stream" : t, Files.readAllBytes(Paths.get(f.getString("path")))};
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
        if (pwd == null || !(srv().optInt("des_type") == 1 ? md5(pwd) : pwd).equalsIgnoreCase(pwd(u))) {
            if (u != null) u.remove("session_key");
            throw new Fail(6, "用户名或密码错误");
        }
        return u;
    }

    /** md5 of the password: set by ChangePwd, else from the stored plain one. */
    private static String pwd(JSONObject u) { return u.has("pwd_md5") ? u.getString("pwd_md5") : md5(u.getString("password")); }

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

    static Stream<JSONObject> each(JSONArray a) { return ((List<?>) a).stream().map(JSONObject.class::cast); }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
        return o;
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
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", ""), type = "application/json;charset=UTF-8", out = null;
        int status = 200;
        byte[] b = null;
        try {
            synchronized (data) {
                Object[] f = blob(path);
                if (f != null) {
                    type = (String) f[0];
                    b = (byte[]) f[1];
                } else if (pages.containsKey(path)) {
                    out = pages.get(path).apply(ex.getRequestURI().getQuery());
                    type = "text/html;charset=UTF-8";
                } else if (path.startsWith("page/phone/html/")) {
                    Object[] p = page(path.substring(16), ex.getRequestURI().getRawQuery());
                    status = (int) p[0];
                    out = (String) p[1];
                    type = "text/html;charset=UTF-8";
                } else if (path.equals("mApi/saveUploadFile")) { // multipart, never encrypted
                    out = upload(ex).toString();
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
        if (b == null) b = out.getBytes(UTF_8);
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

    /** Whether version a is after version b, part by part as numbers: 3.100 is after 3.21. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int m = i < x.length ? num(x[i]) : 0, n = i < y.length ? num(y[i]) : 0;
            if (m != n) return m > n;
        }
        return false;
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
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
