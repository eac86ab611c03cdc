/*
 * Static configuration for the app. It detects the product variant from the application id or
 * package name, reads default school values from resources with system-property overrides, and
 * reads third-party login ids from resources. It also holds server-supplied site attributes and
 * shared activity and WebView setup. All state lives in static fields set by callers, so site
 * attributes read as disabled until setSiteAttr is called.
 */
package com.lanravo.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanravo.drawapp.PrivacyActivity;
import com.lanravo.drawapp.R;

import java.util.Map;

/**
 * 应用配置：产品类型（由应用id决定）、默认学校、第三方登录id、站点属性及公共的界面设置。
 * 默认学校地址和名称可由系统属性 drawapp.defurl / drawapp.defname 改写，使运行指向本机的服务。
 */
public class AppSettings {
    public static final int AGREE_CODE = 1001;          //隐私协议界面的请求码
    public static final int REQ_RETURN_CODE = 12465;    //权限申请的请求码
    public static final String ST_APP_ID = "com.lanravo.drawapp.st";

    public static boolean firstuseapp = false;          //本版本首次使用
    public static int docWidth = 1080;
    public static int docHeight = 1920;

    /**
     * Once set, takes precedence over the context's package name in isBxbjApp.
     */
    private static String applicationId = null;
    private static Map siteAttr = null;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    /**
     * 边写边讲（bxbj）或 st 产品；未设置应用id时取包名，都没有时按 bxbj。
     */
    public static boolean isBxbjApp(Context ctx) {
        String id = applicationId;
        if (id == null && ctx != null) {
            id = ctx.getPackageName();
        }
        // A prefix test, so an id such as com.lanravo.drawapp.st.debug counts as st; anything
        // else, including no id at all, is bxbj.
        return id == null || !id.startsWith(ST_APP_ID);
    }

    public static String getDefUrl(Context ctx) {
        // The resource value is used only when the property is unset.
        return System.getProperty("drawapp.defurl", ctx.getString(R.string.def_school_url));
    }

    public static String getDefName(Context ctx) {
        return System.getProperty("drawapp.defname", ctx.getString(isBxbjApp(ctx) ? R.string.def_school_name : R.string.def_school_name_st));
    }

    public static String getAppUpdateJosnName(Context ctx) {
        // The result is a bare file name; UpdateChecker.doUpdateApp appends such a name to the
        // cloud root.
        return isBxbjApp(ctx) ? "bxbj_update.json" : "st_update.json";
    }

    public static String getWXAppId(Context ctx) {
        return ctx.getString(R.string.wx_app_id);
    }

    public static String getWXSecret(Context ctx) {
        return ctx.getString(R.string.wx_app_secret);
    }

    public static String getQQAppId(Context ctx) {
        return ctx.getString(R.string.qq_app_id);
    }

    public static void setSiteAttr(Map attr) {
        siteAttr = attr;
    }

    public static boolean isEnable(String key) {
        // Compares toString, so a String "1", an Integer 1 or a Boolean true (in any case) all
        // enable the key; a missing key or an unset map reads as disabled.
        Object v = siteAttr == null ? null : siteAttr.get(key);
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    public static boolean isSiteAttrOk() {
        // An empty map counts as not loaded, the same as null.
        return siteAttr != null && !siteAttr.isEmpty();
    }

    public static void setWindowProp(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 打开隐私协议，结果以 AGREE_CODE 返回（不同意为 RESULT_CANCELED）。
     */
    public static void openPrivacyAgreement(final Activity activity) {
        // Runs on the UI thread, so callers on other threads may use it; PrivacyActivity.type is
        // set on the static field before the activity is started.
        activity.runOnUiThread(() -> {
            PrivacyActivity.type = 0;
            activity.startActivityForResult(new Intent(activity, PrivacyActivity.class), AGREE_CODE);
        });
    }

    public static void openUserAgreement(Activity activity) {
        // ShowUrlActivity reads the url extra and loads it.
        Intent intent = new Intent(activity, ShowUrlActivity.class);
        intent.putExtra("url", activity.getString(R.string.user_agreement_url));
        activity.startActivity(intent);
    }

    /**
     * Applied by ShowUrlActivity after it enables JavaScript; drops three named JavaScript
     * interfaces if present and turns off all three kinds of file access for the page.
     */
    public static void filterWebViewSetting(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
    }
}
