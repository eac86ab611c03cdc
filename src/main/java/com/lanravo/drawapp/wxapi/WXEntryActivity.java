/*
 * Receives the result of a WeChat SDK login request and completes the login. handleIntent routes
 * the incoming intent to onResp, and a successful SendAuth response's code is exchanged over HTTP
 * for an access token and openid. Those two values are then used to fetch the user profile, which
 * is posted on the default EventBus as a WeixinLoginSuccessEvent before the activity finishes.
 * Cancellation, errors, non-auth responses and failed requests just finish the activity. The
 * progress dialog opened before the first request is shared by both network callbacks, which
 * dismiss it on every exit path.
 */
package com.lanravo.drawapp.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanravo.h5.AppSettings;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private ProgressDialog mProgressDialog = null;

    private IWXAPI iwxapi;

    private WXEntryActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);

        // iwxapi must be set here before onNewIntent can use it; handleIntent dispatches the
        // launching intent to onReq or onResp with this activity as the handler.
        iwxapi = WXAPIFactory.createWXAPI(this, AppSettings.getWXAppId(this), false);
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery before it is dispatched.
        setIntent(intent);
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    private void createProgressDialog() {
        mContext = this;
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);//设置风格为圆形进度条
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setTitle("提示");
        mProgressDialog.setMessage("登录中，请稍后");
        mProgressDialog.show();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK with a SendAuth.Resp carries a code to exchange. User cancel, denied auth,
        // any other error code and non-auth responses all close the activity without posting an
        // event.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //登录成功后的操作
                if (baseResp instanceof SendAuth.Resp){
                    String code = ((SendAuth.Resp) baseResp).code;
                    Toast.makeText(this, "微信登陆成功", Toast.LENGTH_SHORT).show();
                    getAccessToken(code);
                } else {
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:

                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:

                finish();
                break;
            default:
                finish();
                break;
        }
    }

    private void getAccessToken(String code){
        // Must run before the request is enqueued because both callbacks dismiss mProgressDialog;
        // without it that field would still be null there.
        createProgressDialog();
        StringBuffer stringBuffer = new StringBuffer();
        // The query carries the app id, the secret, the one-time code from onResp and
        // grant_type=authorization_code.
        stringBuffer.append("https://api.weixin.qq.com/sns/oauth2/access_token")
                .append("?appid=")
                .append(AppSettings.getWXAppId(this))
                .append("&secret=")
                .append(AppSettings.getWXSecret(this))
                .append("&code=")
                .append(code)
                .append("&grant_type=authorization_code");

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(stringBuffer.toString())
                .get()
                .build();

        // enqueue runs the request asynchronously, and the callbacks run on an OkHttp worker
        // thread rather than the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mProgressDialog.dismiss();
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                String accessToken = null;
                String openid = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws JSONException when a key is absent, as in a reply with no
                    // access_token. Such replies end the login in the catch block.
                    accessToken = jsonObject.getString("access_token");
                    openid = jsonObject.getString("openid");
                } catch (JSONException e) {
                    e.printStackTrace();
                    mProgressDialog.dismiss();
                    finish();
                    return;
                }
                // The profile request is chained only after both values parsed successfully.
                getUserInfo(accessToken,openid);
            }
        });
    }

    private void getUserInfo(final String token, final String openid){
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" +
                token + "&openid="+openid;

        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("weixin", "onFailure: ");
                mProgressDialog.dismiss();
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is not parsed here; whatever text comes back is posted as info.
                String info = response.body().string();
                Log.d("weixin", "onResponse: "+info);
                // Subscribers on the default EventBus receive the token, the openid and the raw
                // profile text.
                EventBus.getDefault().post(new WeixinLoginSuccessEvent(token,openid,info));
                finish();
                mProgressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers destruction while a request is still in flight. The field stays null when no code
        // exchange was started.
        if (mProgressDialog != null){
            mProgressDialog.dismiss();
        }
    }
}
