/*
 * Form for phone registration or password change. The user enters a phone number, password and SMS
 * code, requests the code with a 30-second resend countdown, and submits. Submitting shows a
 * loading overlay and calls WebCommonData, and the results come back as EventBus events handled on
 * the main thread. A successful register or password change triggers a login with the entered
 * credentials. A failed login hides the overlay. The overlay's visibility also serves as state,
 * telling a finished registration apart from a code-sent reply.
 */
package com.lanravo.drawapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanravo.drawapp.HtmlViewActivity;
import com.lanravo.drawapp.R;
import com.lanravo.ecxlib.eventbus.CodeRecvMsg;
import com.lanravo.ecxlib.eventbus.GetLoginSuccessEvent;
import com.lanravo.ecxlib.eventbus.PwdChangeMsg;
import com.lanravo.ecxlib.network.LoginCallback;
import com.lanravo.ecxlib.network.WebCommonData;

import de.greenrobot.event.EventBus;

public class RegisterFragment extends Fragment {

	
	private View view;
	private EditText editName;
	private EditText editPassword;
	private EditText editCode;
	private TextView login;
	private LinearLayout agreeinfo;
	private CheckBox agreebox;
	private TextView agreeview;
	private FrameLayout loading;
	private String mName,mPwd;
	Button btn_phonecode;
	/**
	 * True for registration, false for password change. It chooses the server call, the code
	 * request type and whether the agreement checkbox is required.
	 */
	private boolean isregistertype = true;
	
