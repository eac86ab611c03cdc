/*
 * Runs the cloud client's login, session, account, upload and download jobs against a SchoolServer
 * started once for the class with port 0. Before each test, WebCommonData's static user and
 * session fields are reset and pointed at that server, a fresh Activity is built to serve as the
 * context, and the test registers itself on EventBus. Replies arrive through callbacks and
 * main-thread EventBus handlers, so every wait polls while idling the main looper. Tests use the
 * server's helpers to add users, change site attributes and read back the SMS code it issued.
 */
package com.lanravo.ecxlib.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.ItemInfo;
import com.lanravo.ecxlib.data.LoginUserInfo;
import com.lanravo.ecxlib.eventbus.CodeRecvMsg;
import com.lanravo.ecxlib.eventbus.PwdChangeMsg;
import com.lanravo.ecxlib.network.common.LoginResult;
import com.lanravo.ecxlib.network.response.UrlFilelistResponse;
import com.lanravo.h5.util.HttpUtil;
import com.lanravo.h5.util.base.HttpCallback;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import schoolcloud.SchoolServer;

/** The cloud client jobs of WebCommonData / HttpUtil / MainFun.UploadEcxFile against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudClientTest {
    /**
     * One server for all tests; each test adds users under its own names and phone numbers.
     */
    static SchoolServer server;
    Activity act;
    /**
     * Filled by the onEventMainThread handlers and consumed in arrival order by nextEvent.
     */
    final List<Object> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = SchoolServer.start(0);
        WebCommonData.isLogin();    // loads the class, whose keep-alive thread makes its first pass now
        Thread.sleep(200);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void reset() {
        // These fields are static, so without this reset a login from one test would carry into
        // the next.
        WebCommonData.user = new LoginUserInfo();
        WebCommonData.SCH_JSESSIONID = null;
        WebCommonData.SCH_JSESSIONNAME = null;
        WebCommonData.setSchUrl(server.url());
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers this test's onEventMainThread handlers; the @After method removes them, so an
        // old test instance no longer receives events.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(CodeRecvMsg m) {
        events.add(m.type);
    }

    /**
     * The "pwd" prefix tells password-change results apart from code results in the shared list,
     * for example type 0 becomes "pwd0".
     */
    public void onEventMainThread(PwdChangeMsg m) {
        events.add("pwd" + m.type);
    }

    /**
     * The main looper is idled on each pass, because callbacks and main-thread events posted there
     * never run otherwise. The loop fails after 20 seconds.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Takes the oldest event and removes it, so each call sees the next result.
     */
    Object nextEvent() throws InterruptedException {
        await(() -> !events.isEmpty());
        return events.remove(0);
    }

    /**
     * done is set only after both fields are filled, so await returns a complete result.
     */
    LoginResult login(String name, String password, boolean sms) throws InterruptedException {
        LoginResult r = new LoginResult();
        LoginResult[] done = {null};
        LoginCallback cb = new LoginCallback() {
            @Override
            public void callback(boolean isok, String strJson) {
                r.isok = isok;
                r.strJson = strJson;
                done[0] = r;
            }
        };
        // For an SMS login, the password argument carries the SMS code.
        if (sms) {
            WebCommonData.doLoginWithSms(act, WebCommonData.schUrl, name, password, cb);
        } else {
            WebCommonData.doLogin(act, WebCommonData.schUrl, name, password, cb);
        }
        await(() -> done[0] != null);
        return r;
    }

    boolean checkLogin() throws InterruptedException {
        // null means no reply yet, which is distinct from a false reply.
        Boolean[] ok = {null};
        WebCommonData.doCheckLogin(act, WebCommonData.schUrl, new LoginCallback() {
            @Override
            public void callback(boolean isok, String strJson) {
                ok[0] = isok;
            }
        });
        await(() -> ok[0] != null);
        return ok[0];
    }

    /**
     * Asks the client to send a code, waits for its result event, and then reads the issued code
     * back from the server.
     */
    String smsCode(String phone, boolean register) throws InterruptedException {
        WebCommonData.getPhoneCode(act, phone, register);
        assertNotEquals(-2, nextEvent());     // -2: no code sent
        return server.smsCode(phone);
    }

    /**
     * res[0] holds success data and res[1] error data; only the one that was called is filled.
     * parameter may be null, as in the proxy test.
     */
    JsonObject[] post(String url, String action, String operation, String dest, Map<String, Object> parameter) throws InterruptedException {
        JsonObject[] res = new JsonObject[2];
        boolean[] done = {false};
        HttpUtil.doPostRequest(act, url, action, operation, dest, parameter, null, new HttpCallback() {
            @Override
            public void success(JsonObject data) {
                res[0] = data;
                done[0] = true;
            }

            @Override
            public void error(JsonObject error) {
                res[1] = error;
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return res;
    }

    @Test
    public void passwordLoginGoodAndWrong() throws Exception {
        server.addUser("li", "pw", "13700000001", "李老师");
        // A wrong password fails with an info message and leaves the user logged out.
        LoginResult bad = login("li", "nope", false);
        assertFalse(bad.isok);
        assertEquals("用户名或密码错误", JsonParser.parseString(bad.strJson).getAsJsonObject().get("info").getAsString());
        assertFalse(WebCommonData.user.islogin);

        assertTrue(login("li", "pw", false).isok);
        assertTrue(WebCommonData.user.islogin);
        assertEquals("li", WebCommonData.user.id);
        assertEquals(WebCommonData.getYunUrl(), WebCommonData.user.url);
        assertEquals("JSESSIONID", WebCommonData.SCH_JSESSIONNAME);
    }

    @Test
    public void checkLoginAndKeepAliveFollowTheSession() throws Exception {
        server.addUser("wang", "pw", "13700000002", "王老师");
        assertTrue(login("wang", "pw", false).isok);
        // Keeps the session id so it can be altered below.
        String session = WebCommonData.SCH_JSESSIONID;
        WebCommonData.user = new LoginUserInfo();     // a new start: only the stored session is known
        assertTrue(checkLogin());
        assertEquals("wang", WebCommonData.user.id);
        // The keep-alive request sent with ISLoginMap through doPost must be accepted on the
        // restored session.
        String alive = WebCommonData.doPost(WebCommonData.user.url + "DoAction.action", WebCommonData.ISLoginMap, false);
        assertEquals("success", new JSONObject(alive).getString("result"));

        // A changed session id must no longer pass the check.
        WebCommonData.SCH_JSESSIONID = session + "x";
        assertFalse(checkLogin());
    }

    @Test
    public void registerThenLogIn() throws Exception {
        // Registration uses an SMS code requested with register set to true.
        String code = smsCode("13600000003", true);
        WebCommonData.webregister2(act, "zhao", "pw3", "13600000003", code);
        assertNotEquals(-1, nextEvent());     // -1: not registered
        assertTrue(login("zhao", "pw3", false).isok);

        WebCommonData.getPhoneCode(act, "13600000003", true);   // the register form refuses a registered phone
        assertEquals(-2, nextEvent());
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsCodeThenSmsLogin() throws Exception {
        server.addUser("sun", "pw", "13500000004", "孙老师");
        // For an SMS login the phone number acts as the name and the code as the password.
        assertTrue(login("13500000004", smsCode("13500000004", false), true).isok);
        assertEquals("sun", WebCommonData.user.id);

        String code = smsCode("13500000005", false);     // unregistered: the reply leads to web registration
        LoginResult r = login("13500000005", code, true);
        assertFalse(r.isok);
        // The failed reply carries code "0" and the SMS code it was given.
        JsonObject data = JsonParser.parseString(r.strJson).getAsJsonObject().getAsJsonObject("data");
        assertEquals("0", data.get("code").getAsString());
        assertEquals(code, data.get("sms").getAsString());
    }

    @Test
    public void changePasswordBySms() throws Exception {
        server.addUser("zhou", "old", "13400000006", "周老师");
        // The new password is set with an SMS code, and a PwdChangeMsg of type 0 reports the
        // result.
        WebCommonData.webchangepwd(act, "13400000006", "new", smsCode("13400000006", false));
        assertEquals("pwd0", nextEvent());
        assertFalse(login("zhou", "old", false).isok);
        assertTrue(login("zhou", "new", false).isok);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        server.addUser("wu", "pw", "13300000007", "吴老师");
        assertTrue(login("wu", "pw", false).isok);
        Map<String, Object> parameter = new HashMap<>();
        parameter.put("token", WebCommonData.user.token);
        parameter.put("username", "wu");
        parameter.put("quitall", "1");
        // Calls the logout action directly through HttpUtil. Afterwards the session check must
        // fail.
        JsonObject[] res = post(WebCommonData.getActionAddress(), "LoginFun", "logout", "User", parameter);
        assertNotNull(res[0]);
        assertFalse(checkLogin());
    }

    @Test
    public void siteAttributes() throws Exception {
        // The value is set before the request and changed after the reply. The assertion then
        // shows the callback kept the value as it was at request time.
        server.siteAttrs.put("qqlogin", "0");
        Map[] attrs = {null};
        WebCommonData.doCheckSiteStatus(act, WebCommonData.schUrl, new AttrCallback() {
            @Override
            public void callback(Map obj) {
                attrs[0] = obj;
            }
        });
        await(() -> attrs[0] != null);
        server.siteAttrs.put("qqlogin", "1");
        assertEquals("1", attrs[0].get("phonelogin"));
        assertEquals("0", attrs[0].get("qqlogin"));
    }

    @Test
    public void vipLimitSetsRecordingTime() throws Exception {
        // The user's limit is 30, and the test expects timelimite to become 1800, which is 30 ×
        // 60.
        server.addUser("zheng", "pw", "13300000008", "郑老师").ecxLengthLimit = 30;
        assertTrue(login("zheng", "pw", false).isok);
        // Starts timelimite at a different value, so the wait can only end once checkVipInfo has
        // applied the user's limit.
        MainData.timelimite = 900;
        WebCommonData.checkVipInfo();
        await(() -> MainData.timelimite == 1800);
    }

    @Test
    public void uploadInChunksThenListAndDownload() throws Exception {
        server.addUser("feng", "pw", "13300000009", "冯老师");
        assertTrue(login("feng", "pw", false).isok);
        byte[] ecx = new byte[300 * 1024];      // two chunks
        new Random(1).nextBytes(ecx);
        MainData.filename = "第一课";
        MainFun.fileitem = null;
        // The thumbnail sent with the upload is three bytes in Base64.
        JSONObject ret = MainFun.UploadEcxFile(null, Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP), ecx, false);
        assertNotNull(ret);

        UrlFilelistResponse[] list = {null};
        WebCommonData.loadUrlFilelist("ecx", response -> list[0] = (UrlFilelistResponse) response);
        await(() -> list[0] != null);
        ItemInfo item = list[0].data.list.get(0);
        assertEquals("第一课", item.name);
        // The listed path is getYunUrl() followed by the path that the upload reply returned.
        assertEquals(WebCommonData.getYunUrl() + ret.getJSONObject("data").getString("path"), item.path);

        File dest = new File(act.getCacheDir(), "down.ecx");
        // A finished download ends with UPDATE_PROGRESS and the finish flag set, and the file
        // matches the uploaded bytes.
        assertEquals(DownloadService.UPDATE_PROGRESS, download(item.path, dest));
        assertArrayEquals(ecx, Files.readAllBytes(dest.toPath()));
        // a failed download is reported as an error, not as a finished file
        assertEquals(-1, download(item.path + ".gone", new File(act.getCacheDir(), "gone.ecx")));
    }

    /** Runs DownloadService as DownloadManager starts it; returns the last result code, finished or not. */
    static int download(String url, File dest) {
        // Progress reports without the finish flag reset last to 0. UPDATE_PROGRESS with finish 0
        // gives 0, with finish 1 it gives UPDATE_PROGRESS, and an error code such as -1 is kept as
        // it is.
        int[] last = {0};
        Intent intent = new Intent().putExtra("url", url).putExtra("dest", dest.getPath())
                .putExtra("receiver", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int code, Bundle data) {
                        last[0] = data.getInt("finish") == 1 || code != DownloadService.UPDATE_PROGRESS ? code : 0;
                    }
                });
        // Called directly, so the whole download runs on the test thread before this method
        // returns.
        new DownloadService().onHandleIntent(intent);
        return last[0];
    }

    @Test
    public void schoolListThroughTheProxySettings() throws Exception {
        // JVM proxy properties send the request for the named host to the local server, which
        // answers the school list itself.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            JsonObject[] res = post("http://school-list.example:8080/web/DoAction.action", "WKAdminFun", "schlist", "WKProduct", null);
            // The third column of the first listed school is checked against this server's url.
            assertEquals(server.url(), res[0].getAsJsonArray("list").get(0).getAsJsonArray().get(2).getAsString());
        } finally {
            // Cleared in finally so that later HTTP connections in the JVM do not go through the
            // proxy, even when the test fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
