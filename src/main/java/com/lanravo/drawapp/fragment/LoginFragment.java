/*
 * Login screen with account login plus QQ and WeChat login. Account login calls
 * WebCommonData.doLogin and turns its callback into a GetLoginSuccessEvent, saving the credentials
 * on success. The QQ and WeChat icons only set PrivacyActivity.type and open that screen; the SDK
 * call starts when an AgreeEvent of the matching type reaches this fragment. A loading overlay
 * appears when a login starts and is hidden here only on a non-success event.
 */
package com.lanravo.drawapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.lanravo.drawapp.LoginActivity;
import com.lanravo.drawapp.PrivacyActivity;
import com.lanravo.drawapp.R;
import com.lanravo.drawapp.data.AgreeEvent;
import com.lanravo.drawapp.share.util.ChannelUtil;
import com.lanravo.ecxlib.eventbus.GetLoginSuccessEvent;
import com.lanravo.ecxlib.network.LoginCallback;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;

import de.greenrobot.event.EventBus;

public class LoginFragment extends Fragment{
	private View view;
	//跳转至注册界面
	private FrameLayout register;
	//登录按钮
	private TextView login;
	//修改密码
	private TextView setpwd;
	//qq登录,微信登录
	private ImageView qq,weixin;
	//用户id，密码
	private EditText editName,editPassword;
	private FrameLayout loading;
	
	//微信登录
	private IWXAPI api;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_login, container,false);
		initView();
		try{
			// The QQ instance goes into a static field that the AgreeEvent handler uses; if
			// creating it throws, only a message is printed.
			QQBaseUiListener.mTencent= Tencent.createInstance(AppSettings.getQQAppId(getActivity()), getActivity().getApplicationContext());
		}catch(Exception ex){
			System.out.println("QQUI 初始化失败!");
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		
		// The WeChat API is built and registered in onCreate, which runs before onCreateView, so
		// login_weixin and the AgreeEvent handler can use it.
		api = WXAPIFactory.createWXAPI(getActivity(), AppSettings.getWXAppId(getActivity()), false);
		api.registerApp(AppSettings.getWXAppId(getActivity()));
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this); 
	}
	
	private void initView()
	{
		editName=(EditText)view.findViewById(R.id.login_name);
		editPassword=(EditText)view.findViewById(R.id.login_password);
		login=(TextView)view.findViewById(R.id.login_enter);
		setpwd=(TextView)view.findViewById(R.id.login_setpwd);
		qq=(ImageView)view.findViewById(R.id.login_qq);
		weixin=(ImageView)view.findViewById(R.id.login_weixin);
		register=(FrameLayout)view.findViewById(R.id.login_register);
		loading=(FrameLayout)view.findViewById(R.id.loading_layout);
		
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login(v);
			}
		});
		qq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login_qq(v);
			}
		});
		weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				login_weixin(v);
			}
		});
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				register(v);
			}
		});
		
		setpwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setpassword(v);
			}
		});
		
		// Fills the fields only when an id is stored.
		if(WebCommonData.schUserId!=null && WebCommonData.schUserId.length()>0)
		{
			editName.setText(WebCommonData.schUserId);
			editPassword.setText(WebCommonData.schPassWord);
		}
	}
	
	public void register(View view)
	{
		// Posts code 0 here and 1 from setpassword, so a subscriber can tell the two requests
		// apart.
		EventBus.getDefault().post(new RegisterMsg(0));
	}
	
	public void setpassword(View view)
	{
		EventBus.getDefault().post(new RegisterMsg(1));
	}
	
	public void login(View view)
	{
		final String username=WebCommonData.getNoNullStr(editName.getText());
		final String password=WebCommonData.getNoNullStr(editPassword.getText());
		// Only the name is checked; an empty password is still sent.
		if(username.length()<1)
		{
			Toast.makeText(getActivity(), "请输入用户名", Toast.LENGTH_SHORT).show();
			return;
		}
		
		WebCommonData.doLogin(getActivity(), WebCommonData.schUrl, username, password,new LoginCallback()
		{
			@Override
			public void callback(boolean issuccess, String info)
			{
				// On success only the user id is persisted, under yunUserId in the perference
				// file; the password stays in memory in WebCommonData.schPassWord.
				if(issuccess)
				{
					EventBus.getDefault().post(new GetLoginSuccessEvent(1));
					WebCommonData.schUserId=username;
					WebCommonData.schPassWord=password;
					SharedPreferences preferences=getContext().getSharedPreferences("perference", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=preferences.edit();
					editor.putString("yunUserId",WebCommonData.schUserId);
					editor.commit();
				}
				else
					EventBus.getDefault().post(new GetLoginSuccessEvent(-1));
			}
			
		});
		
		// The overlay appears once the request has started; the GetLoginSuccessEvent handler hides
		// it again on failure.
		loading.setVisibility(View.VISIBLE);
	}
	
	public void login_qq(View view)
	{		
		if(!ChannelUtil.isQQInstall(getActivity()))
			Toast.makeText(getActivity(), "您的设备未安装QQ客户端", Toast.LENGTH_SHORT).show();
		else
	    {
			// The static type tells PrivacyActivity which login is being agreed to: 1 for QQ here,
			// 2 for WeChat below.
			PrivacyActivity.type=1;
			startActivity(new Intent(getActivity(),PrivacyActivity.class));
	    }
	}
	
	public void login_weixin(View view)
	{
		if(!api.isWXAppInstalled())
		{
			Toast.makeText(getActivity(), "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show();
			return ;
		}
		else
		{
			PrivacyActivity.type=2;
			startActivity(new Intent(getActivity(),PrivacyActivity.class));
		}
	}
	
	//获取登录 成功事件
	public void onEventMainThread(final GetLoginSuccessEvent eventobj) 
	{
        // Type 1 means success and leaves the overlay up; any other type hides it.
        if(eventobj!=null && eventobj.type!=1)
        {
        	loading.setVisibility(View.GONE);
        }
    }
	
	//获取同意事件
	public void onEventMainThread(final AgreeEvent eventobj) 
	{
        if(eventobj!=null)
        {
        	// Type 1 starts QQ login with a listener from the host, which must be a LoginActivity
        	// for the cast to work; type 2 sends a WeChat auth request with the user info scope.
        	if(eventobj.type==1)
        	{
        		loading.setVisibility(View.VISIBLE);
		    	QQBaseUiListener.mTencent.login(getActivity(),"all", ((LoginActivity)getActivity()).createLoginLisener());
        	}
        	else if(eventobj.type==2)
        	{
        		final SendAuth.Req req = new SendAuth.Req();
        		req.scope="snsapi_userinfo";
        		req.state="drawapp_login";
        		api.sendReq(req);
        	}
        }
    }
}
