/*
 * Extends the base drawing screen by supplying its layout and temp save filename, and by showing
 * or hiding the toolbar and hint views according to recording state and screen orientation. The
 * static openlocalfilepath and remotefile hold a pending open request. finishAddPermission passes
 * that request to CheckifNeedOpenFile and then clears it, so callers must set these fields before
 * the permission step completes. onCreate runs the base setup, sets MainData.needtimecheck and
 * MainData.timelimite to 900, and starts a VIP info check. isExistTmpTask lets other code check
 * for a saved temp task without an instance.
 */
package com.lanravo.drawapp;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanravo.drawapp.data.RemoteFile;
import com.lanravo.ecxlib.api.MainAPI;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.network.WebCommonData;

import java.io.File;

public class MainActivityST extends MainBaseActivity {
    /**
     * Only checks whether the file exists in the app's internal files directory, without reading
     * it, so an empty file still counts as a pending task.
     */
    public static boolean isExistTmpTask(Context context) {
        return new File(context.getFilesDir(), TMP_SAVE_FILENAME).exists();
    }
    public static String openlocalfilepath;
    public static RemoteFile remotefile;
    public static final String TMP_SAVE_FILENAME = "tmpecxsavest.dat";
    @Override
    public void updateTopBtns() {
        // In JKBIsSwtMode the top rows are left in their current state; they are forced visible
        // only outside that mode.
        if (!MainAPI.JKBIsSwtMode()) {
            SetVisibleStatus(View.VISIBLE, topColorBtnsLayout, topColorBtnsLayout2);
            SetVisibleStatus(View.VISIBLE, topBtnsLayout);
        }
        // toolImage and toolPhoto are hidden only while recording is active and not paused, so a
        // paused recording shows them again.
        if (MainAPI.JKBIsRecoding() && !MainAPI.JKBIsPause()) {
            SetVisibleStatus(View.GONE, toolImage, toolPhoto);
        } else {
            SetVisibleStatus(View.VISIBLE, toolImage, toolPhoto);
        }
    }
    @Override
    public int getLayoutResID() {
        return R.layout.activity_main_st;
    }
    @Override
    public String getTmpFileName() {
        return TMP_SAVE_FILENAME;
    }
    @Override
    public void updateOrientationBtns() {
        if (this.isScreenOriatationPortrait()) {
            SetVisibleStatus(View.GONE, topXLayout, v_tishi);
            SetVisibleStatus(View.VISIBLE, leftXLayout);
            // url counts as present only if it is longer than two characters, so a null, empty or
            // two-character value hides v_tishi2.
            if (url != null && url.length() > 2) SetVisibleStatus(View.VISIBLE, v_tishi2);
            else SetVisibleStatus(View.GONE, v_tishi2);
            if (topItemsLayer != null) {
                // The cast requires topItemsLayer's parent to be a RelativeLayout. setLayoutParams
                // must be called again for the changed margins to take effect.
                RelativeLayout.LayoutParams relay = (RelativeLayout.LayoutParams) topItemsLayer.getLayoutParams();
                relay.leftMargin = 0;
                relay.rightMargin = dip2px(30, this);
                topItemsLayer.setLayoutParams(relay);
            }
        } else {
            SetVisibleStatus(View.VISIBLE, topXLayout);
            SetVisibleStatus(View.GONE, leftXLayout, v_tishi2);
            if (url != null && url.length() > 2) SetVisibleStatus(View.VISIBLE, v_tishi);
            else SetVisibleStatus(View.GONE, v_tishi);
            if (topItemsLayer != null) {
                if (topItemsLayer != null) {
                    RelativeLayout.LayoutParams relay = (RelativeLayout.LayoutParams) topItemsLayer.getLayoutParams();
                    relay.leftMargin = dip2px(40, this);
                    relay.rightMargin = 0;
                    topItemsLayer.setLayoutParams(relay);
                }
            }
        }
    }
    @Override
    public void finishAddPermission() {
        // The statics are cleared after use so a later permission callback does not reopen the
        // same file.
        MainActivityST.this.CheckifNeedOpenFile(openlocalfilepath, remotefile);
        openlocalfilepath = null;
        remotefile = null;
    }
    @Override
    public void adjustScreenDirect() {
        // Orientation follows the loaded data's shape: 1200x800 gives landscape, while equal sizes
        // such as 800x800 fall through to portrait.
        if (MainFun.ecwbean.data.width > MainFun.ecwbean.data.height) {
            MainActivityST.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            MainActivityST.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs before the flags below change, so anything it reads sees their
        // earlier values.
        super.onCreate(savedInstanceState);
        MainData.needtimecheck = true;
        MainData.timelimite = 900;
        WebCommonData.checkVipInfo();
    }
}
