package com.lanravo.drawapp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lanravo.drawapp.OlderFlowTests;
import com.lanravo.drawapp.R;
import com.lanravo.ecxlib.core.EngineTests;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

import wechatapi.WeChatServer;

/** WXEntryActivity as the WeChat app calls it back after a login or a share. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /** The intent the WeChat app sends back with the response, built with the SDK's own message channel. */
    static Intent fromWeChat(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // Built from the app's own app id in resources, so the response names the same app that
        // WXEntryActivity belongs to.
        args.content = "weixin://sendresp?appid=" + app.getString(R.string.wx_app_id);
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The SDK starts an activity on the app; Robolectric records the intent, and that recorded
        // intent is returned.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    /**
     * Static, so one server serves the whole class; code() starts it on first use.
     */
    static WeChatServer weChat;

    /** A code from the WeChat sign-in stand-in (reached through the JVM's HTTPS proxy setting) for its user, who confirmed. */
    public static String code(String openid, String nickname) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (weChat == null) {
            // Handed the JVM's trust store path and password, so server and client work from the
            // same store.
            weChat = WeChatServer.start(0, System.getProperty("javax.net.ssl.trustStore"), System.getProperty("javax.net.ssl.trustStorePassword"));
            weChat.addApp(app.getString(R.string.wx_app_id), app.getString(R.string.wx_app_secret));
        }
        // Set on every call; from here on, all HTTPS traffic in the JVM goes through this server's
        // port.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(weChat.port()));
        return weChat.authorize(app.getString(R.string.wx_app_id), openid, nickname);
    }

    /** The WeChat app answers the app's login request (the intent it got) with the code; WXEntryActivity gets it. */
    public static WXEntryActivity answer(Intent request, String code) {
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        // The app's login request has to ask for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        // The request's state is returned unchanged.
        resp.state = req.state;
        return Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
    }

    @Test
    public void shareResponseClosesTheScreen() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
        // A share response only closes the screen.
        assertTrue(a.isFinishing());
    }

    /**
     * volatile, since the event may be posted from a worker thread and read on the test thread.
     */
    volatile WeixinLoginSuccessEvent posted;

    /**
     * EventBus calls methods named onEvent on registered objects.
     */
    public void onEvent(WeixinLoginSuccessEvent e) {
        posted = e;
    }

    /** WeChat refuses a code it never issued: the screen closes, and no login follows. */
    @Test
    public void refusedCodeClosesTheScreenWithNoLogin() throws Exception {
        // A fresh bus before registering, so subscribers from earlier tests are gone.
        EngineTests.freshEventBus();
        EventBus.getDefault().register(this);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "0a1b2c";
        // Starts the server and sets the proxy, so the refusal comes from the server rather than
        // from a failed connection.
        code("wx-2", "小刚");    // another code is issued, not this one
        WXEntryActivity b = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
        OlderFlowTests.await(b::isFinishing);
        // No login event was posted.
        assertNull(posted);
    }
}
