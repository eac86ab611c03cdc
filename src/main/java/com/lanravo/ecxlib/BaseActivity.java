/*
 * Asks for a fixed set of runtime permissions one at a time, starting 300 ms after onCreate.
 * doCheckALLPermission copies the map's keys into a static list, and doCheckNextPermission walks
 * that list with a static cursor. Each permission not yet granted triggers a system request;
 * onRequestPermissionsResult saves and toasts the answer, then moves on to the next entry. When
 * the cursor passes the end, the empty hook finishAddPermission is called. Because the list and
 * cursor are static, this progress is shared by every instance.
 */
package com.lanravo.ecxlib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanravo.ecxlib.core.MainFun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BaseActivity extends Activity{
    /**
     * Filled by doCheckALLPermission; entries are appended on each call and never removed here.
     */
    private static List<String> permissionlist=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doDelayCheck(300);
    }
    private static int REQ_RETURN_CODE=12465;
    /**
     * Index of the next entry in permissionlist to check; it only ever increases here.
     */
    private static int reqpos=0;
    private static Map<String,String> permissionMap;
    /**
     * Lazily builds the map from permission name to the label used in toasts. As a HashMap, its
     * key order, and so the request order, does not follow the insertion order below.
     */
    public static  Map<String,String> getPermissionMap(){
        if(permissionMap==null){
            permissionMap=new HashMap<>();
            permissionMap.put(Manifest.permission.READ_PHONE_STATE,"手机状态读取");
            permissionMap.put(Manifest.permission.RECORD_AUDIO,"声音录制");
            permissionMap.put(Manifest.permission.CAMERA,"拍照");
            permissionMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,"文件读写");
        }
        return permissionMap;
    }
    private void doDelayCheck(int delay){
            if(delay>0){
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doCheckALLPermission();
                    }
                },delay);
            }else{
                doCheckALLPermission();
            }
    }
    public void doCheckALLPermission(){
        Set<String> list= getPermissionMap().keySet();
        for(String permission:list){
            permissionlist.add(permission);
        }
        doCheckNextPermission();
    }
    public void doCheckNextPermission(){
        // Already-granted permissions call back into this method directly. With all four granted,
        // the walk reaches finishAddPermission within one call chain.
        if(reqpos<permissionlist.size()){
            String qust= permissionlist.get(reqpos);
            reqpos++;
            doCheckPermission(qust);
        }else{
            finishAddPermission();
        }
    }
    public void finishAddPermission(){

    }
    public boolean ifHaveMPhoneRight(){
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }
    public void doCheckPermission(String permission) {
            if (ContextCompat.checkSelfPermission(this,
                    permission)
                    != PackageManager.PERMISSION_GRANTED) {
                // Requests one permission at a time. The answer arrives later in
                // onRequestPermissionsResult, which resumes the walk.
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        REQ_RETURN_CODE);
            } else {
                doCheckNextPermission();
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Map<String,String> permissionList=getPermissionMap();
        // Results for any other request code are ignored and do not advance the walk.
        if (requestCode == REQ_RETURN_CODE) {
            for(int i=0;i<permissions.length;i++){
                if( grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    // Stores 1 for a granted permission and 2 for a denied one.
                    MainFun.saveRightToPrefrence(this, permissions[i],1);
                    Toast.makeText(this, permissionList.get(permissions[i])+"权限申请成功", Toast.LENGTH_SHORT).show();
                }else{
                    MainFun.saveRightToPrefrence(this, permissions[i],2);
                    Toast.makeText(this, permissionList.get(permissions[i])+"权限申请失败，请在系统设置中开启应用的" + permissionList.get(permissions[i]) + " 相关权限！", Toast.LENGTH_SHORT).show();
                }
            }
            doCheckNextPermission();
        }
    }
}
