package com.lanravo.drawapp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.lanravo.drawapp.OlderFlowTests;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** WXEntryActivity as the WeChat app calls it back after a login or a share. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /** The intent the WeChat app sends back with the response, built with the SDK's own message channel. */
    static Intent fromWeChat(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=" + app.getString(com.lanravo.drawapp.R.string.wx_app_id);
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }

    @After
    public void noProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void shareResponseClosesTheScreen() {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
        assertTrue(a.isFinishing());
    }

    @Test
    public void loginResponseAsksForTheTokenAndClosesWhenWeChatIsUnreachable() throws Exception {
        OlderFlowTests.reset();
        // WeChat's own server can't be reached from here: its requests go to the local stand-in, which refuses them
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(OlderFlowTests.server.port()));
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "0a1b2c";
        resp.state = "drawapp_login";
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp)).setup().get();
        assertEquals("微信登陆成功", ShadowToast.getTextOfLatestToast());
        ProgressDialog dlg = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录中，请稍后", shadowOf(dlg).getMessage().toString());
        OlderFlowTests.await(() -> !dlg.isShowing() && a.isFinishing());
    }
}
