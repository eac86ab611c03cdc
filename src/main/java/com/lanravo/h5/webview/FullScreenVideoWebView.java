/*
 * A WebView that sets itself up on construction: it enables JavaScript, wide viewport and DOM
 * storage, applies AppSettings.filterWebViewSetting, sends off-site links to ShowUrlActivity,
 * routes downloads, and registers the two JavaScript bridges. The context passed in must be an
 * Activity, since the bridges and the chrome client cast it. Full-screen video works by adding the
 * player view directly onto the window's decor view, then restoring the saved orientation and
 * system UI flags when it is hidden; the static customViewType picks landscape (1) or portrait for
 * it. File choosing hands the page's callback to MainActivity.
 */
package com.lanravo.h5.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanravo.drawapp.share.util.ToastUtil;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;
import com.lanravo.h5.MainActivity;
import com.lanravo.h5.ShowUrlActivity;

public class FullScreenVideoWebView extends WebView {

    /**
     * Static, so one value is shared by every instance; it is read each time a video enters full
     * screen, so it must be set before that.
     */
    public static int customViewType;
    private final Context context;

    public FullScreenVideoWebView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public FullScreenVideoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setUseWideViewPort(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setLoadsImagesAutomatically(true);

        AppSettings.filterWebViewSetting(this);

        setWebChromeClient(new chromeClientFullScreen(context));
        setWebViewClient(new MyWebViewClient());

        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // Data URLs are saved through JKBBridgeOperation.saveImage; any other URL becomes a
            // DownloadManager job.
            if (url.startsWith("data:")) {
                JKBBridgeOperation.saveImage(this.context, url);
            } else {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setMimeType(mimeType);
                // The page's cookies and user agent are copied onto the download so the server
                // sees the same session as the WebView.
                String cookies = CookieManager.getInstance().getCookie(url);
                request.addRequestHeader("cookie", cookies);
                request.addRequestHeader("User-Agent", userAgent);
                // The same guessed name serves as the notification title and as the file name
                // inside the public Downloads folder.
                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
                request.allowScanningByMediaScanner();
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
                DownloadManager downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
                downloadManager.enqueue(request);
                ToastUtil.showMessage(this.context, "文件开始下载");
            }
        });

        // Registered under the names the page uses, window.BridgeOperation and
        // window.JKBBridgeOperation.
        addJavascriptInterface(new BridgeOperation((Activity) context, this), "BridgeOperation");
        addJavascriptInterface(new JKBBridgeOperation((Activity) context, this), "JKBBridgeOperation");

        // History, form data and cache are cleared at creation, so a new view does not start with
        // pages or entries from an earlier one.
        clearFormData();
        clearHistory();
        clearCache(true);
    }

    public static class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // JS 桥只给学校云平台的网页：其他网站的网页在不带 JS 桥的 ShowUrlActivity 中打开
            if (URLUtil.isNetworkUrl(url) && !Uri.parse(WebCommonData.getYunUrl()).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
                view.getContext().startActivity(new Intent(view.getContext(), ShowUrlActivity.class).putExtra("url", url));
                // Returning true means this WebView never loads the link itself; the host check is
                // case-insensitive.
                return true;
            }
            // Same-host pages and non-network schemes load in this WebView as usual.
            return false;
        }

    }

    public class chromeClientFullScreen extends WebChromeClient {

        private final Context context;

        chromeClientFullScreen(Context context) {
            this.context = context;
        }

        /**
         * Non-null exactly while a full-screen view is shown; onShowCustomView uses this to refuse
         * a second one.
         */
        private View mCustomView;

        private CustomViewCallback mCustomViewCallback;

        /**
         * Decor view flags saved just before going full screen and written back on hide.
         */
        private int mOriginalSystemUiVisibility;

        int orientation;    // 进入全屏前界面请求的方向，退出全屏时恢复

        /**
         * Undoes onShowCustomView: removes the player view, restores the UI flags and the saved
         * orientation, then tells the WebView through the callback that the view is gone.
         */
        @Override
        public void onHideCustomView() {
            ((FrameLayout) ((Activity) context).getWindow().getDecorView()).removeView(this.mCustomView);
            this.mCustomView = null;
            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(this.mOriginalSystemUiVisibility);

            ((Activity) context).setRequestedOrientation(orientation);
            this.mCustomViewCallback.onCustomViewHidden();
            // Clearing the callback together with the view resets the client so the next
            // onShowCustomView starts fresh.
            this.mCustomViewCallback = null;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // While one view is shown, that view is torn down and the new request is declined by
            // reporting it hidden at once.
            if (this.mCustomView != null) {
                onHideCustomView();
                callback.onCustomViewHidden();
                return;
            }

            // The current requested orientation is saved before one is forced, so hide can restore
            // it; customViewType 1 forces landscape, any other value portrait.
            orientation = ((Activity) context).getRequestedOrientation();
            if (customViewType == 1)
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            this.mCustomView = view;
            // Read before the flags are changed below, so hide restores the value from before full
            // screen.
            this.mOriginalSystemUiVisibility = ((Activity) context).getWindow().getDecorView().getSystemUiVisibility();
            this.mCustomViewCallback = callback;
            ((FrameLayout) ((Activity) context).getWindow().getDecorView()).addView(this.mCustomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            ((Activity) context).getWindow().getDecorView().setSystemUiVisibility(260);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // The callback is parked in MainActivity's static field so the activity receiving
            // request code 1 can hand the chosen files back through it.
            MainActivity.mUploadMessage = filePathCallback;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is offered; the page's fileChooserParams are not consulted.
            intent.setType("*/*");
            ((Activity) context).startActivityForResult(Intent.createChooser(intent, "File Browser"), 1);

            // Returning true tells the WebView the chooser is handled and a result will come
            // through the callback.
            return true;
        }
    }
}
