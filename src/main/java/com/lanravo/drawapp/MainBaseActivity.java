/*
 * Drives a drawing-and-recording screen. It binds the layout's drawing view, transport buttons,
 * tool buttons and page/segment lists, sends their clicks to the static MainAPI JKB* calls, and
 * repaints button states from the shared static fields in MainData and MainFun. The library
 * reports state changes as EventBus messages, and the onEventMainThread overloads handle them on
 * the main thread by rebuilding thumbnails, tool highlights and the progress overlay. The open
 * document survives interruptions in a private temp file: onPause writes it and
 * CheckifNeedOpenFile reads it back. Subclasses supply the layout and the temp file name, and
 * onCreate must run before any update method because it fills the view fields those methods read.
 */
package com.lanravo.drawapp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravo.drawapp.data.RemoteFile;
import com.lanravo.drawapp.share.ShareCallBack;
import com.lanravo.drawapp.share.ShareDialogActivity;
import com.lanravo.ecxlib.BaseActivity;
import com.lanravo.ecxlib.Mp4Utils.EcxToMP4;
import com.lanravo.ecxlib.Mp4Utils.ProcessCallBack;
import com.lanravo.ecxlib.api.MainAPI;
import com.lanravo.ecxlib.api.SetColorInf;
import com.lanravo.ecxlib.button.ButtonDoc;
import com.lanravo.ecxlib.button.ButtonEclipse;
import com.lanravo.ecxlib.button.ButtonEclipseF;
import com.lanravo.ecxlib.button.ButtonError;
import com.lanravo.ecxlib.button.ButtonErrorF;
import com.lanravo.ecxlib.button.ButtonLineWid;
import com.lanravo.ecxlib.button.ButtonRect;
import com.lanravo.ecxlib.button.ButtonRectF;
import com.lanravo.ecxlib.button.ButtonRight;
import com.lanravo.ecxlib.button.ButtonRightF;
import com.lanravo.ecxlib.button.ButtonRoundRect;
import com.lanravo.ecxlib.button.ButtonRoundRectF;
import com.lanravo.ecxlib.button.ButtonSwt;
import com.lanravo.ecxlib.button.MyButton;
import com.lanravo.ecxlib.button.MyColorCircleButton;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.EcwBean;
import com.lanravo.ecxlib.data.EcwDoc;
import com.lanravo.ecxlib.data.EcwSwt;
import com.lanravo.ecxlib.data.ItemInfo;
import com.lanravo.ecxlib.data.base.BaseData;
import com.lanravo.ecxlib.dlg.ActionSheetDialog;
import com.lanravo.ecxlib.dlg.ActionSheetDialog.OnSheetItemClickListener;
import com.lanravo.ecxlib.dlg.ActionSheetDialog.SheetItemColor;
import com.lanravo.ecxlib.dlg.ColorSelectOnClick;
import com.lanravo.ecxlib.dlg.CustomDialog;
import com.lanravo.ecxlib.dlg.camera.CameraActivity;
import com.lanravo.ecxlib.eventbus.CommonMsg;
import com.lanravo.ecxlib.eventbus.EcxSaveQuitEvent;
import com.lanravo.ecxlib.eventbus.OpenFileEvent;
import com.lanravo.ecxlib.eventbus.SetupFileLoaded;
import com.lanravo.ecxlib.eventbus.StopEvent;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.ecxlib.network.update.UpdateChecker;
import com.lanravo.ecxlib.view.MainView;
import com.lanravo.ecxlib.view.MySeekBar;
import com.lanravo.ecxlib.view.PageView;
import com.lanravo.ecxlib.view.TimeTipsView;
import com.lanravo.h5.AppSettings;
import com.lanravo.h5.ShowUrlActivity;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.List;

import static com.lanravo.ecxlib.api.MainAPI.*;

/**
 * Abstract base activity that is also the click handler for every view registered through
 * findAndSetOnclickListenner. Most state it reads and writes is static, either in this class or in
 * MainData and MainFun, so it is shared across instances and is not reset when an instance is
 * destroyed.
 */
public abstract  class MainBaseActivity extends BaseActivity  implements View.OnClickListener {
    /**
     * Returns the header that is written at the start of the temp file and compared when reading.
     * readTmpFile and writeTmpFile call this method instead of reading the constant directly, so a
     * subclass can override it. A file whose header differs is then ignored on read.
     */
    public byte[] getTmpFileVer() {
        return TMP_FILE_VERSION;
    }
    /**
     * Default temp-file header. readTmpFile reads exactly this many bytes, as returned by
     * getTmpFileVer, before comparing them.
     */
    public static final byte[] TMP_FILE_VERSION = new byte[]{0x54, 0x4d, 0x50,0x30,0x31 };
    /**
     * Static switch checked in onPause. While it is false no temp file is written. onCreate sets
     * it back to true.
     */
    public static boolean autotmpsave = true;
    /**
     * doExit sets this before finish, so the onPause that follows skips rewriting the temp file
     * doExit has just deleted. onCreate clears it.
     */
    protected static boolean isexiting = false;

    /**
     * Background flag passed to the image insert calls. It is set by doOpenImpImgDlg, by the
     * camera and image buttons and by CheckifNeedOpenFile, and read only later when the picker
     * result or import thread runs, so it must be set before the picker or import starts.
     */
    protected static boolean isBkPhoto = false;
    /**
     * True only while the settings dialog is open. onActivityResult checks it for request 100, and
     * cancelling, confirming or dismissing that dialog clears it.
     */
    protected static boolean isSetting = false;
    /**
     * Static reference to the drawing view, reassigned by each onCreate. The page, file and reset
     * paths call doCheckUpdate on it after changing the document.
     */
    public static MainView mainview;

   /**
    * Layout passed to setContentView. It must contain R.id.maindrawbox as a MainView, because
    * onCreate casts that view and uses it without a null check.
    */
   abstract public int getLayoutResID();

