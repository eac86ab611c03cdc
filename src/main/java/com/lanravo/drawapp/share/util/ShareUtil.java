/*
 * Starts the share module's screens with startActivityForResult, so the caller gets the outcome in
 * onActivityResult under the requestCode it passed. A single entity goes either to
 * ShareHandlerActivity through startShare or to ShareDialogActivity through showShareDialog, and
 * the dialog overloads also accept a SparseArray of entities. Every launcher skips the launch when
 * the activity is null or finishing. The two startActivity helpers report success as a boolean
 * instead of throwing.
 */
package com.lanravo.drawapp.share.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.lanravo.drawapp.share.ShareDialogActivity;
import com.lanravo.drawapp.share.ShareHandlerActivity;
import com.lanravo.drawapp.share.bean.ShareEntity;

public class ShareUtil {
    /**
     * 启动分享操作
     */
    public static void startShare(
            Activity activity, int channel, ShareEntity shareEntity, int requestCode) {
        // When the caller is null or already finishing, nothing is launched, so no result ever
        // arrives for requestCode.
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, ShareHandlerActivity.class);
            intent.putExtra("extra_show_channel", channel);
            intent.putExtra("extra_share_data", shareEntity);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Passes -1 as the channel for callers that have no channel value to give.
     */
    public static void showShareDialog(
            Activity activity, ShareEntity shareEntity, int requestCode) {
        showShareDialog(activity, -1, shareEntity, requestCode);
    }

    public static void showShareDialog(
            Activity activity, int channel, ShareEntity shareEntity, int requestCode) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, ShareDialogActivity.class);
            intent.putExtra("extra_share_data", shareEntity);
            intent.putExtra("extra_show_channel", channel);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void showShareDialog(
            Activity activity, SparseArray<ShareEntity> shareEntityArrays, int requestCode) {
        showShareDialog(activity, -1, shareEntityArrays, requestCode);
    }

    public static void showShareDialog(
            Activity activity,
            int channel,
            SparseArray<ShareEntity> shareEntityArrays,
            int requestCode) {
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent(activity, ShareDialogActivity.class);
            Bundle bundle = new Bundle();
            // The array is wrapped in a Bundle and stored under the same "extra_share_data" key
            // that the single-entity overload uses for a ShareEntity, so the receiving activity
            // must check the extra's type to tell the two cases apart.
            bundle.putSparseParcelableArray("extra_share_data", shareEntityArrays);
            intent.putExtra("extra_share_data", bundle);
            intent.putExtra("extra_show_channel", channel);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 启动某个activity
     */
    public static boolean startActivity(Context cxt, final Class<?> cls) {
        boolean bResult = false;

        // Any exception is caught and logged, and the method returns false. Examples are
        // ActivityNotFoundException when cls is not declared, or NullPointerException when cxt is
        // null. True only means the launch call returned.
        try {
            cxt.startActivity(new Intent(cxt, cls));
            bResult = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bResult;
    }

    /**
     * 启动某个activity
     */
    public static boolean startActivity(Context cxt, Intent intentStart) {
        boolean bResult = false;

        try {
            cxt.startActivity(intentStart);
            bResult = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bResult;
    }
}
