/*
 * Serves as a JavaScript bridge for a WebView: page script calls the openApp and openFile
 * variants, which record the page URL in shared preferences, fill static fields on MainData,
 * MainFun, AppSettings and one of two main activity classes, then start that activity for a result
 * once permissions are checked. AppSettings.isBxbjApp decides between MainActivity and
 * MainActivityST at each step, so both must be configured alike. The havePermission and iscomfirm
 * flags are static and shared by every instance for the life of the process. The bridge also
 * writes base64 data URLs as image files into the public Pictures folder.
 */
package com.lanravo.h5.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.lanravo.drawapp.MainActivity;
import com.lanravo.drawapp.MainActivityST;
import com.lanravo.drawapp.data.RemoteFile;
import com.lanravo.drawapp.share.util.ToastUtil;
import com.lanravo.ecxlib.BaseActivity;
import com.lanravo.ecxlib.api.MainAPI;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.EcwBean;
import com.lanravo.ecxlib.dlg.CustomDialog;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.h5.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class JKBBridgeOperation {
    /**
     * Request code used for every launch made through startMainApp.
     */
    public static int APP_RESULT_CODE = 1468;

    private final Activity mActivity;
    private final WebView mWebView;
    /**
     * Recomputed on every startMainApp call before the UI-thread callback reads it.
     */
    public static boolean havePermission = false;
    /**
     * Set once the user answers the permission dialog either way; from then on the process shows
     * the settings hint instead of asking again.
     */
    public static boolean iscomfirm = false;

    /**
     * Posted to the WebView's thread because getUrl must run on the UI thread, while bridge
     * methods are called on a background thread; commit then writes synchronously there.
     */
    private void saveLastUrl() {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                String lastOpenUrl = mWebView.getUrl();
                SharedPreferences settings = mActivity.getSharedPreferences("perference", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("last_open_url", lastOpenUrl);
                editor.commit();
            }
        });
    }

    public static String getLastUrl(Activity activity) {
        String url = activity.getSharedPreferences("perference", Context.MODE_PRIVATE).getString("last_open_url", "");
        if (url != null && url.length() > 4) {
            int index = url.lastIndexOf("#");
            if (index < 0) {
                index = 0;
            }
            if (url.indexOf("?", index) > 0) {
                url+="&appctxtype=1";
            }else{
                url+="?appctxtype=1";
            }
        }
        return url;
    }

    public JKBBridgeOperation(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    /**
     * Clears the exit type, file name and the chosen activity's remote file so the activity opens
     * without a document.
     */
    public static void OpenAppActivity(Activity activity,int docWidth,int docHeight,String url,String partid) {
        MainData.exittype = 0;
        MainData.filename = "";
        Intent intent;
        if(AppSettings.isBxbjApp(activity)){
            MainActivity.remotefile =null;
            intent = new Intent(activity, MainActivity.class);
        }else {
            MainActivityST.remotefile =null;
            intent = new Intent(activity, MainActivityST.class);
        }
        startMainApp(activity, intent , APP_RESULT_CODE, docWidth, docHeight, url,partid);
    }

    /**
     * Delegates to whichever activity class matches the app variant.
     */
    public static boolean isExistTmpTask(Activity activity){
        if(AppSettings.isBxbjApp(activity)){
            return MainActivity.isExistTmpTask(activity);
        }else{
           return MainActivityST.isExistTmpTask(activity);
        }
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openApp(String bizCode) {
        // bizCode is ignored; the size pair (0,1) is a flag that startMainApp turns into portrait
        // 1080x1920.
        saveLastUrl();
        OpenAppActivity(mActivity,0,1,null,null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openApp2(String bizCode, int docWidth, int docHeight,String url) {
        openApp2(bizCode,docWidth,docHeight,url,null);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openApp2(String bizCode, int docWidth, int docHeight,String url, String courseId) {
        saveLastUrl();

        // A single positive dimension is reduced to a flag: docWidth=800, docHeight=0 passes
        // (1,0), which startMainApp maps to landscape 1920x1080; with neither positive, 1080x1920
        // is passed directly.
        if(docWidth>0 && docHeight>0){
            OpenAppActivity(mActivity,docWidth,docHeight,url,courseId);
        }else if(docWidth>0 ){
            OpenAppActivity(mActivity,1,0,url,courseId);
        }else if(docHeight>0 ){
            OpenAppActivity(mActivity,0,1,url,courseId);
        }else{
            OpenAppActivity(mActivity,1080,1920,url,courseId);
        }
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openFile(String courseId, String id, String name, String path, String fmt) {
        saveLastUrl();
        doOpenFile(courseId, id, name, path, fmt,"",null,0,0);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openFile(String courseId, String id, String name, String path, String fmt,String savetype) {
        // doOpenFile records the last URL itself, so this overload still saves it.
        doOpenFile(courseId, id, name, path, fmt,savetype,null,0,0);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openFile2(String courseId, String id, String name, String path, String fmt,String url) {
        saveLastUrl();
        doOpenFile(courseId, id, name, path, fmt,"",url,0,0);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openFile2(String courseId, String id, String name, String path, String fmt,String saveType, String url) {
        doOpenFile(courseId, id, name, path, fmt,saveType,url,0,0);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openFile2(String courseId, String id, String name, String path, String fmt,String saveType, String url,int docWidth, int docHeight) {
        doOpenFile(courseId, id, name, path, fmt,saveType,url,docWidth,docHeight);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setViewType(int type) {
        // Stored in a static field, so the value applies to every FullScreenVideoWebView in the
        // process.
        FullScreenVideoWebView.customViewType = type;
    }

    /**
     * name must not be null; indexOf on it would throw before any intent is built.
     */
    public void doOpenFile(String courseId, String id, String name, String path, String fmt,String saveType,String url, int docWidth, int docHeight) {
        saveLastUrl();
        MainData.exittype = 0;
        MainData.filename = "";
        // The file name starts with the user's nickname in brackets when one is known.
        if(WebCommonData.user!=null && WebCommonData.user.getNickName()!=null){
            MainData.filename="["+WebCommonData.user.getNickName()+"]";
        }
        // Only the part before the first dot is kept: nickname "Amy" and name "lesson.v2.ecw" give
        // "[Amy]lesson". A name with no dot, or one starting with a dot, is appended whole.
        int index = name.indexOf(".");
        if(index>0){
            MainData.filename +=name.substring(0,index);
        }else{
            MainData.filename +=name;
        }

        Intent intent;
        if(AppSettings.isBxbjApp(mActivity)){
            MainActivity.remotefile =null;
            intent = new Intent(mActivity, MainActivity.class);
        }else {
            MainActivityST.remotefile =null;
            intent = new Intent(mActivity, MainActivityST.class);
        }
        RemoteFile remotefile =new RemoteFile();
        remotefile.setId(id);
        // The page supplies a relative path; the cloud base URL is prefixed here.
        remotefile.setPath(WebCommonData.getYunUrl() +path);
        remotefile.setFmt(fmt);
        remotefile.setName(name);
        remotefile.setSavetype(saveType);

        // If the path check fails, the activity's remote file stays null, as cleared above.
        if(remotefile.getPath()!=null && remotefile.getPath().length()>1){
            if(AppSettings.isBxbjApp(mActivity)){
                MainActivity.remotefile = remotefile;
            }else {
                MainActivityST.remotefile = remotefile;
            }
        }
        // Without explicit sizes, vdoc formats get the portrait flag (0,1) and every other format
        // the landscape flag (1,0).
        if(docWidth==0&&docHeight==0){
            if(MainAPI.isVdocFile(fmt)) {
                startMainApp(mActivity, intent, APP_RESULT_CODE, 0, 1, url,null);
            }else {
                startMainApp(mActivity, intent, APP_RESULT_CODE, 1, 0, url,null);
            }
        }else {
            startMainApp(mActivity, intent, APP_RESULT_CODE, docWidth, docHeight, url,null);
        }
    }
    /**
     * Sets static state read by the launched activity, then checks runtime permissions and either
     * starts it or shows one of two dialogs on the UI thread.
     */
    private static void startMainApp(final Activity activity, final Intent intent,final int RESULT_CODE, int docWidth, int docHeight,String url,String parentid) {
        // Set on MainActivity even when MainActivityST is launched.
        MainActivity.url = url;
        // Ids of one character or fewer are treated as absent.
        if(parentid!=null && parentid.length()>1){
            MainFun.parentid = parentid;
        }else {
            MainFun.parentid = null;
        }

        // Both positive keeps the given size; width only gives 1920x1080; height only, or neither,
        // gives 1080x1920.
        if(docWidth>0&&docHeight>0){
            AppSettings.docWidth =docWidth;
            AppSettings.docHeight =docHeight;
        } else if(docWidth>0){
            AppSettings.docWidth =1920;
            AppSettings.docHeight =1080;
        } else if(docHeight>0){
            AppSettings.docWidth =1080;
            AppSettings.docHeight =1920;
        }else{
            AppSettings.docWidth =1080;
            AppSettings.docHeight =1920;
        }
        // Mirrored into MainData, which holds its own copy of the document size.
        MainData.g_doc_width = AppSettings.docWidth;
        MainData.g_doc_height = AppSettings.docHeight;

        // A fresh EcwBean per launch, so nothing from an earlier session carries over.
        MainFun.ecwbean = new EcwBean();

        Map<String, ?> nameMap  = BaseActivity.getPermissionMap();
        // Read before any dialog can save new rights, so it reflects only earlier answers.
        boolean existRightKey = MainFun.existRightKey(activity,nameMap.keySet());
        // Starts true, and any permission still denied clears it, apart from the two exceptions
        // checked below.
        havePermission = true;
        for (String name : nameMap.keySet()) {
            int check = ContextCompat.checkSelfPermission(activity, name);
            //返回授权结果，0 表示有权限，-1 表示无权限
            // storage can no longer be granted from Android 13 (API 33) on
            if(check!= PackageManager.PERMISSION_GRANTED && !"android.permission.READ_PHONE_STATE".equals(name)
                    && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && "android.permission.WRITE_EXTERNAL_STORAGE".equals(name))) {
                havePermission = false;
            }
        }

        activity.runOnUiThread(() -> {    // JS calls arrive on the JavaBridge thread; dialogs need the UI thread
        // Launches at once when permitted; otherwise a settings hint if the user has answered
        // before, or a request dialog on the first time.
        if(havePermission) {
            activity.startActivityForResult(intent, RESULT_CODE);
        } else if(MainFun.existRightKey(activity, "right_group_bxbj") || iscomfirm || existRightKey){
            // already asked before: the user has to grant the permissions in the system settings
            new CustomDialog.Builder(activity)
                    .setTitle("权限不足")
                    .setMessage("    使用此功能需要您手动在系统设置中启用此应用的相机、麦克风、本地存储、手机设备信息读取的权限！")
                    .setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create(null).show();
        } else{
            // Accepting records the group and each permission with value 1 and launches
            // immediately.
            new CustomDialog.Builder(activity)
                    .setTitle("申请权限")
                    .setMessage("    使用此功能需要获取相机、麦克风、本地存储、手机设备信息的权限，分别用于拍照说题、语音录制、录制数据的存储和录制性能优化！")
                    .setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainFun.saveRightToPrefrence(activity, "right_group_bxbj", 1);
                            dialog.dismiss();
                            iscomfirm = true;
                            for (String name : nameMap.keySet()) {
                                MainFun.saveRightToPrefrence(activity, name, 1);
                            }
                            activity.startActivityForResult(intent, RESULT_CODE);
                        }
                    })
                    .setNegativeButton(" 拒 绝 ", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Refusing records value 2 for the group only and does not launch;
                            // iscomfirm then routes the next call to the settings hint.
                            MainFun.saveRightToPrefrence(activity, "right_group_bxbj", 2);
                            dialog.dismiss();
                            iscomfirm = true;
                        }
                    }).create(null).show();
        }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void openPrivacyAgreement() {
        AppSettings.openPrivacyAgreement(mActivity);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void downloadbase64img(String url) {
        // Only data URLs are handled; any other URL is ignored without feedback.
        if(url.startsWith("data:")){
            mWebView.post(() -> saveImage(mActivity,url));
        }
    }

    /**
     * Files go to Pictures/bxbj or Pictures/st, depending on the app variant, named by the current
     * time in milliseconds plus the extension. Write errors are only printed, so no toast appears
     * on failure.
     */
    private static void saveDatafile(Context context, byte[] data, String extension) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/";
        String cameraimgdir = path + ( AppSettings.isBxbjApp(null)?"bxbj":"st");
        File imagedir = new File(cameraimgdir);
        if (!imagedir.exists()) {
            imagedir.mkdirs();
        }
        File imagefile = new File(cameraimgdir, System.currentTimeMillis() + "." + extension);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagefile);
            fos.write(data);
            fos.flush();
            ToastUtil.showMessage(context, "保存成功！");
            // The media scan broadcast lets gallery apps index the new file.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(imagefile);
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For "data:image/png;base64,AAAA" the header is "data:image/png;base64", with '/' at 10 and
     * ';' at 14, giving extension "png". A URL without a comma makes strs[1] throw, and invalid
     * base64 makes decode throw; both are caught and printed.
     */
    public static void saveImage(Context context, String imageString) {
        try {
            String[] strs = imageString.split(",");
            int index = strs[0].indexOf("/");
            int index2 = strs[0].indexOf(";", index);
            if (index>0 && index2>0) {
                String extension = strs[0].substring(index + 1, index2);
                // Rejects empty extensions and ones containing path separators or NUL, so the file
                // name cannot leave the image directory.
                if (extension.isEmpty() || extension.indexOf('/') >= 0 || extension.indexOf('\\') >= 0
                        || extension.indexOf('\0') >= 0) {
                    return;
                }
                byte[] data = Base64.decode(strs[1], Base64.DEFAULT);
                saveDatafile(context, data, extension);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
