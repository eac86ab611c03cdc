/*
 * Performs one share on the channel given in extra_show_channel and ends through done, which
 * echoes that channel with a status. The WeChat channels build a webpage message and finish at
 * once with the outcome of sendReq. QQ hands the entity to the QQ SDK and waits, with results
 * arriving through onActivityResult into qqListener. Any other channel opens the system chooser
 * and finishes immediately, and a missing entity finishes as failed before any SDK is touched.
 */
package com.lanravo.drawapp.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lanravo.drawapp.share.bean.ShareEntity;
import com.lanravo.h5.AppSettings;

/**
 * 按通道分享：1 微信好友、2 朋友圈（微信 SDK），8 QQ，其它用系统分享。
 * 结果以 extra_show_channel、extra_share_status（1 完成、2 失败、3 取消）返回。
 */
public class ShareHandlerActivity extends Activity {
    /**
     * This is read in onCreate before any path can call done, so the result carries the requested
     * channel.
     */
    private int channel;

    /**
     * Each callback maps to one status and finishes the activity; onWarning sets no result.
     */
    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            done(ShareCallBack.STATUS_COMPLETE);
        }

        @Override
        public void onError(UiError error) {
            done(ShareCallBack.STATUS_FAILED);
        }

        @Override
        public void onCancel() {
            done(ShareCallBack.STATUS_CANCEL);
        }

        @Override
        public void onWarning(int code) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = getIntent().getIntExtra("extra_show_channel", -1);
        ShareEntity entity = getIntent().getParcelableExtra("extra_share_data");
        if (entity == null) {
            done(ShareCallBack.STATUS_FAILED);
        } else if (channel == 1 || channel == 2) {
            IWXAPI api = WXAPIFactory.createWXAPI(this, AppSettings.getWXAppId(this), false);
            api.registerApp(AppSettings.getWXAppId(this));
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = entity.getUrl();
            WXMediaMessage msg = new WXMediaMessage(page);
            msg.title = entity.getTitle();
            msg.description = entity.getContent();
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The time suffix gives each request its own transaction string.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = channel == 2 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            // COMPLETE only means sendReq accepted the request; no response from WeChat is awaited
            // here.
            done(api.sendReq(req) ? ShareCallBack.STATUS_COMPLETE : ShareCallBack.STATUS_FAILED);
        } else if (channel == 8) {
            Bundle params = new Bundle();
            params.putString("title", entity.getTitle());
            params.putString("summary", entity.getContent());
            params.putString("targetUrl", entity.getUrl());
            params.putString("imageUrl", entity.getImgUrl());
            // There is no done call here: the activity stays open until the QQ SDK reports through
            // qqListener.
            Tencent.createInstance(AppSettings.getQQAppId(this), getApplicationContext()).shareToQQ(this, params, qqListener);
        } else {
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, entity.getTitle())
                    .putExtra(Intent.EXTRA_TEXT, entity.getTitle() + " " + entity.getUrl());
            startActivity(Intent.createChooser(send, entity.getTitle()));
            // This is reported right after the chooser opens, before the user picks a target.
            done(ShareCallBack.STATUS_COMPLETE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards each result to the QQ SDK, which dispatches QQ share results to qqListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    private void done(int status) {
        setResult(RESULT_OK, new Intent().putExtra("extra_show_channel", channel).putExtra("extra_share_status", status));
        finish();
    }
}