    /**
     * Temp file name inside the app's private files directory. It is shared by readTmpFile,
     * writeTmpFile and delTmpTask.
     */
    public abstract String getTmpFileName() ;
    /**
     * Converts density-independent pixels to rounded pixels. Example: 10 dp at density 2.75 gives
     * 27.5, plus 0.5 is 28.0, which truncates to 28.
     */
    public static  int dip2px(float dpValue,Context context) {
        final float scale =  context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
/**
 * Playback position bar that onCreate hands to the drawing view together with the time tips view.
 * Its container layoutPlayPos is visible only while playing.
 */
public  MySeekBar barPlayPos;
    protected RelativeLayout layoutPlayPos;
protected TimeTipsView timetipsview ;
    protected PageView pageView ;
    protected ImageButton btnPlay;
    protected ImageButton btnRec;
    protected ImageButton btnRerec;
    protected ImageButton btnStop;
    protected ImageButton btnPause;
    protected TextView btnSave;
    protected LinearLayout btnNew;
    protected TextView btnreset;
    protected TextView btnSwtAdmin;
    protected View btnSaveQuit;
    protected TextView btnExit;
    protected TextView btnMp4Exp;
    protected View btnStPre;
    protected View btnStNext;
    protected ImageButton btnSetting;


    protected FrameLayout topLogo;

    protected LinearLayout topBackLayout;
    protected LinearLayout topBtnsLayout;
    protected LinearLayout topColorBtnsLayout;
    protected LinearLayout topColorBtnsLayout2;
    protected LinearLayout leftXLayout;
    protected LinearLayout topXLayout;
    protected TextView topTittle;
    protected TextView topInfo;
    protected View v_tishi;
    protected View v_tishi2;

    protected RelativeLayout layoutSwtAdmin;
    protected LinearLayout docbox ;
    protected LinearLayout swtbox ;
    protected RelativeLayout layoutDocAdmin;

    protected MyButton toolCusor ;
    protected MyButton toolSelect ;
    protected MyButton toolPen ;
    protected MyButton toolYgPen;
    protected MyButton toolLine ;
    protected MyButton toolDLine ;
    protected MyButton toolErase ;
    protected MyButton toolDelete ;
    protected MyButton toolShape ;
    protected ImageButton toolImage ;
    protected ImageButton toolPhoto ;
    protected View toolcolor;
    protected View toolcolor2;
    protected ImageButton toolLinewid ;
    protected ImageButton toolLinewid2 ;

    protected TextView textProcessInfo;
    protected RelativeLayout layoutProcessInfo;

    protected Button btnDocAddNew;
    protected Button btnSwtDel;
    protected Button btnDocDel;
    protected Button btnSwtNew;
    protected LinearLayout topItemsLayer;

    protected TextView textUsePenDeviceInfo;
    protected CheckBox usePenDevice;

    /**
     * Non-null only while the settings dialog is open. onActivityResult writes a picked image into
     * it when isSetting is true.
     */
    CustomDialog settingDlg = null;


    /**
     * Reads the current configuration, so the value follows the locked orientation chosen by
     * adjustScreenDirect once it has been applied.
     */
    public boolean isScreenOriatationPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    /**
     * Finds a view and makes this activity its click handler, so its clicks reach onClick. It
     * returns null when the layout lacks the id, and callers cast the result, so any button field
     * may be null for a given layout.
     */
    public Object findAndSetOnclickListenner(int layoutKey){
        View view= findViewById(layoutKey);
        if(view!=null)
            view.setOnClickListener(this);
        return view;
    }
    /**
     * Applies one visibility to every listed view and skips nulls. This lets the update methods
     * name views that a given subclass layout may not contain.
     */
    public void SetVisibleStatus(int status,View... views){
        for(View view:views){
            if(view!=null){
                view.setVisibility(status);
            }
        }
    }
    /**
     * Calls updateStatus on each non-null tool button. updateToolsStatus calls it after marking
     * one button with SetNextStatus.
     */
    public void UpateMyButton( MyButton... views){
        for(MyButton view:views){
            if(view!=null){
                view.updateStatus();
            }
        }
    }
    /**
     * Sends the same pending status to each non-null button. updateToolsStatus passes 1 for the
     * button of the active tool only.
     */
    public void SetNextStatus(int status,MyButton... views){
        for(MyButton view:views){
            if(view!=null){
                view.setNextStatus(status);
            }
        }
    }
/**
 * Null-safe listener setter for views whose clicks go to dedicated listeners instead of onClick.
 */
public void setClickListen(View view,View.OnClickListener oclis){
    if(view!=null)
        view.setOnClickListener(oclis);
}

    //根据当前颜色
    public void updateColorAndLineTools() {
        // Pushes MainData.g_color into each color button whose class implements SetColorInf; other
        // view types are left alone. It then asks the width buttons and every child of both
        // palette rows to redraw from the shared values. postInvalidate is used, which the
        // platform allows from any thread.
        if( toolcolor!=null&& SetColorInf.class.isAssignableFrom(toolcolor.getClass())) {
                ((SetColorInf)toolcolor).setColor(MainData.g_color);
                toolcolor.postInvalidate();
        }
        if( toolcolor2!=null&& SetColorInf.class.isAssignableFrom(toolcolor2.getClass())) {
            ((SetColorInf)toolcolor2).setColor(MainData.g_color);
            toolcolor2.postInvalidate();
        }
        if(toolLinewid!=null)
            toolLinewid.postInvalidate();
        if(toolLinewid2!=null)
            toolLinewid2.postInvalidate();

        if(topColorBtnsLayout!=null){
            for(int i=0;i<topColorBtnsLayout.getChildCount();i++){
                View view=topColorBtnsLayout.getChildAt(i);
                view.postInvalidate();
            }
        }
        if(topColorBtnsLayout2!=null){
            for(int i=0;i<topColorBtnsLayout2.getChildCount();i++){
                View view=topColorBtnsLayout2.getChildAt(i);
                view.postInvalidate();
            }
        }
    }
    //根据当前工具
    public void updateToolsStatus() {
        // Maps MainData.tooltype to its button: -1 cursor, -2 select, 9 pen, 200 ygpen, 2 line,
        // 500 dline, 30 erase, 300 delete. A value with no case marks no button. After marking,
        // all nine tool buttons are refreshed, and so are the color and width buttons.
        switch (MainData.tooltype) {
            case -1:
                SetNextStatus(1,toolCusor);
                    break;
            case -2:
                SetNextStatus(1,toolSelect );
                break;
                case 9:
                    SetNextStatus(1,toolPen);
                    break;
                case 200:
                    SetNextStatus(1,toolYgPen);
                    break;
                case 2:

                    SetNextStatus(1,toolLine);
                    break;
                case 500:
                    SetNextStatus(1,toolDLine);
                    break;
                case 30:
                    SetNextStatus(1,toolErase);
                    break;
                case 300:
                    SetNextStatus(1,toolDelete);
                    break;
                // 图形工具
                case 5:
                case 6:
                case 7:

                case 505:
                case 506:
                case 507:

                case 1003:
                case 1004:
                case 1001:
                case 1002:
                    SetNextStatus(1,toolShape);
                    break;
            }
        UpateMyButton(toolCusor,toolSelect,toolPen,toolYgPen,toolLine,toolDLine,toolErase,toolShape,toolDelete);
        updateColorAndLineTools();




    }

    /**
     * In segment mode (JKBIsSwtMode) the top area shows the back bar, title and info, and hides
     * the normal buttons, settings and both palettes. Outside it the reverse applies. The logo
     * appears only when loadtype is 0 and exittype is not 0, which is the complement of the
     * condition onCreate uses to swap new/save for save-quit/exit.
     */
    public void updateModeBtns() {
        if(JKBIsSwtMode()){
            SetVisibleStatus(View.VISIBLE,topBackLayout, topTittle,topInfo);
            SetVisibleStatus(View.GONE,  topLogo, topBtnsLayout, btnSetting, topColorBtnsLayout, topColorBtnsLayout2);
        } else {
            SetVisibleStatus(View.VISIBLE,  topBtnsLayout, btnSetting);
            SetVisibleStatus(View.GONE, topBackLayout, topTittle,topInfo, topColorBtnsLayout, topColorBtnsLayout2);
            if(MainData.loadtype == 0&&MainData.exittype!=0){
                SetVisibleStatus(View.VISIBLE, topLogo);
            } else {
                SetVisibleStatus(View.GONE, topLogo);
            }
        }

            // INVISIBLE keeps the layout space of both admin panels. The page view's click
            // listener toggles layoutDocAdmin back to VISIBLE.
            SetVisibleStatus(View.INVISIBLE, layoutDocAdmin,layoutSwtAdmin);
    }

    /**
     * Leaves segment mode through switchRecMode(0), so the same stopped-state rule applies. The
     * View parameter gives it the shape of a click handler.
     */
    public void back(View view) {
        switchRecMode(0);
    }

    /**
     * Recomputes the transport buttons from the recorder state. Later steps override earlier ones
     * for the same view, so order matters. Example: paused while recording in segment mode first
     * hides btnRec at the segment-mode step, then the pause step hides btnPlay and shows btnRec
     * again, so recording resumes from that button.
     */
    protected void updateSoundBtnStatus() {
        // Stop is shown while playing or recording. Pause is shown only while not already paused.
        if(JKBIsPlaying() ||JKBIsRecoding()) {
            SetVisibleStatus(View.VISIBLE, btnStop);
            SetVisibleStatus(JKBIsPause()?View.GONE:View.VISIBLE, btnPause);
        } else {
            SetVisibleStatus(View.GONE, btnStop,btnPause);

        }


        // Segment mode offers re-record in place of record, and each one appears only while
        // JKBIsStop is true.
        if(JKBIsSwtMode()){
            SetVisibleStatus(View.GONE,  btnRec);
            SetVisibleStatus( JKBIsStop()?View.VISIBLE:View.GONE,btnRerec);
        } else {
            SetVisibleStatus( JKBIsStop()?View.VISIBLE:View.GONE,  btnRec );
            SetVisibleStatus(View.GONE,   btnRerec);
        }

        // Play is shown when stopped and when a playback (not a recording) is paused. In every
        // other active state it is hidden.
        if(JKBIsStop()){
            SetVisibleStatus(View.VISIBLE, btnPlay);
        } else if(JKBIsPause()){
            if(JKBIsRecoding()){
                SetVisibleStatus(View.GONE, btnPlay);
                SetVisibleStatus(View.VISIBLE, btnRec);
            } else {
               SetVisibleStatus(View.VISIBLE, btnPlay);
            }
        } else {
            SetVisibleStatus(View.GONE, btnPlay);
        }
        SetVisibleStatus( JKBIsPlaying()?View.VISIBLE:View.GONE,layoutPlayPos);

        // Called last so the palette/top-row swap always follows the recording state just
        // computed.
        updateTopBtns();
    }
    /**
     * Outside segment mode, recording shows the two color palettes in place of the top button row,
     * and anything else restores the row. In segment mode this method changes nothing, since
     * updateModeBtns already hid all three.
     */
    public void updateTopBtns(){
        if(!JKBIsSwtMode()) {
            if(JKBIsRecoding()) {
                SetVisibleStatus(View.VISIBLE, topColorBtnsLayout, topColorBtnsLayout2);
                SetVisibleStatus(View.GONE,  topBtnsLayout);
            } else {
                SetVisibleStatus(View.GONE, topColorBtnsLayout, topColorBtnsLayout2);

                SetVisibleStatus(View.VISIBLE,   topBtnsLayout);
            }

        }
    }
/**
 * Deletes the temp file if present. A missing file is not an error, and the result of delete is
 * not checked.
 */
private void delTmpTask(Context context){

    File file = new File(context.getFilesDir(), getTmpFileName());
    if(file.exists()) {
        file.delete();
    }

}
    /**
     * The flag is set before finish so that the coming onPause does not write the temp file again.
     * When MainFun.exittype is 1, System.exit then ends the whole process right after finish is
     * requested.
     */
    public void doExit() {
        isexiting = true;
        delTmpTask(this);
        finish();
        if(MainFun.exittype==1)
        System.exit(0);
    }
    /**
     * Asks before quitting. On confirm, doExit is posted to a Handler on the calling thread, so it
     * runs after the click callback and the dismiss have returned, not inside them.
     */
    protected void doConfirmQuit() {
        new  CustomDialog.Builder(this)
                .setTitle("退出录制")
                .setMessage( "您确认放弃当前录制内容并退出！")
                .setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                doExit();
                            }
                        });
                    }
                }).setNegativeButton(" 取 消 ", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        }).create(null).show();
    }
 /**
  * Time of the last back press that showed the press-again toast. Starting at 0 means the first
  * press always shows it.
  */
 private long exitTime=0;
    /**
     * Consumes every back-key down. With MainFun.exittype 1 a second press within 2000 ms is
     * needed: a press at t=5000 shows the toast and stores 5000, and a press at 6500 (1500 ms
     * later) posts TYPE_EXIT, which onEventMainThread turns into doExit. A press at 7200 instead
     * would only show the toast again. Other exit types show the confirmation dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
            if(MainFun.exittype==1){
                if((System.currentTimeMillis()-exitTime) > 2000){
                    Toast.makeText(getApplicationContext(), "再按一次退出录制", Toast.LENGTH_SHORT)
                            .show();

                    exitTime = System.currentTimeMillis();
                } else {
                    EventBus.getDefault().post(new CommonMsg(
                            CommonMsg.TYPE_EXIT,
                            0, "退出录制", null,this));
                }

            } else {
                doConfirmQuit();
            }


            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

   /**
    * Changes mode only while JKBIsStop is true. Mode 1 enters segment mode and any other value
    * leaves it; both button groups are then recomputed. Otherwise a toast is shown and nothing
    * changes.
    */
   protected void switchRecMode(int mode){
       if(JKBIsStop()){

           if(mode==1){
               JKBEnterSwtMode();
           }else{
               JKBExitSWTMode();
           }
           updateModeBtns();
           updateSoundBtnStatus();

       } else {

           Toast.makeText(getApplicationContext(), "需要先停止当前录制或者播放！", Toast.LENGTH_SHORT).show();
       }

   }
    /**
     * Sets the drawing color and remembers it as the default of the active tool, which onClick
     * restores on reselection. Example: with the pen (9) active, picking red stores red in
     * CURVE_DEF_COLOR. Switching to the line loads LINE_DEF_COLOR, and choosing the pen again
     * brings red back. Other tools change only g_color.
     */
    protected void doSetColor(int color) {
        MainData.g_color=color;

        if(MainData.tooltype==9){
            MainData.CURVE_DEF_COLOR=MainData.g_color;
        } else if(MainData.tooltype==200){
            MainData.YGPEN_DEF_COLOR=MainData.g_color;
        }else if(MainData.tooltype==2){
            MainData.LINE_DEF_COLOR=MainData.g_color;
        } else if(MainData.tooltype==500){
            MainData.DLINE_DEF_COLOR=MainData.g_color;
        }
        updateColorAndLineTools();
    }

    /**
     * Java-serializes obj. If writing fails, for example on a non-serializable field, it prints
     * the error and returns null, which writeTmpFile records as a zero length.
     */
    public  byte[] toByteArray (Object obj) {
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            bytes = bos.toByteArray ();
            oos.close();
            bos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bytes;
    }

    /**
     * Reverses toByteArray. It returns null on a stream error or an unknown class, and readTmpFile
     * then stores that null as the file item.
     */
    public  Object toObject (byte[] bytes) {
        Object obj = null;
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream (bytes);
            ObjectInputStream ois = new ObjectInputStream (bis);
            obj = ois.readObject();
            ois.close();
            bis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }
        return obj;
    }
    /**
     * Writes value with BaseData's int encoding. readTmpFile reads these values back with
     * BaseData.readIntValue, so both sides must keep using the same pair of helpers.
     */
    public static void writeIntValue( FileOutputStream fos,int value) throws IOException {
        fos.write(BaseData.int2ByteArray(value));
    }

    /**
     * Restores the layout written by writeTmpFile: header, length-prefixed serialized file item,
     * length-prefixed file name, an int type, then the document bytes passed to MainFun.load. It
     * returns true only when the header matches and the type is 0. A missing file or any exception
     * (bad cast, short data, load failure) is swallowed and gives false. Fields set before a
     * failing step keep their new values.
     */
    protected boolean readTmpFile(){
        try (FileInputStream is = openFileInput(getTmpFileName())) {
            byte[] TMP_FILE_VERSION = getTmpFileVer();
            byte[] fileversion = new byte[TMP_FILE_VERSION.length];
            is.read(fileversion);
            // A header that does not match means the file came from another layout or header, and
            // the method returns false without touching any state.
            if (Arrays.equals(TMP_FILE_VERSION, fileversion)) {

                    // The rest of the file is read at once, sized by available(), and parsed from
                    // an in-memory stream instead of the file.
                    byte[] bytes = new byte[is.available()];
                    is.read(bytes);
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                    int itemLen = BaseData.readIntValue(bais);
                    // A length of 0 means writeTmpFile had no item, and MainFun.fileitem is then
                    // left as it was.
                    if (itemLen > 0) {
                        byte[] buf = new byte[itemLen];
                        bais.read(buf);
                        ItemInfo item = (ItemInfo) toObject(buf);
                        MainFun.fileitem=item;
                    }
                    itemLen = BaseData.readIntValue(bais);
                    if (itemLen > 0) {
                        byte[] buf = new byte[itemLen];
                        bais.read(buf);
                        // Decodes with the default charset, which matches the plain getBytes()
                        // call in writeTmpFile.
                        String filename = new String(buf);
                        MainFun.filename=filename;
                    }

                    int type = BaseData.readIntValue(bais);

                    // writeTmpFile always writes type 0, so any other value falls through to
                    // return false.
                    if (type==0) {
                        byte[] buf = new byte[bais.available()];
                        bais.read(buf);
                        ByteArrayInputStream bas = new ByteArrayInputStream(buf);
                        MainFun.load(bas);
                     return true;
                    }

            }
        } catch (Exception e) {
         
        }

        return false;
    }
    /**
     * Writes, in the order readTmpFile expects: the header from getTmpFileVer, the item length and
     * bytes, the file-name length and bytes, type 0, and the document from
     * getVersionWriteBytes(2). The item length is 0 when MainFun.fileitem is null or fails to
     * serialize. The name length is 0 when the name is null or empty. MODE_PRIVATE replaces any
     * earlier file. Exceptions are printed and not rethrown.
     */
    protected void writeTmpFile()  {
        try (FileOutputStream fos = openFileOutput(getTmpFileName(),
                    Context.MODE_PRIVATE)) {
            byte[] TMP_FILE_VERSION = getTmpFileVer();

            byte[] data=null;

            fos.write(TMP_FILE_VERSION);

                byte[] bytes=null;
            if(MainFun.fileitem!=null){
               bytes= toByteArray(MainFun.fileitem);
            }
                if (bytes != null) {
                    writeIntValue(fos, bytes.length);
                    fos.write(bytes);
                } else {
                    writeIntValue(fos, 0);
                }
                if (MainFun.filename != null && MainFun.filename.length() > 0) {
                    // The length counts encoded bytes, not characters, so names with multi-byte
                    // characters round-trip through readTmpFile.
                    byte[] fname = MainFun.filename.getBytes();
                    writeIntValue(fos, fname.length);
                    fos.write(fname);
                } else {
                    writeIntValue(fos, 0);
                }
                writeIntValue(fos, 0);
                // MainFun.ecwbean must be non-null here. Otherwise the exception is caught after
                // the earlier fields were written, and readTmpFile cannot load the result.
                data = MainFun.ecwbean.data.getVersionWriteBytes(2);
            fos.write(data);
            fos.flush();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }



    /**
     * Returns true when the manufacturer, lower-cased, equals one fixed value and the model,
     * lower-cased, either equals a fixed name or contains a fixed substring. Null build values
     * give false. onCreate uses it to hide the camera button.
     */
    protected boolean isHuaWeiIdeaHub() {
        String manufacturer = dev_manufacturer;
        if (manufacturer != null) {
            if (manufacturer.toLowerCase().equals("huawei")) {
                String model = dev_model;
                if (model != null) {
                    if (model.toLowerCase().equals("collaboration device") || model.toLowerCase().indexOf("ideahub") >= 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
/**
 * Both values are read from Build when the instance is constructed.
 */
private String dev_manufacturer=Build.MANUFACTURER;
private String dev_model=Build.MODEL;
    /**
     * Caps the larger side of the drawing area at 2048 and keeps the aspect ratio. Example:
     * 4096×2160 gives maxwid 4096, width 4096*2048/4096 = 2048 and height 2160*2048/4096 = 1080.
     * Sizes up to 2048 are kept as they are. It also loads the pen-device setting.
     */
    public void loadPrefrence(int g_doc_width,int g_doc_height) {
        int maxwid = Math.max(g_doc_height, g_doc_width);
         if(maxwid>2048){
            MainData.g_doc_width= g_doc_width*2048/maxwid;
            MainData.g_doc_height=g_doc_height*2048/maxwid;
        } else {
            MainData.g_doc_width= g_doc_width;
            MainData.g_doc_height=g_doc_height;
        }
        // Read as a string preference that defaults to "0", so pen-device use stays off unless 1
        // was saved through the checkbox.
        MainData.use_pen_device_status=Integer.parseInt(MainData. loadPrefrence(this, "use_pen_device", "0"));

    }
/**
 * Called from onCreate and onConfigurationChanged. This class leaves it empty so subclasses can
 * place orientation-dependent buttons.
 */
public void updateOrientationBtns(){

}
    /**
     * Locks orientation to the document's shape: width greater than height gives landscape, and
     * anything else, including a square, gives portrait. It requests a change only when the
     * current request differs. It reads MainFun.ecwbean.data, so a bean must exist before this
     * runs.
     */
    public void adjustScreenDirect() {
        if(MainFun.ecwbean.data.width> MainFun.ecwbean.data.height) {
            if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }



    /**
     * Order matters here. adjustScreenDirect runs before setContentView and reads the existing
     * MainFun.ecwbean. EventBus registration happens before any setup step posts messages. Views
     * are then bound, listeners attached, and the closing update calls set every button from the
     * current state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

        isexiting = false;
        autotmpsave=true;
        adjustScreenDirect();
        EventBus.getDefault().register(this);
        setContentView(getLayoutResID());
        mainview=(MainView)findViewById( R.id.maindrawbox);

        // 布局完成后按绘图区尺寸初始化文档
        mainview.post(new Runnable() {
            @Override
            public void run() {
                // Runs once the view has been laid out. If either size is 0 the block does nothing
                // and the previous bean stays. Otherwise loadPrefrence fixes the document size, a
                // new EcwBean replaces the current document, and the draw cache is rebuilt.
                synchronized(MainBaseActivity.class){
                    int wid=mainview.getWidth();
                    int hei=mainview.getHeight();
                    if(wid>0&&hei>0){
                        loadPrefrence(wid,hei);
                        MainFun.ecwbean=new EcwBean();
                        mainview.updateDrawCache();
                    }
                }


            }
        });
        timetipsview=(TimeTipsView) findViewById( R.id.timetipsview);

        pageView=(PageView) findViewById( R.id.st_pages);

        btnPlay = (ImageButton) findAndSetOnclickListenner( R.id.btn_play);
        btnRec = (ImageButton) findAndSetOnclickListenner( R.id.btn_rec);
        btnRerec = (ImageButton) findAndSetOnclickListenner( R.id.btn_rerec);

        btnStop = (ImageButton) findAndSetOnclickListenner( R.id.btn_stop);
        btnPause = (ImageButton) findAndSetOnclickListenner( R.id.btn_pause);
        btnSave = (TextView) findAndSetOnclickListenner( R.id.btn_save);
        btnNew = (LinearLayout) findViewById( R.id.btn_new);
        btnreset = (TextView) findViewById( R.id.btn_reset);

        btnSwtAdmin = (TextView) findAndSetOnclickListenner( R.id.btn_swt);
        btnSaveQuit = (View) findAndSetOnclickListenner( R.id.btn_savequit);
        btnExit = (TextView) findAndSetOnclickListenner( R.id.btn_exit);
        btnMp4Exp = (TextView) findAndSetOnclickListenner( R.id.btn_expmp4);
        btnStPre = (View) findAndSetOnclickListenner( R.id.btn_st_pre);
        btnStNext = (View) findAndSetOnclickListenner( R.id.btn_st_next);


        // Uses the inverse of the logo condition in updateModeBtns. When loadtype is not 0 or
        // exittype is 0, save-and-quit and exit take the place of new and save.
        if(MainData.loadtype!=0||MainData.exittype==0){
            SetVisibleStatus(View.VISIBLE,  btnSaveQuit,btnExit);
            SetVisibleStatus(View.GONE,  btnNew, btnSave);
        }



        topBackLayout=(LinearLayout) findViewById( R.id.top_back);
        topBtnsLayout=(LinearLayout) findViewById( R.id.top_btns);
        topColorBtnsLayout=(LinearLayout) findViewById( R.id.top_color_btns);
        topColorBtnsLayout2=(LinearLayout) findViewById( R.id.left_color_btns);

        leftXLayout=(LinearLayout) findViewById( R.id.left_x_layer);
        topXLayout=(LinearLayout) findViewById( R.id.top_x_layer);
        topTittle=(TextView) findViewById( R.id.top_title);
        topInfo=(TextView) findViewById( R.id.top_info);
        topItemsLayer=(LinearLayout) findViewById( R.id.top_items_layer);

        v_tishi=findViewById( R.id.tishi);
        v_tishi2=findViewById( R.id.tishi2);
        docbox=(LinearLayout) findViewById( R.id.docbox);
        swtbox=(LinearLayout) findViewById( R.id.swtbox);

        layoutDocAdmin=(RelativeLayout) findViewById( R.id.docadmin);
        layoutSwtAdmin=(RelativeLayout) findViewById( R.id.swtadmin);
        toolCusor=(MyButton)findAndSetOnclickListenner( R.id.tool_cusor);
        toolSelect =(MyButton)findAndSetOnclickListenner( R.id.tool_select);
        toolPen=(MyButton)findAndSetOnclickListenner( R.id.tool_pen);
        toolYgPen =(MyButton)findAndSetOnclickListenner( R.id.tool_ygpen);
        toolLine=(MyButton)findAndSetOnclickListenner( R.id.tool_line);
        toolDLine=(MyButton)findAndSetOnclickListenner( R.id.tool_dline);
        toolErase=(MyButton)findAndSetOnclickListenner( R.id.tool_erase);
        toolDelete =(MyButton)findAndSetOnclickListenner( R.id.tool_delete);
        toolShape =(MyButton)findViewById( R.id.tool_shape);
        toolImage=(ImageButton)findAndSetOnclickListenner( R.id.tool_image);

        toolPhoto=(ImageButton)findAndSetOnclickListenner( R.id.tool_photo);
        // Hides the camera button on devices matched by the manufacturer/model check.
        if(isHuaWeiIdeaHub()) {
            toolPhoto.setVisibility(View.GONE);
        }
        toolcolor=findViewById( R.id.tool_color);
        toolcolor2=findViewById( R.id.tool_color2);

        toolLinewid=(ImageButton)findViewById( R.id.tool_linewid);
        toolLinewid2=(ImageButton)findViewById( R.id.tool_linewid2);

        btnDocDel=(Button)findAndSetOnclickListenner( R.id.docdel);
        btnDocAddNew=(Button)findAndSetOnclickListenner( R.id.docaddnew);
        btnSwtNew=(Button)findAndSetOnclickListenner( R.id.swtaddnew);
        btnSwtDel=(Button)findAndSetOnclickListenner( R.id.swtdel);
        layoutProcessInfo=(RelativeLayout)findViewById(R.id.layout_process_info);
        textProcessInfo=(TextView) findViewById( R.id.text_process_info);
        layoutPlayPos=(RelativeLayout)findViewById(R.id.playposcontent);
        barPlayPos=(MySeekBar)findViewById(R.id.playpos);

        // Gives the drawing view the time tips view and position bar, so playback can move them.
        mainview.setTimetips(timetipsview,barPlayPos);

        btnSetting=(ImageButton)findViewById( R.id.btn_setting);


        setClickListen(btnSetting,new SettingLisener());

        setClickListen(toolShape,new ShapToolLisener());

        setClickListen(toolLinewid,new LineWidListener());
        setClickListen(toolLinewid2,new LineWidListener());
        setClickListen(v_tishi,new TishiListener());
        setClickListen(v_tishi2,new TishiListener());
        // Clicking the page view toggles the page admin panel between VISIBLE and INVISIBLE,
        // matching the INVISIBLE state set by updateModeBtns.
        if(pageView!=null)
            setClickListen(pageView,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(layoutDocAdmin!=null)
                        if(layoutDocAdmin.getVisibility()==View.VISIBLE)
                            layoutDocAdmin. setVisibility(View.INVISIBLE);
                        else  layoutDocAdmin. setVisibility(View.VISIBLE);
                }
            });

        // Every palette child that is a MyColorCircleButton, or a subclass of it, applies its own
        // color through doSetColor. Other children get no listener.
        if(topColorBtnsLayout!=null){
            for(int i=0;i<topColorBtnsLayout.getChildCount();i++){
                View view=topColorBtnsLayout.getChildAt(i);
                if(MyColorCircleButton.class.isAssignableFrom(view.getClass())) {
                    final MyColorCircleButton col=(MyColorCircleButton)view;
                    col.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doSetColor(col.getColor());
                        }
                    });
                }
            }
        }
        if(topColorBtnsLayout2!=null){
            for(int i=0;i<topColorBtnsLayout2.getChildCount();i++){
                View view=topColorBtnsLayout2.getChildAt(i);
                if(MyColorCircleButton.class.isAssignableFrom(view.getClass())) {
                    final MyColorCircleButton col=(MyColorCircleButton)view;
                    col.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doSetColor(col.getColor());
                        }
                    });
                }
            }
        }

        // Both color buttons open the ColorSelectOnClick chooser, and the picked color goes
        // through doSetColor so the per-tool default is updated too.
        if(toolcolor!=null)
            toolcolor.setOnClickListener(new ColorSelectOnClick(this,new ColorSelectOnClick.CallBack() {
                @Override
                public void call(int color) {
                    doSetColor(color);
                }
            }));
        if(toolcolor2!=null)
            toolcolor2.setOnClickListener(new ColorSelectOnClick(this,new ColorSelectOnClick.CallBack() {
                @Override
                public void call(int color) {
                    doSetColor(color);
                }
            }));


        // Opens SaveActivity only while stopped. Its result returns as request 300 and is handled
        // in onActivityResult when the result is RESULT_OK.
        setClickListen(btnSaveQuit,new View.OnClickListener() {
            @Override
            public void onClick(View v)  {
                if (MainAPI.JKBIsStop()) {

                    Intent intent = new Intent(MainBaseActivity.this, SaveActivity.class);
                    startActivityForResult(intent, 300);
                } else {

                    Toast.makeText(getApplicationContext(), "需要先停止当前录制课件！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        setClickListen( btnMp4Exp,new View.OnClickListener() {
            @Override
            public void onClick(View v)  {

                // Progress arrives in hundredths of a percent. 10000 or more means done, 0 to 9999
                // is shown as a percentage (4567 becomes 45.67%), and a negative value means
                // failure. pre drops repeated values, so the overlay and log change only on a new
                // value. The toasts are wrapped in runOnUiThread so they work whichever thread
                // calls back.
                ProcessCallBack back=new ProcessCallBack() {
                    int pre=-1;
                    @Override
                    public void runpecent(int v) {
                        if(pre!=v) {
                            pre=v;
                            if(v>=10000) {
                                hideProcessInfo();
                                //成功完成
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "生成MP4成功，请在手机视频库中查看！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if(v>=0){
                                // 4567 * 1.0 / 100.0 = 45.67. The value is shown unrounded, so
                                // other fractions appear as printed by string concatenation of a
                                // double.
                                double doble=v*1.0d/100.0d;
                                showProcessInfo("正在转码，已完成："+doble+"%");
                            } else {
                                hideProcessInfo();
                                //失败
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "生成MP4失败！", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            System.out.println("process:"+v);
                        }

                    }
                };

                // Conversion starts only while stopped. Otherwise a toast is shown and the
                // callback built above is never used.
                if (MainAPI.JKBIsStop()) {

                    EcxToMP4.doConvertToMP4(MainBaseActivity.this,back);
                } else {

                    Toast.makeText(getApplicationContext(), "需要先停止当前录制课件！", Toast.LENGTH_SHORT).show();
                }
            }
        });


      // Previous and next go through trigerDocClick, so the page button's own listener applies its
      // rules. On the first or last page the position is -1 and nothing happens.
      setClickListen( btnStPre,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
trigerDocClick(getPreDocPos());

            }
        });
        setClickListen( btnStNext,  new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                trigerDocClick(getNextDocPos());

            }
        });
        setClickListen( btnExit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doConfirmQuit();
            }
        });
        // Works only while stopped. A confirmation is shown only when the bean reports unsaved
        // changes. New calls JKBResetCurFile(true) and reset below calls it with false; both then
        // refresh the drawing view.
        setClickListen( btnNew,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JKBIsStop()) {
                    if (JKBGetEcwBean().isChanged()) {
                        new  CustomDialog.Builder(MainBaseActivity.this)
                                .setTitle("新建课件")
                                .setMessage("您当前的课件还没有保存，新建课件将清空当前课件数据！")
                                .setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        JKBResetCurFile(true);
                                        mainview.doCheckUpdate();
                                    }
                                }).setNegativeButton(" 取 消 ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        }).create(null) .show();
                    } else {
                        JKBResetCurFile(true);
                        mainview.doCheckUpdate();
                    }
                } else {

                    Toast.makeText(getApplicationContext(), "需要先停止当前录制课件！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Reset always asks for confirmation when stopped, whatever the changed state, and then
        // calls JKBResetCurFile(false).
        setClickListen( btnreset,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (JKBIsStop()) {
                    new CustomDialog.Builder(MainBaseActivity.this)
                            .setTitle("重置课件")
                            .setMessage("重置将删除当前所有录制内容！")
                            .setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    JKBResetCurFile(false);
                                    mainview.doCheckUpdate();
                                }
                            }).setNegativeButton(" 取 消 ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();

                        }
                    }).create(null).show();
                } else {
                    Toast.makeText(getApplicationContext(), "需要先停止当前录制课件！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        textUsePenDeviceInfo=(TextView) findViewById( R.id.use_pen_device_info);
        usePenDevice=(CheckBox) findViewById( R.id.use_pen_device);
        // Starts checked only when the loaded preference is 1. Each change stores 1 or 0 and saves
        // all preferences through MainData.savePrefrence.
        if(usePenDevice!=null) {
            if(MainData.use_pen_device_status==1)  usePenDevice.setChecked(true);
            usePenDevice. setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if(isChecked){
                        MainData. use_pen_device_status=1;
                    }else{
                        MainData. use_pen_device_status=0;
                    }
                    MainData.savePrefrence(MainBaseActivity.this);
                }

            });
        }


        // Brings every button group in line with the current state. The order follows
        // updateToolsStatus, which in turn refreshes the colors.
        updateModeBtns();
        updateSoundBtnStatus();
        updateToolsStatus();
        updateOrientationBtns();
        // Starts the update check with the config name from AppSettings each time the activity is
        // created.
        UpdateChecker.doUpdateApp(this, AppSettings.getAppUpdateJosnName(this));
    }

    /**
     * Dispatches by identity for the views registered through findAndSetOnclickListenner. Tool
     * buttons set MainData.tooltype. The pen, ygpen, line and dline also load their remembered
     * color, while cursor, select, erase and delete keep the current g_color.
     */
    @Override
    public void onClick(View v) {
        if (v == btnPlay) {
            JKBDoPlay();
        } else if (v == btnRec) {
           // Recording and re-recording both need microphone permission, checked by
           // ifHaveMPhoneRight. Without it only a toast is shown.
           if(  ifHaveMPhoneRight()){
               JKBDoRec();
           } else {
               Toast.makeText(getApplicationContext(), "您需要为当前应用授予麦克风使用权限！", Toast.LENGTH_SHORT).show();
           }

        } else if (v == btnRerec) {
            if(  ifHaveMPhoneRight()){
                JKBDoReRec();
                mainview.doCheckUpdate();
            } else {
                Toast.makeText(getApplicationContext(), "您需要为当前应用授予麦克风使用权限！", Toast.LENGTH_SHORT).show();
            }
        } else if (v == btnStop) {
            JKBDoStop();
        } else if (v == btnPause) {
            JKBDoPause();
        } else if (v == btnSwtAdmin) {
            switchRecMode(1);

        } else if (v == toolCusor) {
            MainData.tooltype = -1;
            updateToolsStatus();
        }else if (v == toolSelect ) {
            MainData.tooltype = -2;
            updateToolsStatus();
        } else if (v == toolPen) {
            MainData.tooltype = 9;
            MainData.g_color=MainData.CURVE_DEF_COLOR;
            updateToolsStatus();
        } else if (v == toolYgPen) {
            MainData.tooltype = 200;
            MainData.g_color=MainData.YGPEN_DEF_COLOR;
            updateToolsStatus();
        } else if (v == toolLine) {
            MainData.tooltype = 2;
            MainData.g_color=MainData.LINE_DEF_COLOR;
            updateToolsStatus();
        } else if (v == toolDLine) {
            MainData.tooltype = 500;
            MainData.g_color=MainData.DLINE_DEF_COLOR;
            updateToolsStatus();
        }
        else if (v == toolErase) {
            MainData.tooltype = 30;
            updateToolsStatus();
        } else if (v == toolDelete ) {
            MainData.tooltype = 300;
            updateToolsStatus();
        } else if (v == toolImage) {
            doOpenImpImgDlg(false);
        }else if (v == toolPhoto) {
            isBkPhoto=false;
            Intent intent = new Intent(this, CameraActivity.class);
            startActivityForResult(intent,102);

        }
        else if (v == btnDocAddNew) {
            // While recording, a blank page is inserted into the recording. When stopped, a new
            // page goes right after the current one: current index 2 inserts at 3. In any other
            // state the click does nothing.
            if (JKBIsRecoding()) {
                JKBInsertBlankPageRec();
                mainview.doCheckUpdate();
            } else if (JKBIsStop()) {
                JKBInsertNewPage(JKBGetCurDocIdx() + 1, null);
                mainview.doCheckUpdate();
            }
        } else {
            // The remaining buttons act only while stopped. Page deletion asks first and runs in a
            // posted runnable after the dialog closes. Segment deletion happens at once, a new
            // segment opens the position sheet, and save opens SaveActivity as request 300.
            if (JKBIsStop()) {
                if (v == btnDocDel) {
                    new CustomDialog.Builder(this)
                            .setTitle("删除教案页")
                            .setMessage("删除当前教案将会同步删除相关联的录制内容！")
                            .setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    final Handler handler = new Handler();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            JKBDelCurPage();
                                            mainview.doCheckUpdate();
                                        }
                                    });
                                }
                            }).setNegativeButton(" 取 消 ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create(null).show();
                } else if (v == btnSwtDel) {
                    JKBDelCurSwt();
                    mainview.doCheckUpdate();
                }  else if (v == btnSwtNew) {
                    doOpenSelectPositonDlg();
                } else if (v == btnSave){
                    Intent intent = new Intent(this, SaveActivity.class);
                    startActivityForResult(intent, 300);
                }
            } else {
                // When JKBIsStop is false and neither recording nor playing is reported, no toast
                // is shown.
                if (JKBIsRecoding()) {
                    Toast.makeText(getApplicationContext(), "需要先停止录制课件！", Toast.LENGTH_SHORT).show();
                } else if (JKBIsPlaying()) {
                    Toast.makeText(getApplicationContext(), "需要先停止播放课件！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Set by onPause when it paused an active playback or recording, and cleared once onResume
     * resumes it, so a resume happens at most once per pause.
     */
    private boolean needResume = false;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        if (needResume) {
            JKBDoResume();
            needResume = false;
        }
    }

    /**
     * Pauses active playback or recording and remembers this for onResume. The temp file is then
     * written on every pause unless doExit set isexiting, autotmpsave is off, or JKBIsConverting
     * reports a conversion in progress.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (JKBIsPlaying() || JKBIsRecoding()) {
            needResume = true;
            JKBDoPause();
        }
        if (!isexiting) {
            if(autotmpsave&&!JKBIsConverting()){
                writeTmpFile();
            }
        }
    }
    @Override
    protected void onStop() {
        super.onStop();

    }


    /**
     * Posts a message instead of touching views, so it can be called from worker threads such as
     * the MP4 callback and the import thread. The CommonMsg handler shows the text on the main
     * thread.
     */
    public void  showProcessInfo(final String msg){
        EventBus.getDefault().post(new CommonMsg(
                CommonMsg.TYPE_INFO,
                CommonMsg.TYPE_INFO_SHOW,
                msg,null,this));
    }
    /**
     * Posts a hide request that the CommonMsg handler applies on the main thread.
     */
    public void  hideProcessInfo(){
        EventBus.getDefault().post(new CommonMsg(
                CommonMsg.TYPE_INFO,
                CommonMsg.TYPE_INFO_HIDE,
                null,null,this));
    }

    /**
     * Reconciles docbox with the page list. Surplus buttons are removed from the end, existing
     * ones are reused in order, and new ones are appended with their listener attached once. Each
     * button is docbox width minus 8 wide, with the document aspect ratio: a 208 px box and a
     * 1024×768 document give 200×150. The current page gets status 1 and the others 0.
     */
    protected void updateDocBtns() {

            if(pageView!=null){
                pageView. doUpdate();
            }

        int boxcount = docbox.getChildCount();
        List<EcwDoc> pages = JKBGetEcwDocs();
        int datapagesize = pages.size();
        if (boxcount > datapagesize) {
            // Removes from the end down to the page count. Example: 5 buttons and 3 pages remove
            // index 4, then index 3.
            for (int i = boxcount; i > datapagesize; i--) {
                docbox.removeViewAt(i - 1);
            }
        }
        for (int i = 0; i < datapagesize; i++) {
            final ButtonDoc btndoc;
            if (i < boxcount) {
                btndoc = (ButtonDoc) docbox.getChildAt(i);
            } else {
                btndoc = new ButtonDoc(this);
                docbox.addView(btndoc);

                btndoc.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Page clicks are ignored while paused or playing. Picking a page other
                        // than the current one makes it the edit page, and while recording it also
                        // starts a new recorded segment. Clicking the current page does nothing.
                        if (JKBIsPause() || JKBIsPlaying()) return;
                        EcwDoc doc = btndoc.getDoc();
                        if (JKBGetCurDoc() != doc) {
                            JKBSetEditDoc(doc);
                            if (JKBIsRecoding() ) {
                                JKBNewRecordSwt();
                                mainview.doCheckUpdate();
                            } else   if(JKBIsStop()){
                                mainview.doCheckUpdate();
                            }
                        }
                    }
                });

            }
            EcwBean ecwbean = JKBGetEcwBean();
            LinearLayout.LayoutParams item = (LinearLayout.LayoutParams) btndoc.getLayoutParams();
            item.width = docbox.getWidth() - 8;
            item.height = (item.width * ecwbean.data.height / ecwbean.data.width);
            item.setMargins(0, 0, 0, 5);
            btndoc.setLayoutParams(item);

            EcwDoc doc = pages.get(i);
            btndoc.setDoc(doc);
            btndoc.setIdx(i + 1);
            if (JKBGetCurDoc() == doc) {
                btndoc.setStatus(1);
            } else {
                btndoc.setStatus(0);
            }
        }
    }

    /**
     * Uses the same reconcile-and-size scheme as updateDocBtns, applied to segments. A segment
     * button changes the current segment only while stopped.
     */
    protected void updateSwtBtns() {

        int boxcount = swtbox.getChildCount();
        List<EcwSwt> pages = JKBGetEcwSwts();
        int datapagesize = pages.size();
        if (boxcount > datapagesize) {
            for (int i = boxcount; i > datapagesize; i--) {
                swtbox.removeViewAt(i - 1);
            }
        }
        for (int i = 0; i < datapagesize; i++) {
            final ButtonSwt btnswt;
            if (i < boxcount) {
                btnswt = (ButtonSwt) swtbox.getChildAt(i);
            } else {
                btnswt = new ButtonSwt(this);
                swtbox.addView(btnswt);

                btnswt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (JKBIsStop()) {
                            EcwSwt swt = btnswt.getSwt();
                            JKBSetCurSwt(swt);
                            mainview.doCheckUpdate();
                        }
                    }
                });

            }
            EcwBean ecwbean = JKBGetEcwBean();
            LinearLayout.LayoutParams item = (LinearLayout.LayoutParams) btnswt.getLayoutParams();
            item.width = swtbox.getWidth() - 8;
            item.height = (item.width * ecwbean.data.height / ecwbean.data.width);
            item.setMargins(0, 0, 0, 5);
            btnswt.setLayoutParams(item);

            EcwSwt swt = pages.get(i);
            btnswt.setSwt(swt);
            btnswt.setIdx(i + 1);
            if (JKBGetCurSwt() == swt) {
                btnswt.setStatus(1);
            } else {
                btnswt.setStatus(0);
            }
        }


    }

    /**
     * Opens the system content picker for any image type, and the result returns as request 101.
     * isSetting is cleared, so a later request 100 result goes to the document rather than the
     * settings dialog.
     */
    protected void doOpenImpImgDlg(final boolean bkphoto) {

        isBkPhoto = bkphoto;
        isSetting = false;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(intent, 101);
    }
    /**
     * Offers four ways to add a segment next to the current index: after or before, with either
     * the current background or a blank one. Each choice then calls
     * JKBSetRecTimeCurSwtEndPos(null) and refreshes the view.
     */
    protected void doOpenSelectPositonDlg() {
        new ActionSheetDialog(MainBaseActivity.this).builder().setCancelable(true).setCanceledOnTouchOutside(true)
                .addSheetItem("（使用当前背景）段后插入", SheetItemColor.Blue,
                        new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                JKBInsertNewSwt(JKBGetCurSwtIdx(), true);
                                JKBSetRecTimeCurSwtEndPos(null);
                                mainview.doCheckUpdate();
                            }
                        })
                .addSheetItem("（使用当前背景）段前插入", SheetItemColor.Blue,
                        new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {

                                JKBInsertNewSwt(JKBGetCurSwtIdx(), false);
                                JKBSetRecTimeCurSwtEndPos(null);
                                mainview.doCheckUpdate();
                            }
                        })
                .addSheetItem("（空背景）段后插入", SheetItemColor.Blue,
                        new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                JKBInsertBlankNewSwt(JKBGetCurSwtIdx(), true);
                                JKBSetRecTimeCurSwtEndPos(null);
                                mainview.doCheckUpdate();
                            }
                        })
                .addSheetItem("（空背景）段前插入", SheetItemColor.Blue,
                        new OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                JKBInsertBlankNewSwt(JKBGetCurSwtIdx(), false);
                                JKBSetRecTimeCurSwtEndPos(null);
                                mainview.doCheckUpdate();
                            }
                        })
                .show();
    }


    /**
     * Static page address for the tips views. openUrl does nothing while it is null.
     */
    public static String url=null ;

    /**
     * Shows url in ShowUrlActivity with the hidectrl extra set to "true". Request code 0 has no
     * branch in onActivityResult.
     */
    public  void openUrl() {
        if(url!=null){
            Intent intent = new Intent(MainBaseActivity.this, ShowUrlActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("hidectrl", "true");
            startActivityForResult(intent, 0);
        }
    }
    /**
     * Share results are handled whatever the resultCode; everything else only on RESULT_OK.
     * Request codes: 101 gallery pick, 102 camera, 100 image for the settings preview or a new
     * page, 300 save. super is called for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (requestCode == ShareDialogActivity.REQUEST_CODE){
            if(intent != null){
                // 获取分享通道
                int extra_share_channel = intent.getIntExtra( "extra_show_channel", -1);

                // 分享状态
                int extra_share_state = intent. getIntExtra( "extra_share_status", -1);

                ShareCallBack callback = new ShareCallBack();
                callback.onShareCallback(extra_share_channel, extra_share_state);
            }
        }else
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                Uri uri = intent.getData();
                ContentResolver cr = this.getContentResolver();
                try (InputStream fis = cr.openInputStream(uri)) {

                    // decodeStream returns null for data it cannot decode, and that null is passed
                    // on unchanged.
                    Bitmap b = BitmapFactory.decodeStream(fis);
                    MainAPI.JKBOpenImageAdjustAndInsert(this, b, false, isBkPhoto, 100);

                } catch (IOException e) {

                    e.printStackTrace();
                }
            } else if (requestCode == 102){
                // The camera result passes null in place of a decoded bitmap, leaving the image
                // source to JKBOpenImageAdjustAndInsert.
                MainAPI.JKBOpenImageAdjustAndInsert(this, null, false,  isBkPhoto,100);

            } else if (requestCode == 100) {
                // When the settings dialog is open, the picture is the background shown in its
                // preview; otherwise it goes onto the document.
                if (isSetting) {
                    settingDlg.setBackImage(MainAPI.JKBGetCurImg());
                } else {
                    MainAPI.JKBCreateDocFromBkImg(this, false, isBkPhoto);
                }
            }else if (requestCode == 300) {
                // Acts only when SaveActivity left a non-empty static filename; the other save
                // options are read from the same static fields.
                if(SaveActivity.filename != null && SaveActivity.filename.length() > 0 ){
                    // When saving to the server and the file item already has an id, the user
                    // chooses between overwrite, a new copy and cancel. For a new copy the id is
                    // cleared before the save call. All other cases save directly.
                    if(SaveActivity.savetolocal==false&&MainData.fileitem != null && MainData.fileitem.id!=null&&MainData.fileitem.id.length()>0){

                        new  CustomDialog.Builder(this)
                                .setTitle("保存文件")
                                .setMessage("当前文件在服务端已经存在，点击'保存'将覆盖当前版本！")
                                .setPositiveButton("覆盖保存", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        MainAPI.JKBDoSavefile(MainBaseActivity.this,SaveActivity.filename,SaveActivity. savetolocal, SaveActivity.needshare);
                                    }
                                }).setMidButton(
                                "保存新副本", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        MainData.fileitem.id=null;
                                        MainAPI.JKBDoSavefile(MainBaseActivity.this,SaveActivity.filename,SaveActivity. savetolocal, SaveActivity.needshare);

                                        dialog.dismiss();
                                    }
                                }
                        ).setNegativeButton(" 取 消 ", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        }).create(null).show();
                    } else {


                            MainAPI.JKBDoSavefile(MainBaseActivity.this,SaveActivity. filename,SaveActivity. savetolocal, SaveActivity.needshare);


                    }

                }
            }

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    /**
     * Runs on the main thread for each CommonMsg. TYPE_SELECT_DATACHANGED rebuilds both the page
     * and segment lists, while the doc and swt codes rebuild only their own list. Page changes
     * also re-check orientation. TYPE_DOC_SIZE, posted by the settings dialog, rebuilds the draw
     * cache and orientation.
     */
    public void onEventMainThread(CommonMsg msg) {

        switch (msg.type) {
            case CommonMsg.TYPE_EXIT:
                doExit();
                break;
            case CommonMsg.TYPE_ECXBEAN_TYPE:
                if (msg.code == CommonMsg.TYPE_SELECT_DATACHANGED || msg.code == CommonMsg.TYPE_DOC_DATACHANGED) {
                    updateDocBtns();
                    adjustScreenDirect();
                }
                if (msg.code == CommonMsg.TYPE_SELECT_DATACHANGED || msg.code == CommonMsg.TYPE_SWT_DATACHANGED) {
                    updateSwtBtns();
                }

                break;

            case CommonMsg.TYPE_TOOL:
                updateToolsStatus();
                break;
            case CommonMsg.TYPE_SOUND:
                updateSoundBtnStatus();
                break;
            case CommonMsg.TYPE_DOC_SIZE:
                mainview. updateDrawCache();
                adjustScreenDirect();
                break;
            case CommonMsg.TYPE_INFO:
                // Show needs non-null text. Any other code, or show with null text, hides the
                // overlay.
                if (layoutProcessInfo != null) {
                    if (msg.code == CommonMsg.TYPE_INFO_SHOW && msg.info != null) {
                        textProcessInfo.setText(msg.info);
                        layoutProcessInfo.setVisibility(View.VISIBLE);
                    } else {
                        layoutProcessInfo.setVisibility(View.GONE);
                    }
                }
                break;
            case CommonMsg.TYPE_FILE_TYPE:
                if (layoutProcessInfo != null) {

                    // Download, upload progress and upload start messages with text show the
                    // overlay. Prepared, upload-end and error codes hide it and toast any text.
                    // Other codes leave it unchanged.
                    if ((msg.code == CommonMsg.TYPE_FILE_TYPE_DOWNLOAD_PROCESS ||
                            msg.code == CommonMsg.TYPE_FILE_TYPE_UPLOAD_PROCESS ||
                            msg.code == CommonMsg.TYPE_FILE_TYPE_UPLOAD_START)
                        &&msg.info != null) {
                        textProcessInfo.setText(msg.info);
                        layoutProcessInfo.setVisibility(View.VISIBLE);
                    } else if (msg.code == CommonMsg.TYPE_FILE_TYPE_PREPARED ||
                            msg.code == CommonMsg.TYPE_FILE_TYPE_UPLOAD_END) {
                        layoutProcessInfo.setVisibility(View.GONE);
                        if (msg.info != null)
                            Toast.makeText(getApplicationContext(), msg.info, Toast.LENGTH_SHORT).show();
                    } else if (msg.code == CommonMsg.TYPE_COMMOM_TYPE_ERR) {
                        layoutProcessInfo.setVisibility(View.GONE);
                        if (msg.info != null)
                            Toast.makeText(getApplicationContext(), msg.info, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    /**
     * Course files ending ecx (isEcxFile) replace the current document, after a confirmation when
     * there are unsaved changes. Image and doc files are inserted only when event.type is 0, so
     * the type-1 events from the local-path branch of CheckifNeedOpenFile insert nothing for those
     * formats.
     */
    public void onEventMainThread(OpenFileEvent event) {
        if(event.item!=null){
            String fmt = event.item.suffix;
            if(isEcxFile(fmt)){
                if (MainAPI.JKBGetEcwBean().isChanged()) {
                    new  CustomDialog.Builder(this)
                            .setTitle("打开课件")
                            .setMessage("您当前的课件还没有保存，打开课件将关闭当前课件！")
                            .setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    MainAPI.JKBOpenfile(MainBaseActivity.this,  event.item);
                                }
                            }).setNegativeButton(" 取 消 ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create(null).show();
                } else {
                    MainAPI.JKBOpenfile(MainBaseActivity.this,  event.item);
                }
            } else if(event.type==0&&(isImgFile(fmt) ||isDocFile(fmt))) {
              //其他文档文件插入文档页
                    docinfo = event.item;
                    // The overlay is shown before the worker starts, and the worker hides it once
                    // the insert call returns. The insert runs off the main thread and reads
                    // docinfo and isBkPhoto at the time it runs.
                    showProcessInfo("正在处理数据，请等待......");
                Thread th = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(isImgFile(fmt)){
                            String fp=docinfo.path;
                            MainAPI.JKBOpenImageUrlAdjustAndInsert(MainBaseActivity.this,fp, false, isBkPhoto, 100);
                        } else if(isDocFile(fmt)){
                            MainAPI.JKBOpenJiaoAndjustAndInsert(MainBaseActivity.this,docinfo.id,fmt, false, isBkPhoto, 100);

                        }
                        hideProcessInfo();
                    }
                });
                th.start();

            }

        }
    }
    /**
     * Passes the loaded setup file on to UpdateChecker.
     */
    public void onEventMainThread(SetupFileLoaded event) {
        UpdateChecker.doSetup(this, event);
    }
    /**
     * Returns the saved file's user id, file id and path to the caller with result code 1000, then
     * exits. setResult has to come before the finish inside doExit for the caller to receive it.
     */
    public void onEventMainThread(EcxSaveQuitEvent event) {
        Intent intentSave=new Intent();
        intentSave.putExtra("userid", event.userid);
        intentSave.putExtra("fileid", event.fileid);
        intentSave.putExtra("filepath", event.filepath);
        setResult(1000, intentSave);
        doExit();

    }
    /**
     * The item currently being imported, stored by the OpenFileEvent handler for its worker
     * thread.
     */
    public ItemInfo docinfo=null;


    /**
     * Picks the source in priority order. A local path posts an OpenFileEvent of type 1 when an
     * item can be built from the file. A remote file resets the document and posts a type-0 event,
     * with ecx opened directly and doc files flagged as backgrounds. With neither, and
     * MainData.exittype 0, the temp file is restored, or the document reset if that fails.
     */
    public void CheckifNeedOpenFile(String path,RemoteFile  rfile){
        if(path!=null) {
            ItemInfo info = WebCommonData. getItemIfnoFromFile(new File( path));
            if (info != null) {
                EventBus.getDefault().post(new OpenFileEvent(info,1) );
            }
        } else if(rfile!=null){
            JKBResetCurFile(true);
            mainview.doCheckUpdate();
            String fmt = rfile.getFmt();
            if ("ecx".equals(fmt)) {
                ItemInfo info = new ItemInfo();
                info.id = rfile.getId();
                info.name = rfile.getName();
                info.url= rfile.getPath();
                info.suffix = "ecx";
                info.path= rfile.getPath();
                EventBus.getDefault().post(new OpenFileEvent(info,0) );
            } else {
                ItemInfo info = new ItemInfo();
                info.id = rfile.getId();
                info.name = rfile.getName();
                info.url= rfile.getPath();
                info.suffix = rfile.getFmt();
                info.path= rfile.getPath();
                //其他文档文件插入文档页
                if (isDocFile(info.suffix)) {
                    isBkPhoto=true;
                } else {
                    isBkPhoto=false;
                }

                EventBus.getDefault().post(new OpenFileEvent(info,0) );
            }
        } else if (MainData.exittype == 0) {
            if(!readTmpFile()){
                JKBResetCurFile(true);
            }
            mainview.doCheckUpdate();
        }
    }

    /**
     * Returns the index after the current page, found by identity. It returns -1 when the list is
     * empty, the current page is last or not found. Example: 3 pages with the current at index 1
     * gives 2, and with the current at index 2 gives -1.
     */
    private int getNextDocPos() {
        List<EcwDoc> pages = JKBGetEcwDocs();
        if (pages != null && pages.size() > 0) {
            EcwDoc cur = JKBGetCurDoc();
            for (int i = 0; i < pages.size(); i++) {
                if (cur == pages.get(i)) {
                    if (i < pages.size() - 1) {
                        return i + 1;
                    }
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Mirrors getNextDocPos. With the current page at index 0, or not found, it returns -1.
     */
    private int getPreDocPos() {
        List<EcwDoc> pages = JKBGetEcwDocs();
        if (pages != null && pages.size() > 0) {
            EcwDoc cur = JKBGetCurDoc();
            for (int i = 0; i < pages.size(); i++) {
                if (cur == pages.get(i)) {
                    if (i > 0) {
                        return i - 1;
                    }
                    return -1;
                }
            }
        }
        return -1;
    }

    /**
     * Clicks the page button at pos through its normal listener. It relies on docbox children
     * following the page order kept by updateDocBtns, and out-of-range positions, including -1, do
     * nothing.
     */
    private void trigerDocClick(int pos) {
        int boxcount = docbox.getChildCount();
        if (pos >= 0 && pos < boxcount) {
            docbox.getChildAt(pos).performClick();
        }
    }

    /**
     * Orientation-dependent buttons are repositioned through the updateOrientationBtns hook.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateOrientationBtns();
    }

    /**
     * Type 1 reports a recording stopped by the time limit. The minutes shown use integer
     * division: a limit of 300 gives 5 and a limit of 90 gives 1.
     */
    public void onEventMainThread(StopEvent event) {
        if (event != null && event.type == 1) {
            new CustomDialog.Builder(this)
                    .setTitle("退出录制")
                    .setMessage("您还不是会员,单视频录制时间限制为" + (MainData.timelimite/60) + "分钟！")
                    .setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create(null).show();
        }
    }

    /**
     * Both tips views open the static url page.
     */
    public class TishiListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            openUrl();
        }
    }
    /**
     * Builds the settings dialog while stopped. The pending name, size, color and background live
     * in this listener's fields, and updateValue copies them into the views. Only the OK button
     * writes them into the document bean and the preferences.
     */
    public class SettingLisener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!JKBIsStop()) {
                Toast.makeText(getApplicationContext(), "需要先停止当前录制课件！", Toast.LENGTH_SHORT).show();
                return;
            }
            // Set before the dialog opens, so an image returned as request 100 goes into the
            // dialog preview.
            isSetting = true;
            final EcwBean ecwbean = JKBGetEcwBean();

            //custom dialog
            final LinearLayout dlgview = (LinearLayout) getLayoutInflater().inflate(R.layout.dlg_setting,
                    (ViewGroup) findViewById(R.id.dlgsetting));

            settingDlg = new CustomDialog.Builder(MainBaseActivity.this)
                    .setTitle("基本参数设置")
                    .setContentView(dlgview)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            settingDlg = null;
                            isSetting = false;
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // Parse failures and sizes below 10 throw into the catch, which only
                            // prints the error. dismiss is then skipped and nothing is saved.
                            // Example: width "800" and height "5" leave the document unchanged.
                            try {
                                name = editName.getText()
                                        .toString();
                                width = Integer.parseInt(editWidth.getText()
                                        .toString());
                                height = Integer.parseInt(editHeight.getText()
                                        .toString());
                                if (width < 10 || height < 10) {
                                    throw new Exception("width or height error!");
                                }
                                ecwbean.data.name = name;
                                ecwbean.data.width = width;
                                ecwbean.data.height = height;
                                // The color and background come from the listener fields set by
                                // the pickers, not from the views.
                                ecwbean.data.backColor = color;
                                ecwbean.data.backImage = bkimg;
                                MainData.g_doc_width=width;
                                MainData.g_doc_height=height;
                                MainData.savePrefrence(MainBaseActivity.this);
                                // The CommonMsg handler turns this size-change message into a
                                // draw-cache rebuild and an orientation check.
                                EventBus.getDefault().post(new CommonMsg(
                                        CommonMsg.TYPE_DOC_SIZE,
                                        CommonMsg.TYPE_DOC_SIZE_CHANGED, null, null,MainBaseActivity.this));
                                dialog.dismiss();
                                settingDlg = null;
                                isSetting = false;
                            } catch (Exception ex) {

                                ex.printStackTrace();
                            }

                        }
                    })
                    .create(new CustomDialog.ImageCallBack() {
                        @Override
                        public void call(final Bitmap bm) {
                        // An image delivered through the dialog's callback becomes the pending
                        // background and refreshes the fields.
                        bkimg=bm; updateValue();
                        }
                    });
            // Closing the dialog by cancel clears the same state as the cancel button does.
            settingDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    settingDlg = null;
                    isSetting = false;
                }
            });
            editName = (EditText) dlgview.findViewById(R.id.name);
            editWidth = (EditText) dlgview.findViewById(R.id.width);
            editHeight = (EditText) dlgview.findViewById(R.id.height);
            textBkcolor = (TextView) dlgview.findViewById(R.id.backcolor);
            imgBack = (ImageView) dlgview.findViewById(R.id.backimg);
            // Loads the pending values from the bean, so the 1024×768 and white defaults of the
            // fields are replaced before the first updateValue.
            name = ecwbean.data.name;
            width = ecwbean.data.width;
            height = ecwbean.data.height;
            color = ecwbean.data.backColor;
            bkimg = ecwbean.data.backImage;

            Button colorbtn = (Button) dlgview.findViewById(R.id.btn_color);
            Button imgbtn = (Button) dlgview.findViewById(R.id.btn_img);
            Button btn_camera=(Button) dlgview.findViewById(R.id.btn_cam);
            colorbtn.setOnClickListener(new ColorSelectOnClick(MainBaseActivity.this,new ColorSelectOnClick.CallBack() {
                @Override
                public void call(int sc) {
                    color=sc;
                    updateValue();
                }
            }));
            // Image and camera picks are flagged as background images and return as requests 101
            // and 102.
            imgbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isBkPhoto=true;
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 101);
                }
            });
            btn_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isBkPhoto=true;
                    Intent intent = new Intent(MainBaseActivity.this, CameraActivity.class);
                    startActivityForResult(intent,102);
                }
            });

            updateValue();
            settingDlg. show();
        }

        /**
         * Views of the dialog. They are found anew each time the dialog is built.
         */
        EditText editName, editWidth, editHeight;
        TextView textBkcolor;
        ImageView imgBack;

        String name = null;
        int width = 1024;
        int height = 768;
        int color = Color.WHITE;
        Bitmap bkimg = null;


        /**
         * Copies every pending value into the dialog views, overwriting whatever is in the edit
         * fields.
         */
        public void updateValue() {
            editName.setText(name);
            editWidth.setText(String.valueOf(width));
            editHeight.setText(String.valueOf(height));
            textBkcolor.setBackgroundColor(color);
            if (color != Color.TRANSPARENT) {
                // Drops the first two hex digits, which hold alpha. Example: opaque 0xFF336699
                // gives "ff336699", shown as "336699". Fully transparent is shown as "000000".
                String rgb = Integer.toHexString(color).substring(2);
                textBkcolor.setText(rgb);
            } else {
                textBkcolor.setText("000000");
            }
            if (bkimg != null) imgBack.setImageBitmap(bkimg);
        }

    }
    /**
     * Opens a width chooser. A chosen ButtonLineWid sets MainData.g_pensize to its size, refreshes
     * the tool icons and closes the dialog.
     */
    public class LineWidListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            final LinearLayout dlgview = (LinearLayout) getLayoutInflater().inflate(R.layout.lib_dlg_linewid_select,
                    (ViewGroup) findViewById(R.id.dlg_linewid));
            final CustomDialog dlg = new CustomDialog.Builder(MainBaseActivity.this)
                    .setTitle("选择画笔粗细")
                    .setContentView(dlgview)
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create(null);
            dlg.show();
            for (int i = 0; i < dlgview.getChildCount(); i++) {
                View view = dlgview.getChildAt(i);
                // This check passes when the child's runtime class is LinearLayout or a supertype
                // of it, so only plain LinearLayout rows are scanned. The same rule applies to the
                // ButtonLineWid check below.
                if(view.getClass().isAssignableFrom(LinearLayout.class)){
                    LinearLayout row= (LinearLayout) view;
                    for (int k = 0; k < row.getChildCount(); k++) {
                        final View view2 = row.getChildAt(k);
                        if(view2.getClass().isAssignableFrom(ButtonLineWid.class)){
                            view2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MainData. g_pensize=((ButtonLineWid) view2).size;
                                    updateColorAndLineTools();
                                    dlg.cancel();
                                }
                            });
                        }
                    }

                }

            }

        }
    }
