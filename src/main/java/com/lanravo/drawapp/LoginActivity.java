/*
 * Runs the login screen, a ViewPager with a login page and a page for registration or password
 * recovery. onCreate reads launch parameters from the intent's data URI or its extras into
 * MainData and MainActivity statics and loads an optional background image. It then either logs in
 * with a session passed by the caller or checks a saved session. Token, QQ and WeChat logins all
 * run in the background and report back as GetLoginSuccessEvent through EventBus.
 * onEventMainThread handles that event on the UI thread, and a success leads to goNextPage. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.lanravo.drawapp;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.lanravo.drawapp.adpter.ViewPagerFragmentAdapter;
import com.lanravo.drawapp.data.RemoteFile;
import com.lanravo.drawapp.fragment.LoginFragment;
import com.lanravo.drawapp.fragment.QQBaseUiListener;
import com.lanravo.drawapp.fragment.RegisterFragment;
import com.lanravo.drawapp.fragment.RegisterMsg;
import com.lanravo.drawapp.wxapi.WeixinLoginSuccessEvent;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.eventbus.EcxSaveQuitEvent;
import com.lanravo.ecxlib.eventbus.GetLoginSuccessEvent;
import com.lanravo.ecxlib.network.LoginCallback;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;

import de.greenrobot.event.EventBus;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆
 * -登陆
 * -注册
 * -修改密码
 */
