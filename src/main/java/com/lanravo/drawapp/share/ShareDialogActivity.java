/*
 * Lets the user pick a share channel and relays the outcome to the caller. onCreate shows each of
 * the four channel views only when its bit is in the extra_show_channel mask and its client is
 * available. Each click passes the channel and its ShareEntity to ShareUtil.startShare with
 * REQUEST_CODE. The result for that request code is handed back unchanged, while back or cancel
 * finishes with a cancel status.
 */
package com.lanravo.drawapp.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lanravo.drawapp.R;
import com.lanravo.drawapp.share.bean.ShareEntity;
import com.lanravo.drawapp.share.util.ChannelUtil;
import com.lanravo.drawapp.share.util.ShareUtil;
import com.lanravo.h5.AppSettings;

/**
 * 分享通道选择：微信好友(1)、朋友圈(2)、QQ(8)、更多(系统分享 1024)。
 * extras: extra_share_data（ShareEntity，或按通道存放的 SparseArray 的 Bundle），extra_show_channel（通道掩码，-1 为全部）。
 * 选定通道后由 ShareHandlerActivity 分享，其结果 extra_show_channel、extra_share_status 原样返回。
 */
public class ShareDialogActivity extends Activity {
    public static final int REQUEST_CODE = 20112;
    /**
     * CHANNELS and VIEWS are parallel arrays: index i pairs a channel bit with its view, so both
     * must keep the same order and length.
     */
    private static final int[] CHANNELS = {1, 2, 8, 1024};
    private static final int[] VIEWS = {R.id.share_wechat, R.id.share_wxcircle, R.id.share_qq, R.id.share_more};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_dialog);
        // The default of -1 has every bit set, so all channels pass the mask; a mask of 3 shows
        // only the two WeChat entries.
        int mask = getIntent().getIntExtra("extra_show_channel", -1);
        boolean wx = WXAPIFactory.createWXAPI(this, AppSettings.getWXAppId(this), false).isWXAppInstalled();
        boolean qq = ChannelUtil.isQQInstall(this);
        for (int i = 0; i < CHANNELS.length; i++) {
            final int channel = CHANNELS[i];
            // QQ depends on the QQ check, system share (1024) is always available, and channels 1
            // and 2 depend on WeChat being installed.
            boolean installed = channel == 8 ? qq : channel == 1024 || wx;
            View v = findViewById(VIEWS[i]);
            v.setVisibility((mask & channel) != 0 && installed ? View.VISIBLE : View.GONE);
            v.setOnClickListener(view -> ShareUtil.startShare(this, channel, getEntity(channel), REQUEST_CODE));
        }
        findViewById(R.id.share_cancel).setOnClickListener(v -> onBackPressed());
    }

    private ShareEntity getEntity(int channel) {
        Parcelable data = getIntent().getParcelableExtra("extra_share_data");
        // In the Bundle form the entity is picked per channel; a channel with no entry, or a
        // Bundle without the array, yields null.
        if (data instanceof Bundle) {
            SparseArray<Parcelable> entities = ((Bundle) data).getSparseParcelableArray("extra_share_data");
            return entities == null ? null : (ShareEntity) entities.get(channel);
        }
        return (ShareEntity) data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, or for another request code, leaves this dialog open.
        if (requestCode == REQUEST_CODE && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Channel -1 here marks that no channel was used.
        setResult(RESULT_OK, new Intent().putExtra("extra_show_channel", -1).putExtra("extra_share_status", ShareCallBack.STATUS_CANCEL));
        finish();
    }
}
