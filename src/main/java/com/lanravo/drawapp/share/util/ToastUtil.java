/*
 * Shows toasts in two styles. showToast builds a fresh Toast for each call and ignores a null
 * context or empty text. showMessage keeps the last Toast in a static field, cancels it before
 * showing the next one and centres it on screen. The resource-id overloads resolve or pass the id
 * and then follow the same path as the string overloads.
 */
package com.lanravo.drawapp.share.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 工具类
 * 使用单例模式，可以随意修改toast的显示文字而不需要每次都要等待上一个toast显示完才能看到新的提示
 */
public class ToastUtil {
    /**
     * Holds only the toast last shown by showMessage; showToast never sets it, so toasts shown by
     * showToast are not cancelled here.
     */
    private static Toast mToast;

    /**
     * 显示toast
     *
     * @param context      上下文
     * @param stringResId  显示的文本信息
     * @param isShortTimes 是否使用短时间显示
     */
    public static void showToast(Context context, int stringResId, boolean isShortTimes) {
        if (context == null) {
            return;
        }

        String msg = null;

        // A bad resource id throws, for example Resources.NotFoundException. The exception is
        // swallowed, so msg stays null and the empty check below returns without showing anything.
        try {
            msg = context.getString(stringResId);
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        showToast(context, msg, isShortTimes);
    }

    /**
     * 显示toast
     *
     * @param context      上下文
     * @param msg          显示的文本信息
     * @param isShortTimes 是否使用短时间显示
     */
    public static void showToast(Context context, String msg, boolean isShortTimes) {
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // isShortTimes true maps to LENGTH_SHORT, false to LENGTH_LONG.
        Toast.makeText(context, msg, isShortTimes ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    /**
     * 单例模式显示一个短时间提示
     */
    public static void showMessage(Context context, String msg) {
        showMessage(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * 单例模式显示一个短时间提示
     */
    public static void showMessage(Context context, int msgResId) {
        showMessage(context, msgResId, Toast.LENGTH_SHORT);
    }

    /**
     * 单例模式显示toast
     */
    public static void showMessage(Context context, String msg, int duration) {
        // Cancelling first makes the new text replace the toast on screen instead of queueing
        // behind it.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, msg, duration);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    /**
     * 单例模式显示toast
     */
    public static void showMessage(Context context, final int msgResId, final int duration) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(context, msgResId, duration);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }
}
