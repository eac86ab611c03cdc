/*
 * Shows an HTML5 page in a WebView whose title and URL come from static fields, so setUrlAndTitle
 * must run before the activity starts. onCreate builds the WebView in code, sets the session
 * cookie and loads curUrl. MyWebViewClient shows a progress dialog when a page starts and
 * dismisses it when the page finishes. onDestroy dismisses any open dialog and releases the
 * WebView.
 */
package com.lanravo.drawapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;

/*****************************
 * android WebView
 * 加载html5页面
 */
public class HtmlViewActivity extends Activity implements View.OnClickListener{

	private WebView webview;
	private ProgressDialog progressDialog=null;

	/**
	 * Shared by every instance and read only once, in initView, so a later setUrlAndTitle call
	 * does not affect an open page.
	 */
	private static String curUrl="";
	private static String curTitle="";

	public static void setUrlAndTitle(String title,String url){
		curTitle=title;
		curUrl=url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhtmlview);
		initView();
	}


	public void back(View v){
		finish();
	}

	private void initView(){
		//创建WebView
		webview=new WebView(getApplicationContext());
		webview.setVisibility(View.VISIBLE);
		LinearLayout container=(LinearLayout)findViewById(R.id.my_contentview);
		container.addView(webview);

		TextView titleTxt=(TextView)findViewById(R.id.title);
		titleTxt.setText(curTitle);

		webview.setVerticalScrollbarOverlay(true);
		webview.getSettings().setJavaScriptEnabled(true); // WebView可以执行js代码
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		AppSettings.filterWebViewSetting(webview);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setAppCacheEnabled(true);
		// 改写WebChromeClient和WebViewClient,拦截网页的跳转、提示等
		webview.setWebChromeClient(new MyWebChromeClient());
		webview.setWebViewClient(new MyWebViewClient());
		CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is set for the getYunUrl address before loadUrl, so the first request already
        // carries it.
        String CookieStr = WebCommonData.getCookieStr();
        cookieManager.setCookie(WebCommonData.getYunUrl(), CookieStr);
 		webview.loadUrl(curUrl);
	}

	@Override
	protected void onPause(){
		super.onPause();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Dismissed here so no dialog is left attached to a finished activity.
		if(progressDialog!=null){progressDialog.dismiss();progressDialog=null;}
		if (this.webview != null) {
			this.webview.stopLoading();
			this.webview.removeAllViews();
			try {
				this.webview.destroy();
			} catch (Throwable ex) {
			}
			this.webview = null;
		}
	}

	// webview的监听器
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from following any navigation the page requests, so
			// links inside the page do not load.
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Nulled after dismissal so the next onPageStarted can show a fresh dialog.
			try{if(progressDialog !=null){progressDialog.dismiss();progressDialog=null;}}catch(Exception err){}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			//显示遮罩
			if(progressDialog == null){
				progressDialog = ProgressDialog.show(HtmlViewActivity.this, "",
						"加载中，请稍候...", false);
				progressDialog.setCancelable(true);
				// The back key can cancel the dialog, but a tap outside it cannot.
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if(progressDialog!=null)progressDialog.dismiss();
							}
						});
			}
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
	}


	@Override
	public void onClick(View view) {
	}
}
