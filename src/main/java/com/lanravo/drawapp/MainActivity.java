/*
 * Provides the drawing screen on top of MainBaseActivity by supplying its layout, its temporary
 * save file name and the rules for showing toolbars. LoginActivity fills openlocalfilepath or
 * remotefile before this screen starts. finishAddPermission hands that file to CheckifNeedOpenFile
 * once and then clears it. onCreate turns off the time check and its limit.
 */
package com.lanravo.drawapp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanravo.drawapp.data.RemoteFile;
import com.lanravo.ecxlib.api.MainAPI;
import com.lanravo.ecxlib.core.MainData;

import java.io.File;

/**
 *JKB白板测试主界面
 */

public class MainActivity extends MainBaseActivity{

    public static final String TMP_SAVE_FILENAME="tmpecxsave.dat";
    public static RemoteFile remotefile=null;
    public static String openlocalfilepath=null;

    /**
     * True when a file with the temporary save name exists in the app's internal files directory.
     */
    public static boolean isExistTmpTask(Context context){
        File file=new File(context.getFilesDir(),MainActivity.TMP_SAVE_FILENAME);
        return file.exists();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainData.needtimecheck=false;
        MainData.timelimite=0;
    }


    @Override
    public int getLayoutResID() {
        return R.layout.activity_main;
    }


    @Override
    public void updateOrientationBtns() {
        // Portrait shows the left toolbar, hides the top one and sets a 30dp right margin on the
        // top items. v_tishi2 appears only when url is longer than two characters.
        if(isScreenOriatationPortrait()){
            SetVisibleStatus(View.GONE,topXLayout,v_tishi);
            SetVisibleStatus(View.VISIBLE,leftXLayout);
            if(url!=null&&url.length()>2){
                SetVisibleStatus(View.VISIBLE,v_tishi2);
            }else{
                SetVisibleStatus(View.GONE,v_tishi2);
            }
            if(topItemsLayer!=null){
                RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)topItemsLayer.getLayoutParams();
                params.leftMargin=0;
                params.rightMargin=dip2px(30, this);
                topItemsLayer.setLayoutParams(params);
            }
        }else{
            // Landscape reverses this: the top toolbar shows, the left one hides, and the top
            // items get a 40dp left margin.
            SetVisibleStatus(View.VISIBLE,topXLayout);
            SetVisibleStatus(View.GONE,leftXLayout,v_tishi2);
            if(url!=null&&url.length()>2){
                SetVisibleStatus(View.VISIBLE,v_tishi);
            }else{
                SetVisibleStatus(View.GONE,v_tishi);
            }
            if(topItemsLayer!=null){
                if(topItemsLayer!=null){
                    RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)topItemsLayer.getLayoutParams();
                    params.leftMargin=dip2px(40, this);
                    params.rightMargin=0;
                    topItemsLayer.setLayoutParams(params);
                }
            }
        }
    }


    @Override
    public String getTmpFileName(){
        return TMP_SAVE_FILENAME;
    }

    @Override
    public void  finishAddPermission(){
        // Clearing both fields after the call keeps the same file from opening again.
        CheckifNeedOpenFile(openlocalfilepath,remotefile);
        openlocalfilepath=null;
        remotefile=null;
    }


    @Override
    public void updateTopBtns(){
        // The color and top buttons are made visible only outside Swt mode. Otherwise their
        // visibility is left unchanged.
        if(!MainAPI.JKBIsSwtMode()){
            SetVisibleStatus(View.VISIBLE,topColorBtnsLayout,topColorBtnsLayout2);
            SetVisibleStatus(View.VISIBLE,topBtnsLayout);
        }
        // The image and photo tools hide while recording is running and not paused.
        if(MainAPI.JKBIsRecoding()&&!MainAPI.JKBIsPause()){
            SetVisibleStatus(View.GONE,toolImage,toolPhoto);
        }else{
            SetVisibleStatus(View.VISIBLE,toolImage,toolPhoto);
        }
    }


}
