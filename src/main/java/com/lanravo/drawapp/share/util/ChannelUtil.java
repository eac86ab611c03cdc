/*
 * Checks whether the QQ client is installed by asking PackageManager for its package info; any
 * exception, including package not found, gives false.
 */
package com.lanravo.drawapp.share.util;

import android.content.Context;

/**
 * 分享/登录通道的客户端是否已安装。
 */
public class ChannelUtil {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";

    public static boolean isQQInstall(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