/**
 * Opens the shape chooser and maps each button class to a tool code. Ellipse is 7, round rectangle
 * 6 and rectangle 5. Their filled forms are 507, 506 and 505. ButtonRight is 1003, ButtonRightF
 * 1001, ButtonError 1004 and ButtonErrorF 1002. Each choice closes the dialog and refreshes the
 * tool buttons, and updateToolsStatus maps all ten codes to toolShape.
 */
public class ShapToolLisener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        final LinearLayout dlgview = (LinearLayout) getLayoutInflater().inflate(R.layout.lib_dlg_shape_select,
                (ViewGroup) findViewById(R.id.dlg_shape));
        final CustomDialog dlg = new CustomDialog.Builder(MainBaseActivity.this)
                .setTitle("选择图形")
                .setContentView(dlgview)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create(null);
        dlg.show();
        for (int i = 0; i < dlgview.getChildCount(); i++) {
            View view = dlgview.getChildAt(i);
            if(view.getClass().isAssignableFrom(LinearLayout.class)){
                LinearLayout row= (LinearLayout) view;
                for (int k = 0; k < row.getChildCount(); k++) {
                    View view2 = row.getChildAt(k);
                    // The class tests run in this order, and the first one that passes wins. A
                    // child matching none of them gets no listener.
                    if(view2.getClass().isAssignableFrom(ButtonEclipse.class)){
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainData. tooltype= 7;
                                dlg.cancel();
                                updateToolsStatus();
                            }
                        });
                    } else if(view2.getClass().isAssignableFrom(ButtonRoundRect.class)){
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainData. tooltype= 6;
                                dlg.cancel();
                                updateToolsStatus();
                            }
                        });
                    }
                    else if(view2.getClass().isAssignableFrom(ButtonRect.class)){
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainData. tooltype= 5;
                                dlg.cancel();
                                updateToolsStatus();
                            }
                        });
                    } else   if(view2.getClass().isAssignableFrom(ButtonEclipseF.class)){
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainData. tooltype= 507;
                                dlg.cancel();
                                updateToolsStatus();
                            }
                        });
                    } else if(view2.getClass().isAssignableFrom(ButtonRoundRectF.class)){
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainData. tooltype= 506;
                                dlg.cancel();
                                updateToolsStatus();
                            }
                        });
                    }
                    else if(view2.getClass().isAssignableFrom(ButtonRectF.class)){
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainData. tooltype= 505;
                                dlg.cancel();
                                updateToolsStatus();
                            }
                        });
                    }else if(view2.getClass().isAssignableFrom(ButtonRight.class)){
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainData. tooltype= 1003;
                                dlg.cancel();
                                updateToolsStatus();
                            }
                        });
                    }else    if(view2.getClass().isAssignableFrom(ButtonRightF.class)){
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainData. tooltype= 1001;
                                dlg.cancel();
                                updateToolsStatus();
                            }
                        });
                    }else    if(view2.getClass().isAssignableFrom(ButtonError.class)){
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainData. tooltype= 1004;
                                dlg.cancel();
                                updateToolsStatus();
                            }
                        });
                    }else if(view2.getClass().isAssignableFrom(ButtonErrorF.class)){
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MainData. tooltype= 1002;
                                dlg.cancel();
                                updateToolsStatus();
                            }
                        });
                    }

                }

            }

        }


    }
}
}
