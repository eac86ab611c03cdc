/*
 * Handles the result of a QQ login through the Tencent SDK. On success it stores the openid,
 * access token and expiry in static fields, applies them to the shared static mTencent, then makes
 * a second, asynchronous request for the user's profile and passes the result to the callback.
 * Cancels and errors show a toast and post GetLoginSuccessEvent(-1) on EventBus. If mTencent is
 * still null, the resulting exception is caught and the callback receives null.
 */
package com.lanravo.drawapp.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lanravo.ecxlib.eventbus.GetLoginSuccessEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class QQBaseUiListener implements IUiListener {
	private Activity activity;
	public static String openid = null;
	public static Tencent mTencent;
	public static String nickname = null;
	public static String token = null;
	public static String expires = null;
	public static UserInfo mInfo;
	public static boolean loginok = false;

	/**
	 * Clears the static login fields so values from an earlier login cannot be mixed into this
	 * one; mTencent, mInfo and loginok keep their values.
	 */
	public QQBaseUiListener(Activity activity, QQLoginCallback callback) {
		openid = null;
		nickname = null;
		token = null;
		expires = null;
		this.activity = activity;
		this.callback = callback;
	}

	private QQLoginCallback callback;

	@Override
	public void onCancel() {
		Toast.makeText(activity.getApplicationContext(), "取消登陆",
				Toast.LENGTH_SHORT).show();
		EventBus.getDefault().post(new GetLoginSuccessEvent(-1));
	}

	@Override
	public void onComplete(Object response) {
		try {
			// Each getString throws if its key is missing. The catch below swallows that, so the
			// session check that follows decides the outcome rather than the parse.
			openid = ((JSONObject) response).getString("openid");
			token = ((JSONObject) response).getString("access_token");
			expires = ((JSONObject) response).getString("expires_in");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openid)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only a valid session leads on to the profile request. Otherwise the callback gets null
		// and no event is posted.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					Toast.makeText(activity, "获取信息失败", Toast.LENGTH_SHORT)
							.show();
					EventBus.getDefault().post(new GetLoginSuccessEvent(-1));
				}

				@Override
				public void onComplete(Object response) {
					try {
						nickname = ((JSONObject) response).getString("nickname");
						Toast.makeText(activity, "正在获取用户信息:" + nickname,
								Toast.LENGTH_SHORT).show();
						// The callback fires only after the nickname is read. A response without
						// "nickname" throws and is reported as a failed login instead.
						callback.qqloginback(response,QQBaseUiListener.this);
						
					} catch (Exception e) {
						e.printStackTrace();
						EventBus.getDefault().post(new GetLoginSuccessEvent(-1));
					}
				}

				@Override
				public void onCancel() {

				}

				@Override
				public void onWarning(int code) {

				}
			};
			// mInfo is static, so it outlives this listener. The profile arrives in the anonymous
			// listener's onComplete above.
			mInfo = new UserInfo(activity, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
		else
			callback.qqloginback(null,QQBaseUiListener.this);
	}

	@Override
	public void onError(UiError e) {
		Toast.makeText(activity.getApplicationContext(), "操作错误",
				Toast.LENGTH_SHORT).show();
		EventBus.getDefault().post(new GetLoginSuccessEvent(-1));
	}

	/**
	 * A warning only shows a toast; unlike cancel and error it posts no GetLoginSuccessEvent.
	 */
	@Override
	public void onWarning(int code) {
		Toast.makeText(activity.getApplicationContext(), "出现警告",
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Receives the profile JSON, or null when the session was not valid, together with the
	 * listener that produced it.
	 */
	public interface QQLoginCallback {
		public void qqloginback(Object obj,QQBaseUiListener uilistener);
	}
}
