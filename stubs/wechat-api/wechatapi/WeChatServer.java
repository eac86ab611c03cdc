/*
 * Stand-in for WeChat's sign-in service (OAuth 2.0 at https://api.weixin.qq.com), as far as
 * drawapp.wxapi.WXEntryActivity calls it. It can't be had here, so this small replacement answers the two GETs:
 *
 *   GET /sns/oauth2/access_token?appid&secret&code&grant_type=authorization_code  -> {access_token, openid}
 *   GET /sns/userinfo?access_token&openid                                          -> {openid, nickname}
 *
 * A code is issued by authorize(), as the WeChat app hands one to the app after its user confirms; it is good
 * once, for that app (appid with its secret, see addApp). Anything else gets WeChat's {errcode, errmsg}.
 * The app's fixed https URLs reach it through the JVM's https.proxyHost/https.proxyPort: it accepts
 * CONNECT api.weixin.qq.com:443 and ends TLS itself with the key store given to start (made by keytool at
 * build time into target/, and trusted by the test JVM: see pom.xml).
 */
package wechatapi;

import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class WeChatServer {
    public static final String HOST = "api.weixin.qq.com";

    private final ServerSocket socket;
    private final SSLSocketFactory tls;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> apps = new HashMap<>();        // appid -> secret
    private final Map<String, String> nicknames = new HashMap<>();   // openid -> nickname
    private final Map<String, String[]> codes = new HashMap<>();     // code -> {appid, openid}
    private final Map<String, String> tokens = new HashMap<>();      // access token -> openid

    private WeChatServer(int port, String keyStore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx.getSocketFactory();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the proxy end on 127.0.0.1 (port 0 takes a free port), with the TLS key of HOST from the PKCS12 key store. */
    public static WeChatServer start(int port, String keyStore, String password) throws Exception {
        WeChatServer s = new WeChatServer(port, keyStore, password);
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket c = s.socket.accept();
                    new Thread(() -> s.serve(c)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "wechat-api");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Registers an app on WeChat's open platform. */
    public synchronized void addApp(String appid, String secret) {
        apps.put(appid, secret);
    }

    /** The WeChat user confirmed the app's login request: a new code for the app. */
    public synchronized String authorize(String appid, String openid, String nickname) {
        nicknames.put(openid, nickname);
        String code = newId();
        codes.put(code, new String[]{appid, openid});
        return code;
    }

    private String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** One connection: CONNECT to HOST, TLS, one GET. */
    private void serve(Socket raw) {
        try (raw) {
            String[] connect = head(raw.getInputStream()).split(" ");
            OutputStream out = raw.getOutputStream();
            if (connect.length < 2 || !"CONNECT".equals(connect[0]) || !(HOST + ":443").equals(connect[1])) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            try (SSLSocket s = (SSLSocket) tls.createSocket(raw, HOST, 443, false)) {
                s.setUseClientMode(false);
                String[] get = head(s.getInputStream()).split(" ");
                String target = get.length > 1 ? get[1] : "";
                int q = target.indexOf('?');
                byte[] body = answer(q < 0 ? target : target.substring(0, q), query(q < 0 ? "" : target.substring(q + 1)))
                        .toString().getBytes(StandardCharsets.UTF_8);
                OutputStream o = s.getOutputStream();
                o.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; encoding=utf-8\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                o.write(body);
                o.flush();
            }
        } catch (IOException e) {
            System.out.println("[wechat-api] " + e);
        }
    }

    /** Reads a request head up to its blank line; returns its first line. */
    private static String head(InputStream in) throws IOException {
        StringBuilder s = new StringBuilder();
        for (int c; !s.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) s.append((char) c);
        return s.toString().split("\r\n", 2)[0];
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        for (String kv : q.split("&")) {
            String[] p = kv.split("=", 2);
            if (p.length == 2) m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    private synchronized JsonObject answer(String path, Map<String, String> q) {
        JsonObject r = new JsonObject();
        if (path.equals("/sns/oauth2/access_token")) {
            String appid = q.get("appid"), secret = apps.get(appid);
            if (secret == null) return error(40013, "invalid appid");
            if (!secret.equals(q.get("secret"))) return error(40125, "invalid appsecret");
            if (!"authorization_code".equals(q.get("grant_type"))) return error(40002, "invalid grant_type");
            // A code is dropped on its first use, but unlike WeChat's codes it never expires with
            // time.
            String[] code = codes.remove(q.get("code"));
            if (code == null || !code[0].equals(appid)) return error(40029, "invalid code");
            String token = newId();
            tokens.put(token, code[1]);
            // Only access_token and openid are returned, and the token never expires. WeChat also
            // sends expires_in, refresh_token and scope, and its tokens lapse.
            r.addProperty("access_token", token);
            r.addProperty("openid", code[1]);
        } else if (path.equals("/sns/userinfo")) {
            String openid = tokens.get(q.get("access_token"));
            if (openid == null) return error(40001, "invalid credential, access_token is invalid or not latest");
            if (!openid.equals(q.get("openid"))) return error(40003, "invalid openid");
            // Only openid and nickname are filled in. WeChat's userinfo also carries fields such
            // as sex, headimgurl and privilege.
            r.addProperty("openid", openid);
            r.addProperty("nickname", nicknames.get(openid));
        } else {
            return error(40066, "invalid url");
        }
        return r;
    }

    private static JsonObject error(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errcode", code);
        r.addProperty("errmsg", msg);
        return r;
    }
}
