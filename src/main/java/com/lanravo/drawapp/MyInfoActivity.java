/*
 * Shows a personal-centre screen with seven sections, each either a WebView page or a local
 * item-list fragment. The static showtype picks the section, and onCreate or onClick sets it.
 * loadContent then loads the address from getUrl, or shows the fragment when that is null, and
 * updateBtnStatus highlights the matching row. Pages from the bundled assets or the root and cloud
 * hosts can call a JavaScript bridge named AndroidAPI, which posts open and share events on
 * EventBus. A share event received here runs doShare on a background thread, after a one-time
 * policy consent.
 */
package com.lanravo.drawapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.lanravo.drawapp.fragment.ItemListComponet;
import com.lanravo.drawapp.fragment.ShareFileEvent;
import com.lanravo.ecxlib.api.MainAPI;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.data.ItemInfo;
import com.lanravo.ecxlib.eventbus.GetLoginSuccessEvent;
import com.lanravo.ecxlib.eventbus.OpenFileEvent;
import com.lanravo.ecxlib.network.WebCommonData;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
     主要功能是显示个人中心、相关功能
*/
public class MyInfoActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Section titles indexed by showtype; setShowtype accepts only values below this array's
     * length of seven.
     */
    private static String[] tittlenames ={"云端讲评","本地讲评","云端教案","云端图片","个人中心","关于我们","系统帮助"};
    /**
     * Click targets per section; entries 2 and 3 hold the same view id, so section 3 has no button
     * of its own and a click on that view is handled as section 2.
     */
    private static int[] btnids={R.id.myinfo_ecx,R.id.myinfo_local,R.id.myinfo_file,R.id.myinfo_file,R.id.myinfo_vip,R.id.myinfo_about,R.id.myinfo_help};
    private View[] btns ={null,null,null,null,null,null,null};
    /**
     * Label ids, index-aligned with btnids; the same id again sits at 2 and 3, so showing section
     * 3 highlights the section 2 row.
     */
    private static int[] textids={R.id.myinfo_ecx_t,R.id.myinfo_local_t,R.id.myinfo_file_t,R.id.myinfo_file_t,R.id.myinfo_vip_t,R.id.myinfo_about_t,R.id.myinfo_help_t};
    private TextView[] textviews={null,null,null,null,null,null,null};
    /**
     * Static, so the chosen section outlives finish() and is used by the next instance and by
     * getShareHtml5Url.
     */
    private static int showtype=0;//0=ecx,1=local,2=file,3=image,4=vip,5=about,6=help
    /**
     * Assigned outside this class; while it is null, do51login does nothing.
     */
    public static Class loginclass = null;//登录用的 loginclass
    /**
     * Mirrors the "isAgreeMod" preference read in onCreate; when true, a share event is shared
     * without first reporting consent to the share SDK.
     */
    private static boolean isAgreeMod=false;
    /**
     * Lets initImageLoaderAndPara run its body once per process, which also keeps the version
     * suffix from being appended twice.
     */
    private static boolean isImageloaderOk=false;//图片显示组件工作标志

    private static  String localHtmlfilePath="file:///android_asset/html5/";
    /**
     * Relative pages per section, index-aligned with tittlenames; entry 1 is null so the local
     * section uses the fragment, and entry 5 gets the app version appended in
     * initImageLoaderAndPara.
     */
    private static  String[] arrlinkurls={"work-list.html?work-type=recent",null,"material-list.html?work-type=recent","material-list.html?work-type=recent&ext=img","mobile/vip-info","imobile/about?version=","common/first-time-tips"};

    private static String getLinkurls(int id){
        if(id==0||id==2||id==3)
            return localHtmlfilePath+arrlinkurls[id]+"&server="+Uri.encode(WebCommonData.getYunUrl());
        else  if(id==1)
            return null;

        // Sections 4 to 6 are server pages; section 6, for example, gives the root URL followed by
        // common/first-time-tips.
        return WebCommonData.getRootUrl()+arrlinkurls[id];
    }

    /**
     * Returns null for the local section, which loadContent takes as the signal to show the
     * fragment instead of the WebView.
     */
    private static String getUrl(){
        if(arrlinkurls[showtype]!=null)
            return getLinkurls(showtype) ;
        return null;
    }

    /**
     * A URL counts as the app's own when it is under the asset prefix, or when its host matches
     * the root or cloud URL's host ignoring case. Null, host-less or foreign URLs give false.
     */
    private static boolean isOwnPageUrl(String url){
        if(url==null)
            return false;
        if(url.startsWith(localHtmlfilePath))
            return true;
        String host=Uri.parse(url).getHost();
        if(host==null)
            return false;
        String rootUrl=WebCommonData.getRootUrl();
        String yunUrl=WebCommonData.getYunUrl();
        return (rootUrl!=null&&host.equalsIgnoreCase(Uri.parse(rootUrl).getHost()))
                ||(yunUrl!=null&&host.equalsIgnoreCase(Uri.parse(yunUrl).getHost()));
    }

    /**
     * Values of seven or more are ignored and the current section is kept.
     */
    public static void setShowtype(int type){
        if(type<tittlenames.length) {
            showtype = type;
        }
    }

    private Fragment localAllFragment=null;
    FrameLayout local_fragment=null;
    private ProgressDialog progressDialog = null;
    private WebView webview=null;
    /**
     * Set in onPageStarted and read by the bridge methods, which the WebView calls on its own
     * background thread, hence volatile. Each bridge method returns early while a foreign page is
     * showing.
     */
    private volatile boolean isOwnPageLoaded=false;
    private TextView title=null;
    private TextView login=null;
    private TextView exit=null;

    private FragmentManager fragmentManager;
    /**
     * Reassigned by every showFragment call to a fresh transaction.
     */
    private FragmentTransaction transition;
    private List<Fragment> fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webview = null;
        // Must run before any page URL is built, since it completes the about-page link with the
        // version name.
        initImageLoaderAndPara();

        // Paired with the unregister in onDestroy; the two onEventMainThread methods are this
        // activity's subscribers.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_myinfo);

        //初始化fragment
        fragmentManager = getSupportFragmentManager();
        fragments = new ArrayList<Fragment>();
        // Must come before updateLoginStatus and updateBtnStatus, which use the title, login, exit
        // and label views it looks up.
        initView();
        updateLoginStatus();
        // A logged-out user cannot view the cloud list, so the default section 0 falls back to the
        // local section; any other remembered section is kept.
        if(!WebCommonData.user.islogin&&showtype==0){
            setShowtype(1);
        }

        updateBtnStatus();
        showFragment(0);

        // Read each time the screen opens; the consent callback in onEventMainThread writes the
        // same key.
        SharedPreferences sp = getSharedPreferences("perference", Context.MODE_PRIVATE);
        isAgreeMod = sp.getBoolean("isAgreeMod", false);

        // Runs last, once showtype is final, so the loaded content matches the highlighted row.
        loadContent();
    }

    private void initImageLoaderAndPara(){
        if(isImageloaderOk)return;
        //版本号加上去
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // Index length-2 is 5, the about entry, which becomes imobile/about?version= plus the
            // version name; if the lookup throws, the link keeps an empty version.
            arrlinkurls[arrlinkurls.length-2]=arrlinkurls[arrlinkurls.length-2]+packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        //定义缓存地址
        File file = new File(getCacheDir().getAbsolutePath()+"/cachpid");
        if (!file.exists()) {
            file.mkdirs();
        }
        //初始化图片加载
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(720, 1280) // 程序缓存的option
                .threadPoolSize(1)// 设置线程池的大小
                .threadPriority(Thread.NORM_PRIORITY - 1)// 当前线程的优先级 1-10
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(null)
                .memoryCacheSize(10 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiscCache(file))//缓存路径
                .diskCacheSize(50 * 1024 * 1024)// 50 Mb
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();

        ImageLoader.getInstance().init(configuration);//全局初始化此配置
        isImageloaderOk=true;
    }

    /**
     * Adds the list fragment into local_fragment on the first call only, then shows it and hides
     * any other fragment tracked in fragments; the transaction is committed at once.
     */
    private void showFragment(int index){
        transition = fragmentManager.beginTransaction();
        if(this.localAllFragment==null) {
            this.localAllFragment = new ItemListComponet();
            this.fragments.add(this.localAllFragment);
            transition.add(R.id.local_fragment, this.localAllFragment);
        }
        Fragment fr=this.localAllFragment;
        Iterator<Fragment> it = fragments.iterator();
        while (it.hasNext())
        {
            Fragment f = it.next();
            if(fr.equals(f)){
                transition.show(f);
            }else{
                transition.hide(f);
            }
        }
        transition.commit();
    }

    /**
     * Resets every row to black text on white, then paints the current section's row light blue;
     * the title comes from tittlenames by the same index.
     */
    private void updateBtnStatus(){
        title.setText(tittlenames[showtype]);
        for(int i=0;i<textviews.length;i++){
            textviews[i].setTextColor(getResources().getColor(R.color.black));
            ((View)(textviews[i].getParent())).setBackgroundColor(getResources().getColor(R.color.white));
        }
        textviews[showtype].setTextColor(getResources().getColor(R.color.black)) ;
        ((View)(textviews[showtype].getParent())).setBackgroundColor(Color.argb(255, 227, 238, 253));
    }

    /**
     * Registers this activity as the click listener, so onClick dispatches on the view id.
     */
    private Object findAndSetOnclickListenner(int id){
        View v=findViewById(id);
        v.setOnClickListener(this);
        return v;
    }

    public  void back(View v){
        finish();
    }

    /**
     * Opens the login activity and closes this one, recording this class in MainData.nextactivity
     * as the screen to continue with. With da false (the login button), the section resets to 0 so
     * the cloud list shows next time. With da true (from a page), the section is kept.
     */
    private void do51login(boolean da){
        if(loginclass!=null) {
            MainData.nextactivity = MyInfoActivity.class;
            Intent i = new Intent(this, MyInfoActivity.loginclass);
            startActivityForResult(i, 1);
            if(!da)
                MyInfoActivity.setShowtype(0);
            finish();
        }
    }

    private void initView(){
        title = (TextView) findViewById(R.id.title);
        login=(TextView) findViewById(R.id.myinfo_login);
        exit=(TextView) findViewById(R.id.myinfo_exit);

        // Fills btns and textviews in step with btnids and textids.
        for(int i=0;i<btnids.length;i++){
            btns[i]=(View)findAndSetOnclickListenner(btnids[i]);
            textviews[i]=(TextView) findViewById(textids[i]);
        }
        local_fragment=(FrameLayout)findViewById(R.id.local_fragment);

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 do51login(false);
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout clears the session and pushes the reset cookie string into the WebView
                // cookie store for the cloud URL. It then posts a type-0 login event so
                // onEventMainThread refreshes the buttons.
                WebCommonData.resetSession();
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setCookie(WebCommonData.getYunUrl(), WebCommonData.getCookieStr());
                EventBus.getDefault().post(new GetLoginSuccessEvent(0));
            }
        });
        initWebView();
    }

    private void initWebView(){
        // Built with the application context and stretched to fill the myinfo_page layout.
        webview = new WebView(getApplicationContext());
        webview.setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.myinfo_page)).addView(webview);
        webview.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        webview.setVerticalScrollbarOverlay(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setDefaultTextEncodingName("UTF-8");

        webview.getSettings().setAppCacheEnabled(true);
        webview.setWebChromeClient(new MyWebChromeClient());
        webview.setWebViewClient(new MyWebViewClient());
        // Exposes this activity's @JavascriptInterface methods to page scripts under the name
        // AndroidAPI.
        webview.addJavascriptInterface(this, "AndroidAPI");

        webview.getSettings().setAllowFileAccess(false);
        webview.getSettings().setAllowFileAccessFromFileURLs(false);
        webview.getSettings().setAllowUniversalAccessFromFileURLs(true);

        //没登录则不用处理
        if(WebCommonData.user.islogin){
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(WebCommonData.getYunUrl(), WebCommonData.getCookieStr());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true);
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // Also makes the bridge reachable as window.external; any exception here is
                // swallowed.
                webview.loadUrl("javascript:(function(){window.external=AndroidAPI;})()");
            } catch (Exception ex) {
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Decided at each page start, before that page's scripts can reach the bridge.
            isOwnPageLoaded = isOwnPageUrl(url);
            super.onPageStarted(view, url, favicon);
            // Only one dialog exists at a time. A cancel dismisses it but leaves the field set
            // until onPageFinished clears it, so no new dialog appears before then.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(MyInfoActivity.this, "", "加载中，请稍候...", false);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            if (url.startsWith("http") || url.startsWith("https")) {
                PayTask task = new PayTask(MyInfoActivity.this);
                boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {
                        // 支付结果返回
                        final String url = result.getReturnUrl();
                        if (!TextUtils.isEmpty(url)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(url);
                                }
                            });
                        }
                    }
                });
                if (isIntercepted) {
                    return true;
                }
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
    }

     /**
      * Shows either the WebView with the section page or the local fragment, hiding the other.
      */
     public void loadContent(){
         if(getUrl()!=null) {
             local_fragment.setVisibility(View.GONE);
             webview.setVisibility(View.VISIBLE);
             webview.loadUrl(getUrl());
         }else{
             webview.setVisibility(View.GONE);
             local_fragment.setVisibility(View.VISIBLE);
         }
    }

    @JavascriptInterface
    public void doLogin() {
        // A page-triggered login keeps the current section by passing true.
        if(!isOwnPageLoaded)
            return;
        do51login(true);
    }

    @JavascriptInterface
    public void ecxOpenRemoteFile(String id,String name,String url) {
        if(!isOwnPageLoaded)
            return;
        // Builds an ItemInfo with suffix ecx and the URL as both url and path, posts an
        // OpenFileEvent of type 0, then closes this screen.
        ItemInfo i=new ItemInfo();
        i.id=id;
        i.name=name;
        i.url=url;
        i.suffix="ecx";
        i.path = url;

        OpenFileEvent o=new OpenFileEvent(i, 0);
        EventBus.getDefault().post(o);
        finish();
    }

    @JavascriptInterface
    public void ecxOpenRemotePPT(String id,String type,String url) {
        if(!isOwnPageLoaded)
            return;
        // Works like ecxOpenRemoteFile, but the type string becomes the suffix and the id doubles
        // as the name.
        ItemInfo i=new ItemInfo();
        i.id=id;
        i.name=id;
        i.url=url;
        i.suffix=type;
        i.path = url;

        OpenFileEvent o=new OpenFileEvent(i, 0);
        EventBus.getDefault().post(o);

        finish();
    }

    @JavascriptInterface
    public void shareFromWebWithName(String id,String name,String path,String url ,String thumbImg ) {
        if(!isOwnPageLoaded)
            return;
        // Posts a ShareFileEvent that this activity receives in onEventMainThread(ShareFileEvent).
        // The path becomes the thumbnail source for getTmpLocalBitmapfile, and the URL becomes the
        // share link.
        ItemInfo i=new ItemInfo();
        i.id=id;
        i.name=name;
        i.imgpath=path;
        i.url=url;
        i.path = url;
        ShareFileEvent shareFileEvent =new ShareFileEvent(i, 0);
        EventBus.getDefault().post(shareFileEvent);
    }

    @Override
    public void onClick(View v) {
        // The local section works without login; every other button needs a session and shows a
        // toast otherwise. Each branch sets the section, loads it and repaints the rows; no branch
        // selects section 3.
        if(v.getId()==R.id.myinfo_local){
            setShowtype(1);
            loadContent();
            updateBtnStatus();
        }else{
            if(!WebCommonData.user.islogin){
                Toast.makeText(this, "请先登录云平台！", Toast.LENGTH_SHORT).show();
                return;
            }
            if(v.getId()==R.id.myinfo_ecx){
                MyInfoActivity.setShowtype(0);//显示的位置
                //打开线上讲评列表网页
                loadContent();
                updateBtnStatus();
            }else if(v.getId()==R.id.myinfo_file){
                MyInfoActivity.setShowtype(2);//显示的位置
                loadContent();
                updateBtnStatus();
            }else if(v.getId()==R.id.myinfo_vip){
                MyInfoActivity.setShowtype(4);//显示的位置
                loadContent();
                updateBtnStatus();
            }else if(v.getId()==R.id.myinfo_about){
                MyInfoActivity.setShowtype(5);//显示的位置
                loadContent();
                updateBtnStatus();
            }else if(v.getId()==R.id.myinfo_help){
                MyInfoActivity.setShowtype(6);//显示的位置
                loadContent();
                updateBtnStatus();
            }
        }
    }

    /**
     * Starts the launcher activity of another installed package, passing url, name and password
     * extras from WebCommonData. A missing package gives a toast and a package with no launcher
     * activity does nothing; if several match, the first returned by queryIntentActivities is
     * used.
     */
    public static void openCLD(String packageName,Context ct){
        PackageManager packageManager = ct.getPackageManager();
        // getPackageInfo(String packageName, int flags)
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(ct, "您还没有安装该应用", Toast.LENGTH_LONG).show();
            return;
        }
        if(packageInfo ==null){
            Toast.makeText(ct, "您还没有安装该应用", Toast.LENGTH_LONG).show();
            return;
        }
        //string   -- 包名:表示你要打开的APP的包名
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageInfo.packageName);
        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(resolveIntent, 0);
        ResolveInfo resolveInfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();
        if (resolveInfo != null) {
            // packagename = 参数packname
            String packageName1 = packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveInfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName1, className);
            intent.setComponent(cn);
            intent.putExtra("url", WebCommonData.user.url);
            intent.putExtra("name", WebCommonData.schUserId);
            intent.putExtra("password", WebCommonData.schPassWord);
            ct.startActivity(intent);
        }
    }

    private void updateLoginStatus(){
        // Exactly one of the login and exit views is visible, chosen by
        // WebCommonData.user.islogin.
        if(WebCommonData.user.islogin){
            exit.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
        }else{
            login.setVisibility(View.VISIBLE);
            exit.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(GetLoginSuccessEvent event) {
        // Runs on the main thread; any event type of zero or more, including the 0 posted by
        // logout, refreshes the buttons.
        if (event!=null&&event.type>-1) {
            updateLoginStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webview.reload();
        webview.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webview.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog so it does not outlive the window, then stops and destroys the
        // WebView, ignoring any Throwable from destroy, and clears the field.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (webview != null) {
            webview.stopLoading();
            webview.removeAllViews();
            try {
                webview.destroy();
            } catch (Throwable e) {}
            webview = null;
        }
    }

    //////////////////////////////////////////share start////////////////////////////////////
    public static boolean saveBitmap2File(Bitmap bmp, String filename) {
        // Compresses to PNG in memory, then writes the bytes to filename, replacing any existing
        // file. PNG is lossless, so quality 90 has no effect. Returns false for a null bitmap or
        // an IOException; the file stream is closed in finally either way.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        int quality = 90;
        OutputStream stream = null;
        if (bmp == null) {
            return false;
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            bmp.compress(format, quality, buffer);
            buffer.flush();
            buffer.close();

            stream = new FileOutputStream(new File(filename));
            stream.write(buffer.toByteArray());
            stream.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    /**
     * A negative (default) type from the cloud-list section gives the pubmaincode page, and from
     * any other section the download action. For example, id 42, showtype 2 and type -1 give the
     * cloud URL plus download.action?rsid=42. A non-negative type always gives the pubmaincode
     * page.
     */
    public static String getShareHtml5Url(String id,int type) {
        if (type < 0) {
            if (showtype == 0) {
                return WebCommonData.getYunUrl() + "pubmaincode.html?ismobile=1&srcid=" + id;
            } else {
                return WebCommonData.getYunUrl()+"download.action?rsid="+id;
            }
        } else {
            return WebCommonData.getYunUrl() + "pubmaincode.html?ismobile=1&srcid=" + id;
        }
    }

    /**
     * Returns a temp file path holding the share thumbnail, or null if saving failed. A path not
     * starting with http: or https: (case ignored) is taken as relative to the cloud URL, so
     * img/a.png becomes the cloud URL plus img/a.png. A null path uses
     * MainAPI.getCurSubBitmap(200,150) instead.
     */
    public static String getTmpLocalBitmapfile(String imgpath){
        String fileName;
        if(imgpath!=null) {
            Bitmap bitmap;
            if (imgpath.toLowerCase().indexOf("http:") != 0 && imgpath.toLowerCase().indexOf("https:") != 0) {
                bitmap = WebCommonData.getUrlBitmap(WebCommonData.getYunUrl() + imgpath);
            } else {
                bitmap = WebCommonData.getUrlBitmap(imgpath);
            }
            fileName = MainAPI.getTmpFileName();
            fileName = MyInfoActivity.saveBitmap2File(bitmap, fileName) ? fileName : null;
        }else{
            Bitmap bitmap=MainAPI. getCurSubBitmap(200,150);
            fileName = MainAPI.getTmpFileName();
            fileName = MyInfoActivity.saveBitmap2File(bitmap, fileName) ? fileName : null;
        }
        return fileName;
    }

    public static void doShare(final Activity ct,final ItemInfo item, final int type) {
        //type : -1为默认可分享的类型
        new Thread() {
            @Override
            public void run() {
                String url=item.url;
                // Falls back to the generated link when url is null, under four characters, or
                // starts with http: ignoring case; an https: link is kept as given.
                if(url==null||url.length()<4||url.toLowerCase().indexOf("http:")==0){
                    url = getShareHtml5Url(item.id, type);
                }

                OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                //关闭sso授权
                // title标题
                oks.setTitle(item.name);
                // titleUrl是标题的网络链接
                oks.setTitleUrl(url);
                // text是分享文本
                oks.setText("原笔迹矢量视频");

                // Receives null when the thumbnail could not be saved.
                oks.setImagePath(getTmpLocalBitmapfile(item.imgpath));// imagePath是图片的本地路径
                oks.setUrl(url);//分享地址
                oks.setComment("原笔迹矢量视频");// comment是我对这条分享的评论
                oks.setSite("讲课宝课程分享");// site是分享此内容的网站名称
                // siteUrl是分享此内容的网站地址
                oks.setSiteUrl(url);
                oks.show(ct);// 启动分享GUI
            }
        }.start();
    }

    public void onEventMainThread(final ShareFileEvent event) {
        // Shares at once when consent is already stored; the item comes from the event and -1
        // selects the default link rules.
        if (isAgreeMod) {
           doShare(this, event.item, -1);
        } else {
            // Without stored consent, the grant is first reported to the share SDK; on success the
            // flag is persisted and the share runs, and on failure a toast shows and nothing is
            // shared. The static isAgreeMod is not set here, so until the next onCreate each share
            // reports consent again.
            MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
                @Override
                public void onComplete(Void data) {
                    SharedPreferences sp = getSharedPreferences("perference", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isAgreeMod", true);
                    editor.commit();

                    doShare(MyInfoActivity.this, event.item, -1);
                }
                @Override
                public void onFailure(Throwable t) {
                    Toast.makeText(MyInfoActivity.this, "操作失败！", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    //////////////////////////////////////////share end////////////////////////////////////
}
