/*
 * Static helpers over Android system services: hiding the soft keyboard for the focused view,
 * reporting whether an active network is connected, and requesting one runtime permission when it
 * is not yet granted. The methods share no state and can be called in any order.
 */
package com.lanravo.h5.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SystemUtil {

    /*收起键盘*/
    public static void closeInput(Context context) {
        try {
            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                // The cast needs an Activity context; any other context, or any other exception,
                // only prints the stack trace and leaves the keyboard as it is.
                View view = ((Activity) context).getCurrentFocus();
                if (view != null)
                    manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*网络：有已连接的活动网络时返回 true*/
    public static boolean haveInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /*判断是否有权限，没有则申请*/
    public static void doCheckPermission(Activity activity, String permission, int request_code) {
        int writePermission = ContextCompat.checkSelfPermission(activity, permission);
        // A request is made only while the permission is ungranted; the answer comes back to the
        // activity's onRequestPermissionsResult under request_code.
        if (writePermission != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{permission}, request_code);
    }
}
