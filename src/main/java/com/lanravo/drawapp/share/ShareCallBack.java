package com.lanravo.drawapp.share;

import android.util.Log;

/**
 * 分享结果回调。channel 为分享通道（1 微信好友、2 朋友圈、8 QQ、1024 系统），
 * status 为 1 完成、2 失败、3 取消、4 出错。
 */
public class ShareCallBack {
    /**
     * These codes are the values the share activities carry in extra_share_status.
     */
    public static final int STATUS_COMPLETE = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_CANCEL = 3;

    public void onShareCallback(int channel, int status) {
        Log.i("ShareCallBack", "channel=" + channel + " status=" + status);
    }
}
