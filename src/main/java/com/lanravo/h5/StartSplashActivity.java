/*
 * Shows a swipeable intro guide with one dot per page, then routes the user to the main screen or
 * a login screen. It records in shared preferences, under a key that includes the app version
 * code, that the guide's last page was reached. An update check started in onCreate leads through
 * EventBus events (SetupFileLoaded, CancelUpdate, UpdateCheckMsg) to doDelayAction and doLogin.
 * doLogin either checks the saved session or fetches site status, and both paths post
 * MyLoginSuccessEvent. goNext then decides the target from the shared flags isLogin,
 * siteAttrLoaded, finishiview and closed.
 */
package com.lanravo.h5;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanravo.drawapp.R;
import com.lanravo.drawapp.data.MyLoginSuccessEvent;
import com.lanravo.drawapp.data.SiteAttrEvent;
import com.lanravo.ecxlib.eventbus.CancelUpdate;
import com.lanravo.ecxlib.eventbus.SetupFileLoaded;
import com.lanravo.ecxlib.eventbus.UpdateCheckMsg;
import com.lanravo.ecxlib.network.AttrCallback;
import com.lanravo.ecxlib.network.LoginCallback;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.ecxlib.network.update.UpdateChecker;
import com.lanravo.h5.activity.LoginActivity;
import com.lanravo.h5.activity.PhoneLoginActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StartSplashActivity extends Activity{
    private ViewPager viewPager; // 定义ViewPager对象
    private PagerAdapter adapter; // 定义PagerAdapter对象
    private LinearLayout tipsLinearLayout; //控制小圆点的
    private LinearLayout goNextLinearLayout; //进入主服务的button

    private TextView btndonext;

    private ImageView[] tips;   //小圆点image数组
    private int count = 0;      //页面个数
    private int currentPosition;    //当前显示的页面位置
    private List<View> viewPages = new ArrayList<View>();   //View界面的list，用以存放提供滑动的View界面
    boolean isLogin = false;

    private ImageView logoView;

    private ProgressDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppSettings.setApplicationId(getApplicationInfo().processName);
        // When this activity is not the root of its task it closes at once, before it registers
        // with EventBus or builds any layout.
        if(!isTaskRoot()){
            finish();
            return;
        }
        // Set so that the first doLogin call tries the saved session; doLogin clears it, so any
        // later call goes straight to the site-status request.
        WebCommonData.autologin = true;

        // Registration must come before doAppUpdateCheck, because the update and login flow it
        // starts reports back only through events to this object.
        EventBus.getDefault().register(this);

        AppSettings.setWindowProp(StartSplashActivity.this);

        if (!AppSettings.isBxbjApp(this)) {
            setContentView(R.layout.activity_start_st); // 在画图--这里进行判断
        } else {
            setContentView(R.layout.activity_start_bxbj); // 牵牛花秒杀--这里进行判断
        }
        // Must run before updateImageStatus below, which reads AppSettings.firstuseapp to decide
        // whether the dots are shown.
        loadFistUseInfo();
        WebCommonData.loadUserInfoPrefrence(this,true,AppSettings.getDefUrl(this),AppSettings.getDefName(this));
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        logoView = (ImageView) findViewById(R.id.pagelogo);
        tipsLinearLayout = (LinearLayout) findViewById(R.id.viewGroup);
        goNextLinearLayout = (LinearLayout) findViewById(R.id.gonextlayer);

        btndonext = (TextView)findViewById(R.id.gonext);
        btndonext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button stops repeated taps from calling goNext again while a request
                // or navigation is in progress.
                btndonext.setVisibility(View.GONE);
                goNext();
            }
        });

        // Fills viewPages and creates the adapter; both initEvent and the dot array below depend
        // on it, since the dot count is taken from viewPages.size().
        initPageAdapter(); // 这个根据是否是秒杀|基创--进行修改显示图片等
        initEvent();

        //初始化tips --显示小圆点的
        tips = new ImageView[viewPages.size()];
        // One dot per page, so 6 dots for the default layouts and 4 for the isBxbjApp layouts,
        // each with 10 px side margins.
        for (int i = 0; i < viewPages.size(); i++) {
            ImageView img = new ImageView(this);
            tips[i] = img;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT)
            );

            //设置小圆点imageview的参数
            layoutParams.rightMargin = 10;
            layoutParams.leftMargin = 10;

            //设置小圆点imageview背景
            img.setBackgroundResource(R.drawable.dot_gray);

            //将小圆点添加到布局中
            tipsLinearLayout.addView(img, layoutParams);
        }

        //设置当前页面是第一页
        currentPosition = 0;

        // Only dot 0 is highlighted at start; later highlighting follows each page selection
        // through the listener set in initEvent.
        setImageBackground(currentPosition);

        //设置进入按钮和小圆点是否显示
        updateImageStatus();

        // Starts the chain that ends in goNext; without it no login check or navigation happens
        // unless the user taps the enter button.
        doAppUpdateCheck();

        dialog = new ProgressDialog(this);
    }

    private void initEvent() {
        // The adapter must already exist here, which is why initPageAdapter is called first.
        viewPager.setAdapter(adapter); // 为ViewPager设置Adapter

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each selection re-evaluates the dots, the enter button and the first-use record,
                // so reaching the last page by swiping has the same effect as the code that runs
                // in onCreate.
                currentPosition = position;
                setImageBackground(currentPosition);
                updateImageStatus(); //查看如果是最后一个page，就显示进入按钮等
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    /**
     * 初始化界面 设置PageAdapter --这里根据是否是秒杀、基创，显示不同的page.layout
     *
     */
    private void initPageAdapter() {

        //View界面的layout的id
        int[] viewLayoutIds = new int[] { R.layout.start_page1, R.layout.start_page2, R.layout.start_page3, R.layout.start_page4, R.layout.start_page5, R.layout.start_page6,};
        int[] viewLayoutIds_bx = new int[] { R.layout.draw_page1, R.layout.draw_page2, R.layout.draw_page3, R.layout.draw_page4,};
        LayoutInflater inflater = LayoutInflater.from(this);

        // 绑定page index 的图标等
        if (!AppSettings.isBxbjApp(this)) {
            for(int i = 0;i<viewLayoutIds.length;i++){
                viewPages.add(inflater.inflate(viewLayoutIds[i], null));
            }
            // The default pages hide the logo; the isBxbjApp branch shows it with the page_logo
            // image instead.
            logoView.setVisibility(View.GONE);
        } else {
            for(int i = 0;i<viewLayoutIds_bx.length;i++){
                viewPages.add(inflater.inflate(viewLayoutIds_bx[i], null));
            }
            logoView.setImageResource(R.drawable.page_logo); //首页图片改为logo
        }

        // The adapter hands out the same pre-inflated views each time: instantiateItem attaches
        // the stored view and returns it, so isViewFromObject can compare by identity, and
        // destroyItem detaches it without discarding it.
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return viewPages.size(); // View界面的个数
            }

            @Override
            public void destroyItem(ViewGroup container, int position,
                                    Object object) {
                container.removeView(viewPages.get(position)); // 移除某个View
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = viewPages.get(position);

                container.addView(view); // 添加某个View
                return view;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }

    /**
     * 设置小圆点状态
     *
     * @param position 设置小圆点对应的View是哪一个
     */
    private void setImageBackground(int position) {
        // Exactly the dot at position is blue; for example position 2 of 6 gives tips[2] blue and
        // the other five gray.
        for (int i = 0; i < tips.length; i++) {
            if (i == position) {    //正在显示该View界面
                tips[i].setBackgroundResource(R.drawable.dot_blue);
            } else {    //没有显示该View界面
                tips[i].setBackgroundResource(R.drawable.dot_gray);
            }
        }
    }

    /**
     * The value written once the guide's last page is reached; a missing key reads as the default
     * "1", which counts as first use.
     */
    private static String useStrVal = "0"; //使用app的值 用于保存是否首次使用application
    /**
     * The key includes versionCode, so version 12 gives "drawapp_v12" and each new version shows
     * the guide as first use again; if the package lookup throws, the key falls back to
     * "drawapp_v".
     */
    private String getFirstUseStr(){
        try{
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pinfo.versionCode;
            return "drawapp_v"+versionCode;
        }catch (Exception e){
        }
        return "drawapp_v";
    }
    private void loadFistUseInfo(){
        SharedPreferences settings = getSharedPreferences("perference",MODE_PRIVATE);
        String str = settings.getString(getFirstUseStr(), "1");
        // Any stored value other than "0", including the missing-key default, marks this launch as
        // first use.
        if(!useStrVal.equals(str)){
            AppSettings.firstuseapp = true;
        }else{
            AppSettings.firstuseapp = false;
        }
    }
    private void setFistUseInfo(){
        SharedPreferences settings = getSharedPreferences("perference",MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // commit writes synchronously, so the flag is already stored when the activity moves on.
        editor.putString(getFirstUseStr(), useStrVal);
        editor.commit();
    }


    /**
     * 设置进入按钮和小圆点的显示状态，到最后一页时记录已使用过
     */
    private void updateImageStatus() {
        // This stores the flag for later launches only; AppSettings.firstuseapp is not changed
        // here, so the current run keeps its first-use behaviour.
        if(currentPosition==viewPages.size()-1){
            setFistUseInfo();
        }
        //如果是最后一个page，就显示进入app的button
        if(!AppSettings.firstuseapp && currentPosition==viewPages.size()-1 ){
            tipsLinearLayout.setVisibility(View.GONE);
        }else if( AppSettings.firstuseapp && (currentPosition!=viewPages.size()-1) ){
            tipsLinearLayout.setVisibility(View.VISIBLE);
        }else{
            tipsLinearLayout.setVisibility(View.GONE);
        }

        // On the last page the enter button appears, and finishiview lets a later
        // MyLoginSuccessEvent call goNext even during first use.
        if (currentPosition == viewPages.size() - 1) {
            goNextLinearLayout.setVisibility(View.VISIBLE);
            finishiview = true;
        } else {
            goNextLinearLayout.setVisibility(View.GONE);
        }
    }

    private boolean finishiview = false;
    private boolean closed = false;

    @Override
    public void finish() {
        // closed is set before the activity finishes, so any event or delayed call that reaches
        // goNext afterwards returns without starting a second screen.
        closed = true;
        super.finish();
        EventBus.getDefault().unregister(this);
    }

    /**
     * tick is in seconds, so 1 posts doLogin after 1000 ms; 0 or less runs it immediately. The
     * Handler is created on the calling thread, which is the main thread for every caller here.
     */
    private void doDelayAction(int tick){
        if(tick>0){
            new Handler().postDelayed(() -> doLogin(),tick*1000L);
        }else{
            doLogin();
        }
    }

    private boolean siteAttrLoaded = false;

    private void doLogin(){
        // The session is checked only while autologin is set and the stored session id has more
        // than one character; the result comes back as MyLoginSuccessEvent 1 (success) or -1
        // (failure).
        if(WebCommonData.autologin&&WebCommonData.SCH_JSESSIONID!=null&&WebCommonData.SCH_JSESSIONID.length()>1){
            WebCommonData.doCheckLogin(this, WebCommonData.schUrl, new LoginCallback() {
                @Override
                public void callback(boolean success, String retstr) {
                    if(success){
                        EventBus.getDefault().post(new MyLoginSuccessEvent(1, null));
                    }else{
                        EventBus.getDefault().post(new MyLoginSuccessEvent(-1, null));
                    }
                }
            });
        }else{
            startLoginActivity();
        }
        WebCommonData.autologin = false;
    }

    private void startLoginActivity(){
        // No activity is started here; the site-status result is reposted as SiteAttrEvent so that
        // it is handled on the main thread by onEventMainThread.
        WebCommonData.doCheckSiteStatus(this, WebCommonData.schUrl, new AttrCallback() {
            @Override
            public void callback(Map attr) {
                EventBus.getDefault().post(new SiteAttrEvent(attr));
            }
        });
    }

    public void onEventMainThread(SiteAttrEvent event){
        if(event!=null){
            AppSettings.setSiteAttr(event.attr);
        }else{
            AppSettings.setSiteAttr(null);
        }
        // Setting siteAttrLoaded before posting the -1 login event means the next goNext takes the
        // login-screen branch instead of requesting site status again.
        siteAttrLoaded = true;
        EventBus.getDefault().post(new MyLoginSuccessEvent(-1, null));
    }

    public void onEventMainThread(SetupFileLoaded event){
        // If doSetup returns true the splash closes; otherwise login continues after a 1 s delay.
        if(UpdateChecker.doSetup(this, event)){
            finish();
        }else{
            doDelayAction(1);
        }
    }

    public void onEventMainThread(CancelUpdate event){
        doDelayAction(0);
    }

    public void doAppUpdateCheck(){
        // A false result means no update is pending, so login proceeds after 1 s; otherwise the
        // update flow is expected to post one of the events handled above.
        if(!UpdateChecker.doUpdateApp(this,AppSettings.getAppUpdateJosnName(this))){
            doDelayAction(1);
        }
    }

    public void onEventMainThread(UpdateCheckMsg msg){
        if(msg!=null){
            // Only type 0 continues to login immediately; other message types are ignored here.
            if(msg.type==0){
                doDelayAction(0);
            }
        }
    }

    public void onEventMainThread(MyLoginSuccessEvent msg){
        if(msg!=null){
            if(msg.type==1){
                isLogin = true;
            }else {
                isLogin = false;
            }
            // A first-time user who has not reached the last guide page and is not logged in stays
            // on the guide until they press the enter button.
            if(!AppSettings.firstuseapp||isLogin||finishiview){
                goNext();
            }
        }
    }

    /**
     * Three outcomes: logged in opens MainActivity; site attributes loaded opens the phone or
     * password login screen, depending on the "phonelogin" setting; otherwise a non-cancelable
     * loading dialog is shown and site status is requested, which returns here through
     * SiteAttrEvent.
     */
    private synchronized void goNext(){
        if(closed) return;
        if(isLogin){
            startActivity(new Intent(this,MainActivity.class));
            finish();
        }else if(siteAttrLoaded){
            if(dialog!=null){
                dialog.cancel();
            }
            if(AppSettings.isEnable("phonelogin")){
                startActivity(new Intent(this,PhoneLoginActivity.class));
            }else{
                startActivity(new Intent(this,LoginActivity.class));
            }
            finish();
        }else{
            if(dialog!=null){
                dialog.setMessage("加载中...");
                dialog.setCancelable(false);
                dialog.show();
            }
            startLoginActivity();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog is dismissed so that it is not left attached to a window that is
        // being destroyed.
        if(dialog!=null){
            dialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }
}