	/**
	 * Guards the span rewrite in setRegistType, so the links are wrapped only once even when the
	 * mode is switched back and forth.
	 */
	private boolean isinitTxt = false;
	/**
	 * Seconds left before another code may be requested. The countdown thread writes it; the click
	 * handler and the Handler read it.
	 */
	int countdown = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_register, container,
				false);
		initView();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration runs from onCreate to onDestroy. greenrobot EventBus finds the
		// onEventMainThread methods by name and runs them on the main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	
	
	/**
	 * Must be called after onCreateView, because it uses view and agreeinfo, which are set there.
	 * In register mode it shows the agreement row and replaces each URLSpan in the agreement text
	 * with a MyClickSpan, so a tap opens HtmlViewActivity instead of the URLSpan's default action.
	 */
	public void setRegistType(boolean isregist) {
		isregistertype = isregist;
		if (isregistertype) {
			agreeinfo.setVisibility(View.VISIBLE);
			
			agreeview = (TextView) view.findViewById(R.id.chk_agree_txt);
			agreeview.setMovementMethod(LinkMovementMethod.getInstance());
			if(!isinitTxt){
			isinitTxt = true;
			CharSequence text = agreeview.getText();
			// Non-Spannable text has no links to replace and is left unchanged, although the flag
			// is already set.
			if (text instanceof Spannable) {

				int end = text.length();
				Spannable sp = (Spannable) agreeview.getText();
				URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				// The builder copies the original spans. Clearing them stops the old URLSpans from
				// firing alongside the new click spans, and each new span takes the start and end
				// of the URLSpan it replaces.
				style.clearSpans();// should clear old spans
				for (URLSpan url : urls) {
					MyClickSpan myURLSpan = new MyClickSpan(url);
					style.setSpan(myURLSpan, sp.getSpanStart(url),sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				agreeview.setText(style);
			}
			}
		}
		else
		{
			agreeinfo.setVisibility(View.GONE);
		}
	}
	private class MyClickSpan extends ClickableSpan{
		private URLSpan url;
		public MyClickSpan(URLSpan url) {  
	        this.url = url;  
	    } 
		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setUnderlineText(false);//no underline  
	        super.updateDrawState(ds);
		}
		@Override
		public void onClick(View widget) {
			// The title and URL reach HtmlViewActivity through its static setter before it starts,
			// not through Intent extras.
			HtmlViewActivity.setUrlAndTitle("服务条款与隐私协议", url.getURL());
			Intent intent = new Intent(getActivity(),HtmlViewActivity.class);
			startActivity(intent);
			
		}
	}
	private void initView() {
		loading = view.findViewById(R.id.loading_layout);
		editName = view.findViewById(R.id.login_name);
		editPassword = view.findViewById(R.id.login_password);
		editCode = view.findViewById(R.id.login_code);
		login = view.findViewById(R.id.login_enter);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				register();
			}
		});
		agreeinfo = view.findViewById(R.id.chk_agree_layout);
		agreebox = view.findViewById(R.id.chk_agree);
		btn_phonecode = view.findViewById(R.id.btn_phonecode);
		btn_phonecode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks are ignored while a countdown is running, so a second request cannot
				// start a second countdown thread.
				if(countdown<=0)
				getPhoneCode(btn_phonecode);
			}
		});
	}
	
	/**
	 * Logs in with the raw field text, not the space-stripped mName. On success it posts
	 * GetLoginSuccessEvent(1), keeps the credentials in the WebCommonData statics and saves the
	 * user id under "yunUserId".
	 */
	public void login() {
		
		String username = WebCommonData.getNoNullStr(editName.getText());
		String password = WebCommonData.getNoNullStr(editPassword.getText());
		com.lanravo.ecxlib.network.WebCommonData
				.doLogin(getActivity(), com.lanravo.ecxlib.network.WebCommonData.schUrl, username, password,
						new LoginCallback() {

							@Override
							public void callback(boolean issuc, String msg) {
								
								if (issuc) {

									EventBus.getDefault().post(
											new GetLoginSuccessEvent(1));
									WebCommonData.schUserId = username;
									WebCommonData.schPassWord = password;
									
									SharedPreferences.Editor editor = getContext().getSharedPreferences("perference", Context.MODE_PRIVATE).edit();
									editor.putString("yunUserId", com.lanravo.ecxlib.network.WebCommonData.schUserId);
									editor.commit();
								}
								else
									EventBus.getDefault().post(
											new GetLoginSuccessEvent(-1));
								
								
							}
						});
	}
	/**
	 * Type 1 leaves the overlay up; any other type, including the -1 posted on a failed login,
	 * hides it.
	 */
	public void onEventMainThread(GetLoginSuccessEvent event) {
		if(event == null)
			return ;
		
		switch (event.type) {
		case 1:
			
			break;

		default:
			loading.setVisibility(View.GONE);
			break;
		}
	}
	public void onEventMainThread(CodeRecvMsg event) {
		
		// Type -2, and any other value not checked below, leaves the overlay unchanged.
		if(event!=null)
		{
			// -1 ends the request with failure; 0 while the register request runs (spinner shown)
			// means registration finished, so the app logs in automatically; 0 otherwise is the code sent.
			if(event.type == -1)
				loading.setVisibility(View.GONE);
			else
				if(event.type == -2)
				{
					
				}
				else
					if(event.type == 0 && loading.getVisibility() == View.VISIBLE)
					{
						//注册完成
						login();
					}
		}
	}
	//修改密码结果：成功后用新密码登录
	public void onEventMainThread(PwdChangeMsg event) {
		// Any non-zero type counts as a failure and only hides the overlay.
		if(event.type == 0)
			login();
		else
			loading.setVisibility(View.GONE);
	}
	/**
	 * Shows a toast for the first failing check and returns false. On the way it caches mName with
	 * all spaces removed (" 138 0000 " becomes "1380000") and the raw password in mPwd. With
	 * ispassword false, as for code requests, the password check is skipped, but the agreement
	 * check still applies in register mode.
	 */
	boolean checkInfo(boolean ispassword){
		mName = editName.getText().toString().replaceAll(" ", "");
		mPwd = editPassword.getText().toString();
		if(mName.length()<1)
    	{
    		Toast.makeText(getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
    		return false;
    	}
		else
			if(ispassword&&mPwd.length()<1)
			{
				Toast.makeText(getContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
	    		return false;
			}
        	if(isregistertype&&!agreebox.isChecked())
        	{
        		Toast.makeText(getContext(), "请同意用户服务与隐私协议", Toast.LENGTH_SHORT).show();
        		return false;
        	}
		return true;
	}
	/**
	 * The code field is checked only after checkInfo passes. This method only shows the overlay
	 * and starts the server call; the outcome comes back through the EventBus handlers above.
	 */
	void register()
	{
		String mcode = editCode.getText().toString();
        if(checkInfo(true))
        {
        	if (mcode.length() < 1) {
    			Toast.makeText(getContext(), "认证码不能为空", Toast.LENGTH_SHORT).show();
    		} else {
    			loading.setVisibility(View.VISIBLE);
    			if(isregistertype)
    				WebCommonData
    					.webregister(getActivity(), mName, mPwd, mcode);
    			else
    				WebCommonData
    				.webchangepwd(getActivity(), mName, mPwd, mcode);
    		
        	}
        }
	}
	
	void getPhoneCode(Button btn_phonecode){
        if(checkInfo(false))
        {
        	
        	WebCommonData.getPhoneCode(getActivity(), mName,isregistertype);
		// The countdown starts as soon as getPhoneCode returns, without waiting for any result.
		countdown = 30;
        	// Each pass posts message 1, sleeps one second, then decrements. The button therefore
        	// shows about 30 down to 1, and once countdown reaches 0 the final message shows the
        	// retry text.
        	new Thread(new Runnable() {  
			  
			@Override  
			public void run() {  
				while (countdown>0) {  
			
  
				try {  
 handler.sendEmptyMessage(1);
 Thread.sleep(1000);  
				} catch (Exception e) {  
			
				}  
			
				countdown--;
 
			}  
			countdown=0;
			
				handler.sendEmptyMessage(1);
			}  
			}).start(); 
        }
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the fragment,
	 * normally the main thread, so handleMessage can update the button. The thread only sends the
	 * signal, and the Handler reads countdown itself.
	 */
	Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.what==1) {
				// Zero or below re-enables the button with the retry label; otherwise the button
				// stays disabled and shows the seconds left.
				if(countdown<=0)
				{
				btn_phonecode.setText("重新获取");
					btn_phonecode.setEnabled(true);
				}
				else
				{
				btn_phonecode.setText("(剩余"+countdown+"秒)");
					btn_phonecode.setEnabled(false);
				}
		
				
			}
		}
	};
}
