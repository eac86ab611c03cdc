/*
 * Unit tests of two HttpUtil helpers. makeRequest must put action, operation and the parameter map
 * into a JSON request; the other arguments are not asserted. showError must toast a fixed
 * network-problem text when there is no error object, and otherwise toast the error's info text.
 */
package com.lanravo.h5.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    @Test
    public void makeRequestCarriesActionOperationAndParameters() throws Exception {
        // The map becomes the nested parameter object; the school argument and the null last
        // argument are not checked.
        JSONObject req = HttpUtil.makeRequest("WKAdminFun", "schlist", "school",
                Collections.singletonMap("name", "x"), null);
        assertEquals("WKAdminFun", req.getString("action"));
        assertEquals("schlist", req.getString("operation"));
        assertEquals("x", req.getJSONObject("parameter").getString("name"));
    }

    @Test
    public void showErrorTellsNetworkFaultOrServerMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null error stands for no server reply, which gives the network-issue tip.
        HttpUtil.showError(activity, null);
        assertEquals(activity.getString(com.lanravo.drawapp.R.string.volley_network_issue_tip), ShadowToast.getTextOfLatestToast());

        JsonObject error = new JsonObject();
        error.addProperty("info", "用户名或密码错误");
        HttpUtil.showError(activity, error);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }
}
