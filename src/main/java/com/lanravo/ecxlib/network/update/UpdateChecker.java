/*
 * Checks for and installs app updates in stages. doUpdateApp fetches the update JSON on a
 * background thread and compares its versionCode with the installed one. askUpdate then shows a
 * non-cancelable CustomDialog on the UI thread, where the chosen button either downloads the
 * package through DownloadManager or gives up. Outcomes leave only as EventBus events, so callers
 * react by subscribing; doSetup takes the resulting SetupFileLoaded event and launches the system
 * installer through this package's FileProvider.
 */
package com.lanravo.ecxlib.network.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.lanravo.ecxlib.dlg.CustomDialog;
import com.lanravo.ecxlib.eventbus.CancelUpdate;
import com.lanravo.ecxlib.eventbus.SetupFileLoaded;
import com.lanravo.ecxlib.eventbus.UpdateCheckMsg;
import com.lanravo.ecxlib.network.DownloadManager;
import com.lanravo.ecxlib.network.WebCommonData;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 应用升级：读取学校平台上的升级描述 {"versionCode":N,"versionName":"..","url":"<apk>","desc":".."}，
 * 版本比本机新时询问是否升级，下载安装包后发出 SetupFileLoaded。
 * 没有升级或出错发出 UpdateCheckMsg(0)，用户放弃发出 CancelUpdate(0)。
 */
public class UpdateChecker {

    /**
     * @return true 表示已开始检查，之后一定会发出上面三个事件之一
     */
    public static boolean doUpdateApp(final Activity activity, final String jsonName) {
        // Without a file name or school URL no thread starts, and false tells the caller that no
        // event will follow.
        if (jsonName == null || WebCommonData.schUrl == null) {
            return false;
        }
        final String url = WebCommonData.getYunUrl() + jsonName;
        new Thread(() -> {
            JSONObject info = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                // With both timeouts set, an unreachable or stalled server ends in an exception
                // rather than blocking the thread indefinitely.
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                // Any status other than 200 leaves info null, which is later reported as no
                // update.
                if (conn.getResponseCode() == 200) {
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // read returns -1 at end of stream and, with a non-empty buffer, never 0, so
                    // the loop stops only at the end.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    // The body is decoded as UTF-8; malformed JSON throws into the catch below.
                    info = new JSONObject(out.toString("UTF-8"));
                }
                PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                // Only a strictly larger versionCode counts as an update: remote 13 against
                // installed 12 prompts, remote 12 against 12 does not. A missing versionCode makes
                // getInt throw, which also ends as no update.
                if (info != null && info.getInt("versionCode") <= pinfo.versionCode) {
                    info = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                info = null;
            }
            final JSONObject update = info;
            // The dialog and the event are handled on the UI thread; a finishing activity gets
            // UpdateCheckMsg(0) instead of a dialog it could not show.
            activity.runOnUiThread(() -> {
                if (update == null || activity.isFinishing()) {
                    EventBus.getDefault().post(new UpdateCheckMsg(0));
                } else {
                    askUpdate(activity, update);
                }
            });
        }).start();
        return true;
    }

    /**
     * Uses versionName as the title and desc as the message; optString gives empty strings when
     * these fields are missing.
     */
    private static void askUpdate(final Activity activity, final JSONObject update) {
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setTitle("发现新版本 " + update.optString("versionName"))
                .setMessage(update.optString("desc"))
                .setPositiveButton(" 升 级 ", (d, which) -> {
                    // The prompt closes before the download begins; DownloadManager reports back
                    // through error or success, and each maps to exactly one event.
                    d.dismiss();
                    new DownloadManager(activity, update.optString("url"), new DownloadManager.FileOKHander() {
                        @Override
                        public void error(int state) {
                            EventBus.getDefault().post(new UpdateCheckMsg(0));
                        }

                        @Override
                        public void success(File file) {
                            EventBus.getDefault().post(new SetupFileLoaded(file.getAbsolutePath()));
                        }
                    }).doProcess();
                })
                .setNegativeButton(" 以后再说 ", (d, which) -> {
                    d.dismiss();
                    EventBus.getDefault().post(new CancelUpdate(0));
                })
                .create(null);
        // Not cancelable, so back presses and outside taps cannot close the prompt without one of
        // the two button events being posted.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 启动安装下载好的安装包。
     * @return true 表示已启动安装
     */
    public static boolean doSetup(Activity activity, SetupFileLoaded event) {
        // A missing event, a missing path, a non-file or a zero-length file returns false without
        // launching anything.
        File file = event == null || event.path == null ? null : new File(event.path);
        if (file == null || !file.isFile() || file.length() == 0) {
            return false;
        }
        try {
            // The authority is the package name plus .fileprovider and has to match the provider
            // declared for the app; a mismatch or a file outside its paths throws, and false is
            // returned.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // Read permission lets the installer open the content URI, and NEW_TASK starts it in
            // its own task.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