public class LoginActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
	//登陆-注册
	public static IUiListener tencentLoginListener;
	/**
	 * Set to false when the caller supplied the session, so goNextPage does not save user info to
	 * preferences in that case.
	 */
	private boolean saveSessionInfo=true;
	/**
	 * Index of the selected page: 0 is login, 1 is register.
	 */
	private int current;
	private View line1,line2;
	private TextView tab1,tab2;
	private ViewPager viewPager;
	private ArrayList<Fragment> list;
	private Fragment school;
	private RegisterFragment rigister;
	private ViewPagerFragmentAdapter adapter;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Registered before any login request starts, so the result events posted by the callbacks
		// reach this activity.
		EventBus.getDefault().register(this);
		MainData.loadPrefrence(this);
		MainData.exittype=1;
		initView();
		Intent temp_intent=getIntent();
		String pubbk=null;
		String userloginurl=null;
		String usersessionid=null;
		// loadtype stays 0 for a plain start. It becomes 1 when a background or callback is given
		// and 2 for a caller-supplied session login.
		MainData.loadtype=0;
		Uri uri=temp_intent.getData();
		// Parameters in the data URI are read first. Extras are read only if loadtype is still 0
		// afterwards.
		if(uri!=null){
			pubbk=uri.getQueryParameter("background");
			String callbackurl=uri.getQueryParameter("callback");
			String callbacktoken=uri.getQueryParameter("token");
			MainActivity.openlocalfilepath=uri.getQueryParameter("localecxfile");
			// Values of three characters or fewer count as absent, so a background of "abc" is
			// dropped.
			if(pubbk!=null && pubbk.length()>3){
				MainData.loadtype=1;
			}else{
				pubbk=null;
			}
			if(callbackurl!=null &&callbackurl.length()>3){
				MainData.callbackurl=callbackurl;
				MainData.callbacktoken=callbacktoken;
				MainData.loadtype=1;
			}
		}
		if(MainData.loadtype==0){
			pubbk=temp_intent.getStringExtra("background");
			String callbackurl=temp_intent.getStringExtra("callback");
			userloginurl=temp_intent.getStringExtra("loginurl");
			usersessionid=temp_intent.getStringExtra("sessionid");
			String localfile=temp_intent.getStringExtra("localecxfile");
			String remotefile=temp_intent.getStringExtra("remotefile");
			// A local file takes precedence. A remote file is used only when no local file is
			// given and its path is longer than one character.
			if(localfile!=null&&localfile.length()>1){
				MainActivity.openlocalfilepath=temp_intent.getStringExtra("localecxfile");
			}else if(remotefile!=null&&remotefile.length()>1){
				RemoteFile rfile=new RemoteFile();
				rfile.setId(remotefile);
				rfile.setPath(temp_intent.getStringExtra("path"));
				rfile.setFmt(temp_intent.getStringExtra("fmt"));
				rfile.setName(temp_intent.getStringExtra("name"));
				if(rfile.getPath()!=null&&rfile.getPath().length()>1) {
					MainActivity.remotefile = rfile;
				}
			}
			if(pubbk!=null && pubbk.length()>3){
				MainData.loadtype=1;
			}else{
				pubbk=null;
			}
			if(callbackurl!=null &&callbackurl.length()>3){
				MainData.callbackurl=callbackurl;
				MainData.callbacktoken=temp_intent.getStringExtra("token");
				MainData.loadtype=1;
			}
		}
		// Cleared first so an image from an earlier launch is not reused.
		MainData.pubbkimg=null;
		if(pubbk!=null){
			// A case-insensitive http or https prefix means the image is fetched on a worker
			// thread, and pubbkimg stays null until the fetch completes. Any other value is
			// decoded at once as a local file path.
			if(pubbk.toLowerCase().indexOf("http://")==0||pubbk.toLowerCase().indexOf("https://")==0){
				final String finalBkimg=pubbk;
				new Thread(new Runnable() {
					@Override
					public void run() {
						MainData.pubbkimg = WebCommonData.getUrlBitmap(finalBkimg);
					}
				}).start();
			}else{
				try(FileInputStream fis=new FileInputStream(pubbk)){
					MainData.pubbkimg = BitmapFactory.decodeStream(fis);
				}catch(IOException err){
					err.printStackTrace();
				}
			}
		}
		//如果为远程登陆请求
		if(userloginurl!=null && usersessionid!=null && usersessionid.length()>3){
			MainData.sessionid=usersessionid;
			MainData.loginurl=userloginurl;
			MainData.loadtype=2;
			tokenlogin(userloginurl,usersessionid);
			saveSessionInfo=false;
		}else if(userloginurl==null || userloginurl.length()<1){
			WebCommonData.loadUserInfoPrefrence(this,false,AppSettings.getDefUrl(this),AppSettings.getDefName(this));
			if(WebCommonData.autologin && WebCommonData.SCH_JSESSIONID!=null && WebCommonData.SCH_JSESSIONID.length()>1){
				WebCommonData.doCheckLogin(LoginActivity.this, WebCommonData.schUrl, new LoginCallback() {
					@Override
					public void callback(boolean isloginsuccess, String data) {
						if(isloginsuccess){
							EventBus.getDefault().post(new GetLoginSuccessEvent(1));
						}
					}
				});
			}
		}
		// The order of this list fixes the page indices used by setTabSelection and the
		// RegisterMsg handler.
		list=new ArrayList<Fragment>();
		school=new LoginFragment();
		rigister=new RegisterFragment();
		list.add(school);
		list.add(rigister);
		adapter=new ViewPagerFragmentAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		setTabSelection(0, "");
	}

	/**
	 * The URL is resolved through getYunUrl and every space is removed before the request. The
	 * outcome is posted as GetLoginSuccessEvent 1 or -1.
	 */
	public void tokenlogin(String userloginurl,String usersessionid){
		String loginurl= WebCommonData.getYunUrl(userloginurl);
		loginurl=loginurl.replaceAll(" ","");
		WebCommonData.doLogin(LoginActivity.this, loginurl, usersessionid, new LoginCallback() {
			@Override
			public void callback(boolean isloginsuccess, String data) {
				if(isloginsuccess){
					EventBus.getDefault().post(new GetLoginSuccessEvent(1));
				}else{
					EventBus.getDefault().post(new GetLoginSuccessEvent(-1));
				}
			}
		});
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initView(){
		tab1=(TextView)findViewById(R.id.login_tab1);
		tab2=(TextView)findViewById(R.id.login_tab2);
		line1=findViewById(R.id.login_bg1);
		line2=findViewById(R.id.login_bg2);
		line1.setOnClickListener(this);
		line2.setOnClickListener(this);
		viewPager=(ViewPager)findViewById(R.id.viewPager);
		viewPager.addOnPageChangeListener(this);
	}

    public void back(View v){
        // On the register page this returns to the login page instead of closing the screen.
        if(current==0){
            finish();
        }else{
            setTabSelection(0,"");
        }
    }

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	/**
	 * 选中指定页签
	 */
	public void setTabSelection(int index,String title) {
		// Selecting the page already shown does nothing, and its title is not updated either.
		if(current==index)return;
		current=index;
		change(index, title);
		viewPager.setCurrentItem(index);
	}

	//改变颜色状态
	public void change(int index,String title){
		// Index 0 highlights the first tab and clears the second tab's text. Any other index
		// highlights the second tab but replaces its text only when the title is non-empty.
		if(index==0){
			tab1.setTextColor(Color.parseColor("#3399ff"));
			line1.setBackgroundResource(R.drawable.bg_login_tab_n2);
			tab2.setTextColor(getResources().getColor(R.color.app_tcGrey));
			line2.setBackground(null);
			tab2.setText("");
		}else{
			tab2.setTextColor(Color.parseColor("#3399ff"));
			line1.setBackground(null);
			tab1.setTextColor(getResources().getColor(R.color.app_tcGrey));
			line2.setBackgroundResource(R.drawable.bg_login_tab_n2);
			if(title!=null&&title.length()>0){
				tab2.setText(title);
			}
		}
	}


	@Override
	public void onPageSelected(int index) {
		// A swipe passes an empty title, so the second tab keeps whatever text it had.
		change(index,"");
		current=index;
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		// Only the login tab area responds to clicks. The register tab is reached through
		// RegisterMsg or a swipe.
		if(id==R.id.login_bg1){
			setTabSelection(0,"");
		}
	}

	/** 创建QQ登陆回调 */
	public IUiListener createLoginLisener() {
		// The listener is kept in a static field so onActivityResult can hand the Tencent result
		// to it. doQQLogin runs on a worker thread using the static fields of QQBaseUiListener,
		// and the outcome is posted as an event.
		tencentLoginListener = new QQBaseUiListener(LoginActivity.this,new QQBaseUiListener.QQLoginCallback() {
			@Override
			public void qqloginback(Object response,final QQBaseUiListener info) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(WebCommonData.doQQLogin(QQBaseUiListener.openid, QQBaseUiListener.nickname,QQBaseUiListener.token,QQBaseUiListener.expires)){
							EventBus.getDefault().post(new GetLoginSuccessEvent(1));
						}else{
							EventBus.getDefault().post(new GetLoginSuccessEvent(-1));
						}
					}
				}).start();
			}
		});
		return tencentLoginListener;
	}


	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent intent){
		// Every result goes to the Tencent SDK first. For request 10100 with result 11101, the
		// intent is also passed to handleResultData.
		Tencent.onActivityResultData(requestCode, resultCode, intent, tencentLoginListener);
		if(requestCode == 10100) {
			if(resultCode == 11101){
				Tencent.handleResultData(intent, tencentLoginListener);
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * There are three exits. If loginandexit is set, the flag is cleared and RESULT_OK is returned
	 * to the caller. If no next activity is set, user info is saved when allowed and MainActivity
	 * opens. Otherwise the stored activity opens and the field is cleared. The screen closes in
	 * every case.
	 */
	private void goNextPage(){
		if(MainData.loginandexit){
			MainData.loginandexit=false;
			setResult(RESULT_OK,null);
		}else if(MainData.nextactivity==null){
			if(saveSessionInfo){
				WebCommonData.saveUserInfoPrefrence(this);
			}
			Intent intent=new Intent(this,MainActivity.class);
			startActivity(intent);
		}else{
			Intent intent=new Intent(this,MainData.nextactivity);
			startActivity(intent);
			MainData.nextactivity=null;
		}
		finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the login page the back key finishes the screen and ends the process. On the register
		// page it returns to the login page, and the key is consumed in both cases.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if(current==0){
                finish();
                System.exit(0);
            }else{
                setTabSelection(0,"");
            }
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/************************************
	 * eventbus
	 */

	//登陆结果event
	public void onEventMainThread(GetLoginSuccessEvent event) {
		if(event!=null){
			// Success sets result code 2 before goNextPage, which may override it with RESULT_OK.
			// Type -1 shows a toast, and other types are ignored.
			if(event.type==1){
				setResult(2);
				goNextPage();
			}else if(event.type==-1){
				Toast.makeText(this,"登陆失败!",Toast.LENGTH_SHORT).show();
			}
		}
	}

	//注册的事件
	public void onEventMainThread(RegisterMsg event) {
		if(event!=null){
			// Type 0 opens the page in registration mode and type 1 in password-recovery mode. The
			// fragment is set up before the page switches.
			if(event.type==0){
				rigister.setRegistType(true);
				setTabSelection(1,"新用户注册");
			}else if(event.type==1){
				rigister.setRegistType(false);
				setTabSelection(1,"找回密码");
			}
		}
	}

	//微信登陆成功
	public void onEventMainThread(WeixinLoginSuccessEvent event) {
		if(event!=null&& event.info!=null){
			try {
				JSONObject json=new JSONObject(event.info);
				// A missing nickname raises JSONException, which is logged, and no login is
				// attempted.
				final String name=json.getString("nickname");
				final String userid=event.openid;
				final String token=event.token;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The network login runs off the UI thread, and its result is posted as
						// GetLoginSuccessEvent.
						if(WebCommonData.doWeiXinLogin( userid, name,token)){
							EventBus.getDefault().post(new GetLoginSuccessEvent(1));
						}else{
							EventBus.getDefault().post(new GetLoginSuccessEvent(-1));
						}
					}
				}).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	//保存并退出
	public void onEventMainThread(EcxSaveQuitEvent event) {
		// Returns the user id, file id and file path to the caller with result code 1000, then
		// closes.
		Intent temintent=new Intent();
		temintent.putExtra("userid",event.userid);
		temintent.putExtra("fileid",event.fileid);
		temintent.putExtra("filepath",event.filepath);
		setResult(1000,temintent);
		finish();
	}

}
