/*
 * Stand-in for the school cloud platform that the app logs in to and saves to (the server behind
 * WebCommonData, h5.util.HttpUtil, MainFun.UploadEcxFile, DownloadService and the school list of
 * PickSchoolActivity). It can't be had here, so this is a small working replacement on the JDK's
 * com.sun.net.httpserver: users, sessions (cookie JSESSIONID, whose id is also the login token),
 * SMS codes, files and chunked uploads are kept in memory and checked for real.
 *
 *   POST <any>DoAction.action      form field json=<lenient JSON>, or the JSON as the raw body (HttpUtil):
 *                                  {action, operation, dest, parameter}; dispatch on operation.
 *   POST <any>upload2Action.action chunked .ecx upload: filepos=-1 starts it (name, img, suffix, [share],
 *                                  [id, parentid]); then filepos/file(base64)/end, tied to the session.
 *   GET  /newweb/...               stored files (uploads and their thumbnails, document pages), and the
 *                                  update descriptor /newweb/<json name> of a published app release.
 *
 * Replies are {"result":"success","data":{...}} or {"result":"fail","info":"..."}, always HTTP 200.
 * SMS codes are not sent anywhere: the server prints them to its log ("SMS to <phone>: <code>"), and an
 * in-process caller can read them with smsCode(phone).
 * Requests through an HTTP proxy (absolute URIs, e.g. the fixed school-list URL) are served the same way.
 * Start alone: see README ("Stand-ins"); main takes the port (default 8080) and binds 127.0.0.1.
 */
package schoolcloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SchoolServer {
    public static final String BASE = "/newweb/";
    static final String COOKIE = "JSESSIONID";
    static final long SMS_VALID_MS = 10 * 60 * 1000L;

    public static class User {
        public String username, password, phone, nickname, qqOpenId, wxOpenId;
        public int ecxLengthLimit = 15;    // minutes of recording allowed (checkMemberPermission)
    }

    static class Session {
        String id;
        User user;
        Upload upload;
    }

    static class Upload {
        String name, suffix, id, parentid;
        boolean share;
        byte[] img;
        byte[] data = new byte[0];
    }

    static class Resource {
        String id, name, suffix, pubtime, parentid, path, imgpath;
        User owner;
        boolean share;
        List<String> pages = new ArrayList<>();
    }

    static class Sms {
        String code;
        long time;
    }

    static class Release {
        int versionCode;
        String versionName, desc, apkPath;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>();
    private final Map<String, Resource> resources = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Release> releases = new HashMap<>();
    private final List<String[]> schools = new ArrayList<>();
    /** Site attributes answered by siteattr ("1" = the login way is offered). */
    public final Map<String, String> siteAttrs = new LinkedHashMap<>();
    private int nextId = 100;    // the platform's ids have two characters or more (RemoteFile.getId)

    private SchoolServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        siteAttrs.put("phonelogin", "1");
        siteAttrs.put("qqlogin", "1");
        siteAttrs.put("wxlogin", "1");
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static SchoolServer start(int port) throws IOException {
        SchoolServer s = new SchoolServer(port);
        s.http.start();
        s.schools.add(new String[]{"1", "示范学校", s.url()});
        log("school cloud stand-in at " + s.url());
        return s;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The site's base, as the app's SCH_URL takes it. */
    public String url() {
        return "http://127.0.0.1:" + port() + BASE;
    }

    static void log(String s) {
        System.out.println("[school-server] " + s);
    }

    public synchronized User addUser(String username, String password, String phone, String nickname) {
        User u = new User();
        u.username = username;
        u.password = password;
        u.phone = phone;
        u.nickname = nickname;
        users.add(u);
        return u;
    }

    public synchronized User user(String username) {
        for (User u : users) {
            if (username.equals(u.username)) return u;
        }
        return null;
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        Sms s = smsCodes.get(phone);
        return s == null ? null : s.code;
    }

    /** Adds a school row to the school list; a null url is a school without a platform. */
    public synchronized void addSchool(String id, String name, String url) {
        schools.add(new String[]{id, name, url});
    }

    /** Publishes an app release: the descriptor is served at BASE+jsonName, the APK beside it. */
    public synchronized void publishUpdate(String jsonName, int versionCode, String versionName, String desc, byte[] apk) {
        Release r = new Release();
        r.versionCode = versionCode;
        r.versionName = versionName;
        r.desc = desc;
        r.apkPath = BASE + "app/" + jsonName.replace(".json", "") + "_" + versionCode + ".apk";
        files.put(r.apkPath, apk);
        releases.put(BASE + jsonName, r);
    }

    /** Adds a converted document (lesson plan) of the user, one PNG per page; returns its id. */
    public synchronized String addDocument(String username, String name, String suffix, List<byte[]> pngPages) {
        Resource r = newResource(user(username), name, suffix);
        for (int i = 0; i < pngPages.size(); i++) {
            String p = "upload/" + r.id + "_" + (i + 1) + ".png";
            files.put(BASE + p, pngPages.get(i));
            r.pages.add(p);
        }
        r.imgpath = r.pages.isEmpty() ? null : r.pages.get(0);
        return r.id;
    }

    private Resource newResource(User owner, String name, String suffix) {
        Resource r = new Resource();
        r.id = String.valueOf(nextId++);
        r.owner = owner;
        r.name = name;
        r.suffix = suffix;
        r.pubtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        resources.put(r.id, r);
        return r;
    }

    /*------------------------------------------------ HTTP ------------------------------------------------*/

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();   // also for absolute URIs sent through a proxy
            String method = ex.getRequestMethod();
            if ("POST".equals(method) && path.endsWith("DoAction.action") && !path.endsWith("upload2Action.action")) {
                doAction(ex);
            } else if ("POST".equals(method) && path.endsWith("upload2Action.action")) {
                Session s = session(ex, false);
                reply(ex, upload(s, form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
            } else if ("GET".equals(method)) {
                get(ex, path);
            } else {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, fail("服务器错误"));
        } finally {
            ex.close();
        }
    }

    private void get(HttpExchange ex, String path) throws IOException {
        Release r = releases.get(path);
        if (r != null) {
            JsonObject d = new JsonObject();
            d.addProperty("versionCode", r.versionCode);
            d.addProperty("versionName", r.versionName);
            d.addProperty("desc", r.desc);
            d.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + r.apkPath);
            d.addProperty("size", files.get(r.apkPath).length);
            send(ex, 200, "application/json;charset=UTF-8", d.toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] b = files.get(path);
        if (b == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk")
                ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, b);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    private static void reply(HttpExchange ex, JsonObject r) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", r.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    /** The session of the request's cookie; a request without a known one gets a new session (Set-Cookie). */
    private Session session(HttpExchange ex, boolean fresh) {
        Session s = null;
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && !fresh) {
            for (String c : cookie.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && COOKIE.equals(kv[0])) {
                    s = sessions.get(kv[1]);
                }
            }
        }
        if (s == null) {
            s = new Session();
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder id = new StringBuilder();
            for (byte x : b) id.append(String.format("%02x", x));
            s.id = id.toString();
            sessions.put(s.id, s);
            ex.getResponseHeaders().set("Set-Cookie", COOKIE + "=" + s.id + "; Path=/");
        }
        return s;
    }

    static JsonObject ok(JsonObject data) {
        JsonObject r = new JsonObject();
        r.addProperty("result", "success");
        r.add("data", data == null ? new JsonObject() : data);
        return r;
    }

    static JsonObject fail(String info) {
        JsonObject r = new JsonObject();
        r.addProperty("result", "fail");
        r.addProperty("info", info);
        return r;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /*---------------------------------------------- DoAction ----------------------------------------------*/

    private void doAction(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String json = type != null && type.contains("json") ? body : form(body).get("json");
        JsonObject req;
        try {
            req = JsonParser.parseString(json).getAsJsonObject();   // lenient: single quotes, bare keys
        } catch (RuntimeException e) {
            reply(ex, fail("请求格式错误"));
            return;
        }
        String op = str(req, "operation");
        JsonObject p = req.has("parameter") && req.get("parameter").isJsonObject() ? req.getAsJsonObject("parameter") : new JsonObject();
        boolean login = op.equals("sLogin") || op.equals("tLogin") || op.equals("qqlogin") || op.equals("wechatlogin") || op.equals("smslogin");
        Session s = session(ex, login);
        reply(ex, operation(op, p, s));
    }

    private JsonObject operation(String op, JsonObject p, Session s) {
        switch (op) {
            case "sLogin": {
                User u = user(str(p, "username"));
                if (u == null || !u.password.equals(str(p, "password"))) return fail("用户名或密码错误");
                return login(s, u);
            }
            case "tLogin": {
                Session old = sessions.get(str(p, "token"));
                if (old == null || old.user == null) return fail("登录已失效，请重新登录");
                return login(s, old.user);
            }
            case "qqlogin":
            case "wechatlogin": {
                boolean qq = op.equals("qqlogin");
                String openid = str(p, qq ? "userid" : "openid");
                if (openid.isEmpty() || str(p, "token").isEmpty()) return fail("第三方登录信息不完整");
                User u = null;
                for (User x : users) {
                    if (openid.equals(qq ? x.qqOpenId : x.wxOpenId)) u = x;
                }
                if (u == null) {
                    u = addUser((qq ? "qq_" : "wx_") + openid, null, null, str(p, "name"));
                    if (qq) u.qqOpenId = openid; else u.wxOpenId = openid;
                }
                return login(s, u);
            }
            case "smslogin": {
                String phone = str(p, "phone"), sms = str(p, "sms");
                if (!smsOk(phone, sms)) return fail("验证码错误或已过期");
                User u = byPhone(phone);
                if (u == null) {
                    JsonObject r = fail("该手机号未注册");
                    JsonObject d = new JsonObject();
                    d.addProperty("code", "0");
                    d.addProperty("phone", phone);
                    d.addProperty("sms", sms);
                    r.add("data", d);
                    return r;
                }
                smsCodes.remove(phone);
                return login(s, u);
            }
            case "islogin":
                return s.user == null ? fail("未登录") : ok(userData(s));
            case "logout": {
                Session t = p.has("token") ? sessions.get(str(p, "token")) : s;
                if (t == null || t.user == null) return fail("未登录");
                if (p.has("username") && !str(p, "username").equals(t.user.username)) return fail("用户不符");
                User u = t.user;
                for (Session x : sessions.values()) {
                    if (x == t || ("1".equals(str(p, "quitall")) && x.user == u)) {
                        x.user = null;
                        x.upload = null;
                    }
                }
                return ok(null);
            }
            case "siteattr": {
                JsonObject d = new JsonObject();
                for (Map.Entry<String, String> e : siteAttrs.entrySet()) d.addProperty(e.getKey(), e.getValue());
                return ok(d);
            }
            case "sms": {
                String phone = str(p, "phone");
                if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
                if (p.has("chkphone") && byPhone(phone) != null) return fail("该手机号已注册");
                Sms c = new Sms();
                c.code = String.format("%06d", random.nextInt(1000000));
                c.time = System.currentTimeMillis();
                smsCodes.put(phone, c);
                log("SMS to " + phone + ": " + c.code);
                return ok(null);
            }
            case "register": {
                String phone = str(p, "phone"), password = str(p, "password");
                String name = p.has("name") ? str(p, "name") : phone;
                if (name.isEmpty() || password.isEmpty()) return fail("用户名和密码不能为空");
                if (!smsOk(phone, str(p, "sms"))) return fail("验证码错误或已过期");
                if (user(name) != null) return fail("用户名已存在");
                if (byPhone(phone) != null) return fail("该手机号已注册");
                smsCodes.remove(phone);
                addUser(name, password, phone, name);
                return ok(null);
            }
            case "smschpwd": {
                String phone = str(p, "phone"), password = str(p, "password");
                if (password.isEmpty()) return fail("密码不能为空");
                if (!smsOk(phone, str(p, "sms"))) return fail("验证码错误或已过期");
                User u = byPhone(phone);
                if (u == null) return fail("该手机号未注册");
                smsCodes.remove(phone);
                u.password = password;
                return ok(null);
            }
            case "checkMemberPermission": {
                if (s.user == null) return fail("未登录");
                JsonObject d = new JsonObject();
                d.addProperty("ecxLengthLimit", s.user.ecxLengthLimit);
                return ok(d);
            }
            case "listecx":
            case "getalljiaoan":
                return s.user == null ? fail("未登录") : ok(list(s.user, op.equals("listecx") ? str(p, "suffix") : "", p));
            case "getjiaoan": {
                if (s.user == null) return fail("未登录");
                Resource r = resources.get(str(p, "id"));
                if (r == null || (r.owner != s.user && !r.share)) return fail("资源不存在");
                JsonArray a = new JsonArray();
                for (String page : r.pages) a.add(page);
                JsonObject d = new JsonObject();
                d.add("list", a);
                return ok(d);
            }
            case "schlist": {
                JsonArray a = new JsonArray();
                for (String[] row : schools) {
                    JsonArray r = new JsonArray();
                    for (String v : row) r.add(v);
                    a.add(r);
                }
                JsonObject d = new JsonObject();
                d.add("list", a);
                return ok(d);
            }
            default:
                return fail("未知操作：" + op);
        }
    }

    private User byPhone(String phone) {
        for (User u : users) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    private boolean smsOk(String phone, String code) {
        Sms c = smsCodes.get(phone);
        return c != null && c.code.equals(code) && System.currentTimeMillis() - c.time < SMS_VALID_MS;
    }

    private JsonObject login(Session s, User u) {
        s.user = u;
        return ok(userData(s));
    }

    private static JsonObject userData(Session s) {
        JsonObject d = new JsonObject();
        d.addProperty("username", s.user.username);
        d.addProperty("nickname", s.user.nickname);
        d.addProperty("token", s.id);
        return d;
    }

    private JsonObject list(User u, String suffix, JsonObject p) {
        List<Resource> l = new ArrayList<>();
        for (Resource r : resources.values()) {
            if (r.owner == u && (suffix.isEmpty() || suffix.equalsIgnoreCase(r.suffix))) l.add(r);
        }
        Comparator<Resource> byTime = Comparator.comparing((Resource r) -> r.pubtime).thenComparing(r -> Integer.parseInt(r.id));
        l.sort(str(p, "order").endsWith("desc") ? byTime.reversed() : byTime);
        JsonObject page = p.has("page") ? p.getAsJsonObject("page") : new JsonObject();
        int size = page.has("pageSize") ? page.get("pageSize").getAsInt() : 20;
        JsonArray a = new JsonArray();
        for (Resource r : l.subList(0, Math.min(size, l.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("name", r.name);
            o.addProperty("showname", r.name);
            o.addProperty("path", r.path);
            o.addProperty("imgpath", r.imgpath);
            o.addProperty("suffix", r.suffix);
            o.addProperty("pubtime", r.pubtime);
            a.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", a);
        d.addProperty("total", l.size());
        return d;
    }

    /*---------------------------------------------- upload2Action ----------------------------------------------*/

    private JsonObject upload(Session s, Map<String, String> f) {
        if (s.user == null) return fail("未登录");
        long pos;
        byte[] bytes;
        try {
            pos = Long.parseLong(f.getOrDefault("filepos", ""));
            bytes = Base64.getDecoder().decode(f.getOrDefault(pos < 0 ? "img" : "file", ""));
        } catch (IllegalArgumentException e) {
            return fail("上传数据格式错误");
        }
        if (pos < 0) {
            Upload u = new Upload();
            u.name = f.getOrDefault("name", "").trim();
            u.suffix = f.getOrDefault("suffix", "ecx");
            u.share = "1".equals(f.get("share"));
            u.img = bytes;
            u.id = f.get("id");
            u.parentid = f.get("parentid");
            if (u.name.isEmpty()) return fail("文件名不能为空");
            if (u.id != null && (resources.get(u.id) == null || resources.get(u.id).owner != s.user)) return fail("文件不存在");
            s.upload = u;
            JsonObject d = new JsonObject();
            d.addProperty("checkerror", "1");    // chunks are checked against filepos; a failed chunk may be sent again
            return ok(d);
        }
        Upload u = s.upload;
        if (u == null) return fail("没有正在进行的上传");
        if (pos > u.data.length) return fail("文件位置错误");
        byte[] data = new byte[(int) pos + bytes.length];   // a chunk sent again replaces what followed its position
        System.arraycopy(u.data, 0, data, 0, (int) pos);
        System.arraycopy(bytes, 0, data, (int) pos, bytes.length);
        u.data = data;
        JsonObject d = new JsonObject();
        if (!"1".equals(f.get("end"))) {
            d.addProperty("filepos", data.length);
            return ok(d);
        }
        s.upload = null;
        if (data.length == 0) return fail("文件为空");
        Resource r = u.id != null ? resources.get(u.id) : newResource(s.user, u.name, u.suffix);
        r.name = u.name;
        r.share = u.share;
        r.parentid = u.parentid;
        r.path = "upload/" + r.id + "." + r.suffix;
        files.put(BASE + r.path, data);
        if (u.img.length > 0) {
            r.imgpath = "upload/" + r.id + ".png";
            files.put(BASE + r.imgpath, u.img);
        }
        d.addProperty("id", r.id);
        d.addProperty("name", r.name);
        d.addProperty("path", r.path);
        d.addProperty("imgpath", r.imgpath);
        return ok(d);
    }
}
