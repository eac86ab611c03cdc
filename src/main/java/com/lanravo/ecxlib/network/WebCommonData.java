/*
 * Keeps the app's process-wide connection state for one remote server in static fields: server
 * URL, stored account fields, the session cookie's name and value, the current LoginUserInfo and
 * its token. Every request goes through doPostTimeout. It form-encodes a map as a POST body and
 * sends the stored cookie unless the call is forced. When no session id is held, or the call is
 * forced, it picks a new session cookie out of Set-Cookie. The login methods force that capture
 * and, on success, replace user and TOKEN; the asynchronous wrappers run the blocking calls on new
 * threads and report through callbacks, EventBus messages or toasts on the UI thread. A static
 * initializer starts a thread that re-checks the login every three minutes and clears the flag on
 * the checked user when the check fails. Helpers cover URL building, listing local .ecx files and
 * small string and bitmap tasks.
 */
package com.lanravo.ecxlib.network;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.ItemInfo;
import com.lanravo.ecxlib.data.LoginUserInfo;
import com.lanravo.ecxlib.eventbus.CodeRecvMsg;
import com.lanravo.ecxlib.eventbus.PwdChangeMsg;
import com.lanravo.ecxlib.network.common.LoginResult;
import com.lanravo.ecxlib.network.response.LoginResponse;
import com.lanravo.ecxlib.network.response.UrlFilelistResponse;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebCommonData {
    /**
     * Set to 0 after each doPostTimeout that reads a full response and to 1 after any exception in
     * it. It is shared by every thread, so it only describes whichever request finished last.
     */
    public static int ERR_Network = 0;          //最近一次网络调用是不是网络不好
    /**
     * The login methods overwrite these, and loadUserInfoPrefrence reloads them. getYunUrl() and
     * the registration calls build their address from schUrl, so schUrl must be non-null before
     * they run.
     */
    public static String schUserId, schPassWord, schUrl;
    public static String SCH_NAME = "边写边讲";
    /**
     * Sent by doPostTimeout as the Cookie header "NAME=ID". While the ID is null no cookie is
     * sent, and the next response's Set-Cookie fills both fields.
     */
    public static String SCH_JSESSIONID, SCH_JSESSIONNAME;
    public static boolean autologin = true;        //判断是否自动登录
    /**
     * Set true at the start and false at the end of the checkVipInfo and loadUrlFilelist threads.
     * It is one flag, not a count, so when two jobs overlap it reads false as soon as either one
     * finishes.
     */
    public static boolean isBusy;
    /**
     * Login methods and resetSession replace this object instead of editing it. Because of that,
     * the polling thread can keep a reference to the older object and change only that one.
     */
    public static LoginUserInfo user = new LoginUserInfo();

    /**
     * Request body reused by every poll: a single form field "json" that holds the islogin
     * request.
     */
    public static Map ISLoginMap = new HashMap();
    static {
        // A static block runs once, when the class is first used, so the polling thread starts the
        // first time any member of this class is touched.
        ISLoginMap.put("json", "{action:'myLoginAction',operation:'islogin',dest:'YktUser',parameter:{}}");

        //每3分钟向服务器确认一次登录状态
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends only through the break below. InterruptedException is caught
                // inside the loop, so interrupting the thread just cuts one sleep short and the
                // polling goes on.
                while (true) {
                    try {
                        // Starts false, so any path that does not confirm success ends with
                        // u.islogin = false. That covers a user who is not logged in, a missing
                        // URL, an empty reply and an unparsable reply. For example, a network
                        // failure makes doPost return "", and new JSONObject("") throws
                        // JSONException.
                        boolean online = false;
                        //只标记被检查的用户下线，检查期间重新登录换上的user不受影响
                        LoginUserInfo u = user;
                        if (u.islogin) {
                            // When the stored cookie name is exactly this literal, the thread
                            // leaves the loop and polling stops for the rest of the process. The
                            // test is made only while a user is logged in.
                            if ("_my_web_sessionid".equals(SCH_JSESSIONNAME)){
                                break;
                            }
                            // The poll goes to the URL the checked user logged in with, not to
                            // schUrl. The request is not forced, so the stored session cookie goes
                            // with it.
                            if (u.url != null && u.url.length() > 1) {
                                String url = u.url + "DoAction.action";
                                String ret = WebCommonData.doPost(url, ISLoginMap, false);
                                Log.e("TAG", ret);
                                try {
                                    JSONObject json = new JSONObject(ret);
                                    // The comparison ignores case. A reply without a "result"
                                    // field throws JSONException and leaves online false.
                                    online = json.getString("result").toLowerCase().equals("success");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (!online) {
                            u.islogin = false;
                        }
                        // The sleep comes after the check, so the first check runs as soon as the
                        // class loads. Usually no one is logged in by then, so that first check
                        // only marks the initial empty user.
                        Thread.sleep( 180000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Copied from user.token on each successful login or login check, and set to null by a
     * successful doLogout.
     */
    public static String TOKEN = null;
    /**
     * Built from schUrl, while most request methods here use user.url. getYunUrl calls toLowerCase
     * on schUrl, so schUrl must be set first.
     */
    public static String getActionAddress(){
        return getYunUrl()+"DoAction.action";
    }

    /**
     * Reloads everything from the "perference" file only when forced or when no usable session id
     * (null or shorter than 2 characters) is in memory. Repeated calls therefore keep a live
     * in-memory session.
     */
    public static void loadUserInfoPrefrence(Context context, boolean force, String defurl, String defSchName) {
        if(force||SCH_JSESSIONID==null||SCH_JSESSIONID.length()<2) {
            SharedPreferences sp = context.getSharedPreferences("perference", Activity.MODE_PRIVATE);
            schUserId = sp.getString("yunUserId", "");
            schPassWord = sp.getString("yunPassword", "");
            SCH_NAME = sp.getString("SCH_NAME", defSchName);
            setSchUrl(sp.getString("SCH_URL", defurl));
            // The default is the field's current value, so a key missing from the file leaves the
            // in-memory cookie as it was.
            SCH_JSESSIONID = sp.getString("SCH_JSESSIONID", SCH_JSESSIONID);
            SCH_JSESSIONNAME = sp.getString("SCH_JSESSIONNAME", SCH_JSESSIONNAME);
        }
        // This fallback runs even when the reload above was skipped. For example, a stored SCH_URL
        // of "abc" becomes null in setSchUrl and is then replaced by defurl.
        if(defurl!=null&&(schUrl==null||schUrl.length()<4)) {
            schUrl = defurl;
        }
    }
    /**
     * Writes only after a cookie name has been captured, which needs more than 1 character.
     * schUserId and schPassWord are read back by loadUserInfoPrefrence but are not written here.
     */
    public static void saveUserInfoPrefrence(Context context){
        if (SCH_JSESSIONNAME != null&&SCH_JSESSIONNAME.length() > 1) {
            SharedPreferences sp = context.getSharedPreferences("perference", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("SCH_NAME", SCH_NAME);
            editor.putString("SCH_URL", schUrl);
            editor.putString("SCH_JSESSIONNAME", SCH_JSESSIONNAME);
            editor.putString("SCH_JSESSIONID", SCH_JSESSIONID);
            // commit writes to disk before returning, so it blocks the calling thread until the
            // file is saved.
            editor.commit();
        }
    }
    /***
     * 查询会员权限，更新录制时长限制
     */
    public static void checkVipInfo()
    {
        // user.url is read on the caller's thread before the worker starts. A login that replaces
        // user while the request is running does not change where the request goes.
        final String yunUrl = WebCommonData.user.url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                isBusy = true;
                Map map = new HashMap();
                map.put("json", "{action:'MemberCheckAction',operation:'checkMemberPermission',dest:'MemberInfo',parameter:{ }}");
                String url = yunUrl+"DoAction.action";
                String strjson = WebCommonData.doPost(url, map, false);
                // doPost returns "" on failure, so a failed request skips parsing.
                // MainData.timelimite changes only on a success reply and otherwise keeps its
                // earlier value.
                if(strjson!=null&&strjson.length()>1) {
                    try {
                        JSONObject json = new JSONObject(strjson);
                        if ("success".equals(json.getString("result"))) {
                            json = json.getJSONObject("data");
                            // The server's ecxLengthLimit is multiplied by 60 in long arithmetic;
                            // for example, 30 becomes 1800.
                            MainData.timelimite = json.getInt("ecxLengthLimit")*60L;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isBusy = false;
            }
        }).start();
    }

    /**
     * The next doPostTimeout then sends no cookie and captures a fresh one. SCH_JSESSIONNAME and
     * TOKEN are left unchanged.
     */
    public static void resetSession() {
        user = new LoginUserInfo();
        SCH_JSESSIONID = null;
    }
    /**
     * Any value shorter than 4 characters is stored as null, which counts as no server address.
     */
    public static void setSchUrl(String  url) {
        if(url==null||url.length()<4) {
            schUrl = null;
        }else{
            schUrl = url;
        }
    }

    /**
     * Returns null when bmp is null or createBitmap throws.
     */
    public static Bitmap getThubImg(Bitmap bmp) {
        try {
            Matrix matrix = new Matrix();
            // The x and y factors are chosen separately, so the output is always 200x150 whatever
            // the source shape. An 800x600 source scales by 0.25 on both axes, while a 400x600
            // source scales by 0.5 and 0.25 and comes out stretched.
            matrix.setScale(200f / bmp.getWidth(), 150f / bmp.getHeight());
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), matrix, true);
        } catch (Exception e) {
            return null;
        }
    }
    /***
     * 创建一个讲单的提示
     * @param title
     * @param height
     * @return
     */
    public static TextView createInfoText(Activity context, String title,int height)
    {

        // Builds a centred, grey, full-width label with a transparent background. The height is
        // the value passed in the LayoutParams.
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        // The top margin is 300 minus half the height, so the label's middle sits 300 px below the
        // parent's top. With height 100 the margin is 250.
        params.setMargins(0,300-height/2,0, 0);//设置Margins
        tv.setLayoutParams(params);
        tv.setTextSize(20f);
        tv.setGravity(Gravity.CENTER);
        tv.setText(title);
        tv.setTextColor(Color.rgb(64,64,64));
        tv.setBackgroundColor(Color.argb(0,0,0,0));
        return tv;
    }
    /***************************************************
     * 获取依靠url的文件地址
     * @param url 基础地址
     * @param path ： /resource/img/r1.jpg或resource/img/r1.jpg
     * @return
     ****************************************************/
    public static String getFileUrlPath(String url,String path) {
        // Returns null for a null path. Otherwise a path starting with "/" is joined to the url's
        // parent, and any other path is added to the url as it is.
        if (null != path) {
            int index = path.indexOf("/");
            if (index == 0) {
                int i2 = url.lastIndexOf("/", url.length() - 2);
                if (i2 > 0) {
                    url = url.substring(0, i2);
                }
                url+=path;
            } else {
                url += path;
            }
            return url;
        }
        return null;
    }
    /**
     * Returns "" when the key is missing, because org.json's get throws and the empty catch leaves
     * value null. Present values come back through their toString.
     */
    public static String getStringValue(JSONObject json, String key) {
        String value = null;
        try {
            value = json.get(key).toString();
        }catch(Exception e){
        }
        if (null == value) {
            value = "";
        }
        return value;
    }
    /***
     * 获取类似后台的取值方式
     * @param value
     * @return
     */
    public static String getNoNullStr(Object value)
    {
        // Unlike getStringValue, this takes an object that is already in hand. null becomes "" and
        // anything else becomes its toString.
        String v;
        if(null==value){
            v="";
        }else{
            v=value.toString();
        }
        return v;
    }
    /**
     * Returns null whenever the URL cannot be built, the connection or read fails, or
     * BitmapFactory cannot decode the bytes.
     */
    public static Bitmap getUrlBitmap(String filepath) {
        Bitmap bmp = null;
        URL url=null;
        try {
            filepath=URLEncoder.encode(filepath,"utf-8").
                    replaceAll("\\+","%20").replaceAll("%3A",":").replaceAll("%2F","/");

            url = new URL(filepath);
        } catch (Exception e) {
            e.printStackTrace();
        }//创建URL
        // If the URL could not be built, url is still null here. The NullPointerException from
        // openConnection is caught below, and the method returns null.
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);//打开输入流，以便从服务器获取数据
            conn.connect();//连接服务器
            InputStream is = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(is); //将服务器返回的内容转成图片
            is.close();//关闭输入流

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /***
     * 取得本地文件
     * @param context
     * @return
     */
    public static ArrayList<ItemInfo> getLocalFiles(Context context)
    {
        // A missing or non-directory folder makes listFiles return null, and the result is an
        // empty list.
        ArrayList<ItemInfo> Ifna=new ArrayList<ItemInfo>();
        //首先取得指定目录的文件列表
        String filepath=getWKPath();
        File file=new File(filepath);
        try{
            // Each entry is kept or dropped by getItemIfnoFromFile, so folders and non-.ecx files
            // never appear in the list.
            File[] fs=file.listFiles();
            if(null!=fs){
                for(File f:fs){
                    ItemInfo inf=getItemIfnoFromFile(f);
                    if(inf!=null) {
                        Ifna.add(inf);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Sorted by ItemInfo's own ordering, not by the order listFiles returned.
        Collections.sort(Ifna);
        return Ifna;
    }

    /***
     * 从本地文件获取ItemInfo
     * @param f
     * @return
     */
    public static ItemInfo getItemIfnoFromFile(File f)
    {
        //ItemInfo仅取白板sdk的ecx文件
        ItemInfo f0=null;
        // Folders and other non-files return null, as do files whose extension is not ecx.
        if(f.isFile()) {
            // Lower-cased so that "lesson.ECX" also matches.
            String houzhui = getSuffix(f.getName()).toLowerCase();
            String picname="";
            if(houzhui.equals("ecx")){
            }else{
                return null;
            }
            f0 = new ItemInfo();
            f0.showname = getName(f.getName());
            f0.name = getName(f.getName());
            f0.path = f.getPath();
            f0.suffix = houzhui;
            picname="file://"+new File(getImagePath(f.getPath())).getPath();
            f0.imgpath =picname;
            f0.id=f.getPath();
            Date da = new Date(f.lastModified());
            // Uses the device's default time zone and locale.
            f0.pubtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(da);
        }
        return f0;
    }
    /***
     * 取得远程文件文件列表
     * @param filetype,filetype==""表示所有
     * @param fun
     */
    public static void loadUrlFilelist(final String filetype, final RemoteFileListCallback fun)
    {
        // user.url is read on the caller's thread, so every path rewrite below uses the host the
        // request actually went to.
        final String yunUrl = WebCommonData.user.url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                isBusy=true;
                Map map = new HashMap();
                // A null or empty filetype takes the "getalljiaoan" request in the else branch. A
                // non-empty one sends "listecx" with that value as the suffix filter.
                if(null!=filetype&&filetype.length()>=1){
                    JsonObject req = new JsonObject();
                    req.addProperty("action", "resourceAction");
                    req.addProperty("operation", "listecx");
                    req.addProperty("dest", "Resource");
                    req.addProperty("type", "");
                    JsonObject p1 = new JsonObject();
                    p1.addProperty("suffix", filetype);
                    // Both requests sort newest first by xcreate_time and ask for up to 1000 items
                    // in one page.
                    p1.addProperty("order", "xcreate_time desc");
                    JsonObject page = new JsonObject();
                    page.addProperty("pageSize", 1000);
                    p1.add("page", page);
                    req.add("parameter", p1);
                    map.put("json", req.toString());
                }else{
                    map.put("json","{action:'resourceAction',operation:'getalljiaoan',dest:'Resource',type:'',parameter:{ order:'xcreate_time desc',page:{pageSize:1000}}}");
                }
                String url = yunUrl+"DoAction.action";
                String strjson = WebCommonData.doPost(url, map, false);
                if(strjson!=null&&strjson.length()>1){
                    UrlFilelistResponse response = UrlFilelistResponse.parse(strjson);
                    // Compares the result ignoring case. Each item's relative path and image path
                    // are made into absolute URLs with getFileUrlPath, and the host is recorded so
                    // later requests can find the file's server.
                    if(response.result!=null &&"success".equals(response.result.toLowerCase())) {
                        for (ItemInfo f : response.data.list) {
                            f.imgpath = getFileUrlPath(yunUrl, f.imgpath);
                            f.path = getFileUrlPath(yunUrl, f.path);
                            f.hostUrl = yunUrl;
                        }
                        // Runs on the worker thread, not the UI thread, and only on success. On a
                        // failed request or a failure result, fun is never called.
                        fun.callback(response);
                    }
                }
                isBusy=false;
            }
        }).start();
    }

    /***
     * 取得图片列表
     * @param id
     * @return
     */
    public static List<String> loadImglist(String id) {
        // Runs synchronously, so it must be called off the UI thread. It returns null for any
        // failure or non-success result, including an empty reply, which makes new JSONObject
        // throw. On success it returns a new list holding each "list" entry as a string.
        Map map = new HashMap();
        JsonObject req = new JsonObject();
        req.addProperty("action", "resourceAction");
        req.addProperty("operation", "getjiaoan");
        req.addProperty("dest", "Resource");
        req.addProperty("type", "");
        JsonObject p1 = new JsonObject();
        p1.addProperty("id", id);
        req.add("parameter", p1);
        map.put("json", req.toString());
        String url = WebCommonData.user.url+"DoAction.action";
        String strjson = WebCommonData.doPost(url, map, false);
        // Stays null unless the reply is a success, so callers must tell null apart from an empty
        // list.
        List<String> li=null;
        try {
            JSONObject json = new JSONObject(strjson);
            String result = json.getString("result").toLowerCase();
            if(result.equals("success")) {
                json=json.getJSONObject("data");
                JSONArray jli=json.getJSONArray("list");
                li=new ArrayList<String>();
                int n=jli.length();
                for(int i=0;i<n;i++) {
                    li.add(jli.get(i).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return li;
    }
    /**
     * 发送带参数请求的POST请求
     * @param url 请求地址
     * @param params Map
     * @return
     */
    public static String doPost(String url, Map<String, Object> params,boolean isforceupdate) {
        // Uses a fixed 15-second timeout.
        return doPostTimeout(url,params,isforceupdate,15000);
    }

    /***
     * 获取Cookie
     * @return
     */
    public static String getCookieStr(){
        // Same "NAME=ID" form as the header doPostTimeout sends. When the fields are null it
        // yields the text "null=null".
        return SCH_JSESSIONNAME+"="+SCH_JSESSIONID;
    }


    /**
     * 发送带参数请求的POST请求
     * @param url 请求地址
     * @param params Map
     * @return
     */
    public static String doPostTimeout(String url, Map<String, Object> params,boolean isforceupdate,int timeout) {
        // Starts as "", so every failure returns an empty string. Only a null url returns null,
        // which is why callers check length() > 1 before parsing.
        String back="";
        if(url==null){
            return null;
        }
        HttpURLConnection urlConnection = null;
        try{
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setRequestProperty("contentType", "utf-8");
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // A forced request sends no cookie so the server starts a new session, and with no
            // stored id there is nothing to send.
            if(isforceupdate||SCH_JSESSIONID==null) {
            } else {
                urlConnection.setRequestProperty("Cookie", SCH_JSESSIONNAME + "=" + SCH_JSESSIONID);//Cookie设置
            }
            urlConnection.setRequestMethod("POST");
            // The timeout applies separately to connecting and to each blocking read.
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(timeout);
            urlConnection.setDoOutput(true);

            StringBuffer param = new StringBuffer();
            // Each value's toString is URL-encoded in UTF-8, while keys are appended unencoded in
            // HashMap order. {"json": "{a:1}"} becomes "json=%7Ba%3A1%7D". A null value throws,
            // and the request ends as a failure.
            for (String key: params.keySet())
            {
                if (param.length() > 0) {
                    param.append("&");
                }
                param.append(key).append("=").append(URLEncoder.encode(params.get(key).toString(),"UTF-8"));
            }
            // After encoding, the values are plain ASCII, so the default charset used by getBytes
            // leaves them unchanged.
            byte[] bypes = param.toString().getBytes();
            OutputStream output = urlConnection.getOutputStream();
            output.write(bypes);
            output.close();
            // HttpURLConnection throws here for HTTP error statuses such as 404 or 500. Such
            // replies are treated like network failures and return "".
            InputStream input = urlConnection.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            byte[] bytes = baos.toByteArray();
            baos.close();
            input.close();
            back =new String(bytes, "UTF-8");
            // A new cookie is only taken when none is held or the call is forced. During a normal
            // session any other Set-Cookie is ignored.
            if(SCH_JSESSIONID==null||isforceupdate){
                // When several Set-Cookie headers arrive, getHeaderField returns only the last
                // one.
                String headerCookies = urlConnection.getHeaderField("Set-Cookie");
                // Reads name=value pairs one ";" at a time and keeps the first whose name contains
                // "sessionid", ignoring case. "JSESSIONID=AB12; Path=/" stores name "JSESSIONID"
                // and id "AB12". A pair with no ";" after it ends the scan without storing
                // anything.
                while(headerCookies!=null&&headerCookies.length()>0){
                    int i1 = headerCookies.indexOf("=");
                    int i2 = headerCookies.indexOf(";");
                    if(i1<=0||i2<=0) {
                        break;
                    }
                    String sessionId = headerCookies.substring(i1+1,i2);
                    String sessionNm = headerCookies.substring(0,i1);
                    if(sessionNm.toLowerCase().indexOf("sessionid")>=0){
                        SCH_JSESSIONNAME = sessionNm;
                        SCH_JSESSIONID= sessionId;
                        break;
                    }else{
                        headerCookies = headerCookies.substring(i2+1);
                    }
                }
            }
            // Reached only after the whole body has been read, so a success here means the server
            // answered.
            ERR_Network = 0;
        }
        catch (Exception e) {
            e.printStackTrace();
            ERR_Network = 1;
        }
        finally {
            // disconnect runs on both success and failure, so the connection is released either
            // way.
            if (urlConnection != null) urlConnection.disconnect();
        }
        return back;
    }

    /**
     * 获取全URL地址
     * @return
     */
    public static String getYunUrl() {
        // Expands the stored schUrl. schUrl must be non-null, because the overload calls
        // toLowerCase on it.
        return getYunUrl(schUrl);
    }
    public static String getYunUrl(String yunUrl) {
        String qianzhui="";
        String lower=yunUrl.toLowerCase();
        int idx=lower.indexOf("/");
        if(idx<0){
            yunUrl+="/newweb/";
        }
        qianzhui=yunUrl;
        idx=lower.indexOf("http");
        if(idx!=0){
            qianzhui="http://"+qianzhui;
        }
        return qianzhui;
    }
    /**
     * 获取服务器名称
     * @return
     */
    public static String getHostName()
    {
        String url=getYunUrl();
        int idx=url.lastIndexOf("/",url.length()-2);
        if(idx>10){
            url=url.substring(0,idx);
        }
        idx=url.indexOf("://");
        if(idx>0){
            url=url.substring(idx+3);
        }
        return url;
    }
    public static String getHostRoot()
    {
        String url=getYunUrl();
        int idx=url.lastIndexOf("/",url.length()-2);
        if(idx>10){
            url=url.substring(0,idx);
        }
        return url;
    }
    /***
     * 获取URL根部
     * @return
     */
    public static String getRootUrl()
    {
        String url = getYunUrl();
        int idx=url.toLowerCase().lastIndexOf("/",url.length()-2);
        if(idx>0){
            url=url.substring(0,idx+1);
        }
        return url;
    }


    /***
     * 进行qq登录
     * @param userId
     * @param userName
     * @param token
     * @param expires
     * @return
     */
    public static boolean doQQLogin(String userId,String userName,String token,String expires)
    {
        // getYunUrl always returns at least "http" plus the input, so this length check passes
        // whenever schUrl is set.
        String yunUrl = WebCommonData.getYunUrl();
        if(yunUrl.length()>0) {
            // Normalising again leaves the URL unchanged, because it already has a scheme and a
            // slash.
            yunUrl =getYunUrl(yunUrl);
            Map map = new HashMap();
            JsonObject req = new JsonObject();
            req.addProperty("action", "myLoginAction");
            req.addProperty("dest", "User");
            req.addProperty("operation", "qqlogin");
            JsonObject p1 = new JsonObject();
            p1.addProperty("userid", userId);
            p1.addProperty("name", userName);
            p1.addProperty("type", "1");
            p1.addProperty("token", token);
            p1.addProperty("expires", expires);
            req.add("parameter", p1);
            map.put("json", req.toString());
            String url = yunUrl+"DoAction.action";
            // Forced, so no old cookie is sent and the reply's session cookie replaces the stored
            // one. On failure user and TOKEN are left as they were.
            String strjson=WebCommonData.doPost(url, map, true);
            LoginResponse response = LoginResponse.parse(strjson);
            // On success the server's user object becomes user, with the caller's id, a default
            // display name when none came back, the login flag and the normalised URL.
            if(response!=null && response.result.toLowerCase().equals("success")) {
                user = response.data;
                user.id=userId;
                TOKEN=user.token;
                if(user.username ==null){
                    user.username ="QQ用户";
                }
                user.islogin=true;
                user.url = yunUrl;
                user.isQQUser=true;
                return true;
            }
        }
        return false;
    }

    /***
     * 进行微信登录
     * @param userId
     * @param userName
     * @param token
     * @return
     */
    public static boolean doWeiXinLogin(String userId,String userName,String token)
    {
        String yunUrl = WebCommonData.getYunUrl();
        if(yunUrl.length()>0) {
            yunUrl =getYunUrl(yunUrl);
            Map map = new HashMap();
            JsonObject req = new JsonObject();
            req.addProperty("action", "myLoginAction");
            req.addProperty("dest", "User");
            req.addProperty("operation", "wechatlogin");
            JsonObject p1 = new JsonObject();
            p1.addProperty("openid", userId);
            p1.addProperty("name", userName);
            p1.addProperty("type", "1");
            p1.addProperty("token", token);
            req.add("parameter", p1);
            map.put("json", req.toString());
            String url = yunUrl+"DoAction.action";
            String strjson=WebCommonData.doPost(url, map, true);
            LoginResponse response = LoginResponse.parse(strjson);
            if(response!=null && response.result.toLowerCase().equals("success")) {
                user = response.data;
                user.id=userId;
                TOKEN=user.token;
                if(user.username ==null){
                    user.username ="微信用户";
                }
                user.islogin=true;
                user.url = yunUrl;
                user.isQQUser=true;
                return true;
            }
        }
        return false;
    }
    /***
     * 进行登录
     * @param context
     * @return 登录结果及返回的json字符串
     */
    public static LoginResult doLogin(Context context,String yunUrl,String id,String password)
    {
        // With an empty yunUrl no request is made, and the new LoginResult is returned as it was
        // built.
        LoginResult lresult = new LoginResult();
        if(yunUrl.length()>0) {
            yunUrl =getYunUrl(yunUrl);
            Map map = new HashMap();
            JsonObject req = new JsonObject();
            req.addProperty("action", "myLoginAction");
            req.addProperty("operation", "sLogin");
            req.addProperty("dest", "YktUser");
            JsonObject p1 = new JsonObject();
            p1.addProperty("username", id);
            p1.addProperty("password", password);
            req.add("parameter", p1);
            map.put("json", req.toString());
            String url = yunUrl+"DoAction.action";
            // A forced request, so a successful login leaves the new session cookie in
            // SCH_JSESSIONNAME and SCH_JSESSIONID.
            String strjson=WebCommonData.doPost(url, map, true);
            LoginResponse response = LoginResponse.parse(strjson);
            if(response!=null&&response.result.toLowerCase().equals("success")) {
                lresult.isok = true;
                user = response.data;
                user.islogin=true;
                user.url = yunUrl;
                user.id = id;//用登录名作为id
                TOKEN=user.token;
                schUserId = id;
                schPassWord = password;
                schUrl = yunUrl;
            }
            // The raw reply is returned even on failure, so the caller can read the server's
            // message.
            lresult.strJson = strjson;
        }
        return lresult;
    }
    /***
     * 进行短信登录
     * @param context
     * @return 登录结果及返回的json字符串
     */
    public static LoginResult doLoginSms(Context context,String yunUrl,String id,String sms)
    {
        // Follows the password login, but uses the phone number and SMS code and the "smslogin"
        // operation.
        LoginResult lresult = new LoginResult();
        if(yunUrl.length()>0) {
            yunUrl =getYunUrl(yunUrl);
            Map map = new HashMap();
            JsonObject req = new JsonObject();
            req.addProperty("action", "LoginFun");
            req.addProperty("operation", "smslogin");
            req.addProperty("dest", "User");
            JsonObject p1 = new JsonObject();
            p1.addProperty("phone", id);
            p1.addProperty("sms", sms);
            req.add("parameter", p1);
            map.put("json", req.toString());
            String url = yunUrl+"DoAction.action";
            String strjson=WebCommonData.doPost(url, map, true);
            LoginResponse response = LoginResponse.parse(strjson);
            if(response!=null&&response.result.toLowerCase().equals("success")) {
                lresult.isok = true;
                user = response.data;
                user.islogin=true;
                user.url = yunUrl;
                // The id and stored account name come from the username the server returned, not
                // from the phone number passed in.
                user.id = user.username;//用登录名作为id
                TOKEN=user.token;
                schUserId = user.id;
                // Stored as an empty string rather than the SMS code.
                schPassWord = "";
                schUrl = yunUrl;
            }
            lresult.strJson = strjson;
        }
        return lresult;
    }

    /***
     * 使用token进行免密码登录
     * @param context   context
     * @param yunUrl    登录的地址
     * @param token     token
     * @return
     */
    public static boolean doLogin(Context context,String yunUrl,String token)
    {
        // Token login returns only a boolean and no reply text.
        boolean isok = false;
        if(yunUrl.length()>0) {
            yunUrl =getYunUrl(yunUrl);
            Map map = new HashMap();
            JsonObject req = new JsonObject();
            req.addProperty("action", "myLoginAction");
            req.addProperty("operation", "tLogin");
            req.addProperty("dest", "YktUser");
            JsonObject p1 = new JsonObject();
            p1.addProperty("token", token);
            req.add("parameter", p1);
            map.put("json", req.toString());
            String url = yunUrl+"DoAction.action";
            String strjson=WebCommonData.doPost(url, map, true);
            LoginResponse response = LoginResponse.parse(strjson);
            if(response!=null&&response.result.toLowerCase().equals("success")) {
                isok=true;
                user = response.data;
                user.islogin=true;
                user.url = yunUrl;
                TOKEN=user.token;
                // The token itself is kept as the account id, and the stored password becomes
                // null.
                schUserId = token;
                schPassWord = null;
                schUrl = yunUrl;
            }
        }
        return isok;
    }
    /**
     * 登出
     * @param context
     * @return
     */
    public static boolean doLogout(Context context)
    {
        // Uses user.url, which must be non-null. The request is forced, so it is sent without the
        // stored cookie.
        boolean isok = false;
        String yunUrl = user.url;
        if(yunUrl.length()>0) {
            yunUrl =getYunUrl(yunUrl);
            Map map = new HashMap();
            map.put("json", "{action:'LoginFun',operation:'logout',dest:'User'}");
            String url = yunUrl+"DoAction.action";
            String strjson=WebCommonData.doPost(url, map, true);
            LoginResponse response = LoginResponse.parse(strjson);
            if(response!=null&&response.result.toLowerCase().equals("success")) {
                isok = true;
                // The user object is kept with its flag cleared. The in-memory SCH_JSESSIONID is
                // not changed, but null is saved under the SCH_JSESSIONID preference key.
                user.islogin=false;
                TOKEN=null;
                schUserId = null;
                schPassWord = null;
                MainData.savePrefrence(context, "SCH_JSESSIONID", null);
            }
        }
        return isok;
    }
    /**
     * 判断是否已经登录
     * @param context
     * @return
     */
    public static boolean checklogin(Context context,String yunUrl)
    {
        // Unlike the logins, this request carries the stored cookie, so it succeeds only for a
        // session the server still holds. In that case it rebuilds user from the reply.
        if(yunUrl.length()>0) {
            yunUrl =getYunUrl(yunUrl);
            Map map = new HashMap();
            map.put("json", "{action:'myLoginAction',operation:'islogin',dest:'YktUser'}");
            String url = yunUrl+"DoAction.action";
            // Not forced, so a cookie already held is kept and reused.
            String strjson=WebCommonData.doPost(url, map, false);
            LoginResponse response = LoginResponse.parse(strjson);
            if(response!=null&&response.result.toLowerCase().equals("success")) {
                user = response.data;
                user.islogin=true;
                user.url = yunUrl;
                user.id = user.username;
                TOKEN=user.token;
                schUserId = user.username;//保存最近一次登录的账号
                schUrl = yunUrl;
                return true;
            }
        }
        return false;
    }

    /***
     * 返回SubSite属性表
     * @param context
     * @return 属性表
     */
    public static Map checkSiteAttr(Context context,String yunUrl)
    {
        // Returns an empty map when yunUrl is empty or the request or parse fails. Otherwise the
        // map holds each top-level field of "data" as a string.
        Map attrs = new HashMap();
        if(yunUrl.length()>0) {
            yunUrl =getYunUrl(yunUrl);
            Map map = new HashMap();
            map.put("json", "{action:'LoginFun',operation:'siteattr',dest:'SubSite'}");
            String url = yunUrl+"DoAction.action";
            String strjson=WebCommonData.doPost(url, map, false);
            try {
                JsonParser parser = new JsonParser(); //创建JSON解析器
                JsonObject json= parser.parse(strjson).getAsJsonObject();
                String result = json.get("result").getAsString().toLowerCase();
                if(result.equals("success")) {
                    JsonObject data = json.getAsJsonObject("data");
                    if(data!=null) {
                        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
                            String key = entry.getKey();
                            // A nested object or array value makes getAsString throw. That ends
                            // the loop, and the entries gathered so far are returned.
                            String v = data.get(key).getAsString();
                            attrs.put(key, v);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return attrs;
    }



    /*----------------------------------------异步调用-------------------------------------------*/
    public static interface RemoteFileListCallback {
        /**
         * Receives the UrlFilelistResponse typed as Object, on the worker thread.
         */
        public void callback(Object response);
    }
    /***
     * 登录
     * @param url
     * @param username
     * @param userpwd
     * @param fun
     */
    public static void doLogin(final Context context,final String url, final String username, final String userpwd, final LoginCallback fun)
    {
        // Each wrapper below starts a new thread per call and calls fun on that thread, not the UI
        // thread. fun must be non-null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Passes the server's raw reply along, so the callback gets its message even when
                // the login fails.
                LoginResult result=WebCommonData.doLogin(context,url, username, userpwd);
                fun.callback(result.isok, result.strJson);
            }
        }).start();
    }
    /***
     * 短信登录
     * @param url
     * @param username
     * @param sms
     * @param fun
     */
    public static void doLoginWithSms(final Context context, final String url, final String username, final String sms, final LoginCallback fun)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginResult result=WebCommonData.doLoginSms(context, url, username, sms);
                fun.callback(result.isok, result.strJson);
            }
        }).start();
    }



    /***
     * 检查登录状态
     * @param url
     * @param fun
     */
    public static void doCheckLogin(final Context context,final String url,final LoginCallback fun)
    {
        // The callback gets null as its text, because checklogin returns no reply.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isok = checklogin(context,url);
                fun.callback(isok,null);
            }
        }).start();
    }
    /***
     * 获取站点属性
     * @param url
     * @param fun
     */
    public static void doCheckSiteStatus(final Context context, final String url,final AttrCallback fun)
    {
        // The callback gets the map from checkSiteAttr, which is empty on any failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map siteAttr = checkSiteAttr(context,url);
                fun.callback(siteAttr);
            }
        }).start();
    }

    /***
     * 免密登录
     * @param url
     * @param token
     * @param fun
     */
    public static void doLogin(final Context context,final String url,final String token,final LoginCallback fun)
    {
        // Runs the token overload, not the password one, since the four-argument signature picks
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isok = doLogin(context,url, token);
                fun.callback(isok,null);
            }
        }).start();
    }

    /***
     * 登出
     * @param context
     * @param fun
     */
    public static void doWebLogout(final Context context, final LoginCallback fun)
    {
        // Logs out with the stored user.url, the same way as doLogout.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isok = doLogout(context);
                fun.callback(isok,null);
            }
        }).start();
    }
    /**
     * 注册功能************************************************************************
     */

    public static void getPhoneCode(final Activity context, final String phone,final boolean isregistertype)
    {
        // Requests an SMS code, then posts CodeRecvMsg(0) on success or CodeRecvMsg(-2) on
        // failure, with a toast. Both are posted through runOnUiThread so listeners and the toast
        // run on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getYunUrl()+"DoAction.action";
                JsonObject json = new JsonObject();
                json.addProperty("action", "LoginFun");
                json.addProperty("operation", "sms");
                json.addProperty("dest", "User");
                JsonObject p1 = new JsonObject();
                p1.addProperty("phone", phone);
                // For registration, the number is also sent as chkphone.
                if(isregistertype){
                    p1.addProperty("chkphone", phone);
                }
                json.add("parameter",p1);
                JsonObject ret = null;
                try {
                    Map<String,Object> map = new HashMap();
                    map.put("json",json.toString());
                    String txt=doPost(url,map,false);
                    JsonParser parser = new JsonParser();
                    ret = parser.parse(txt).getAsJsonObject();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This result check is case-sensitive, unlike the login methods.
                if(ret!=null && "success".equals(ret.get("result").getAsString())){
                    context.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new CodeRecvMsg(0));
                            Toast.makeText(context, "验证码已经发送，请查收。", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else{
                    // A final copy is needed for the inner Runnable. It may be null after a failed
                    // request, and then the default message is shown.
                    final JsonObject finalRet = ret;
                    context.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new CodeRecvMsg(-2));
                            String infotxt = "获取验证码失败！";
                            if(finalRet !=null&&finalRet.get("info")!=null){
                                infotxt = finalRet.get("info").getAsString();
                            }
                            Toast.makeText(context, infotxt, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Registers with a name, password, phone number and SMS code. Success posts CodeRecvMsg(0);
     * failure shows the server's "info" or a default text and posts CodeRecvMsg(-1).
     */
    public static void webregister2(final Activity context, final String name,final String password,final String userTel, final String smsCode)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getYunUrl()+"DoAction.action";
                JsonObject json = new JsonObject();
                json.addProperty("action", "LoginFun");
                json.addProperty("operation", "register");
                json.addProperty("dest", "User");
                JsonObject p1 = new JsonObject();
                p1.addProperty("name", name);
                p1.addProperty("password", password);
                p1.addProperty("phone", userTel);
                p1.addProperty("sms", smsCode);
                json.add("parameter",p1);
                JsonObject ret = null;
                try {
                    Map<String,Object> map = new HashMap();
                    map.put("json",json.toString());
                    String txt=doPost(url,map,false);
                    JsonParser parser = new JsonParser();
                    ret = parser.parse(txt).getAsJsonObject();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The failure message is built on the worker thread, and only the toast and the
                // event go to the UI thread.
                if(ret!=null && "success".equals(ret.get("result").getAsString())){
                    context.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new CodeRecvMsg(0));
                        }
                    });
                }else{
                    // Replaced by the server's "info" field when the reply has one.
                    String infotxt = "操作失败！";
                    if(ret!=null&&ret.get("info")!=null){
                        infotxt = ret.get("info").getAsString();
                    }
                    final String finalInfotxt = infotxt;
                    context.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            Toast.makeText(context, finalInfotxt, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new CodeRecvMsg(-1));
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Same flow as webregister2, but the username is sent as the phone number together with type
     * "1".
     */
    public static void webregister(final Activity context, final String username,final String password,final String phonecode)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getYunUrl()+"DoAction.action";
                JsonObject json = new JsonObject();
                json.addProperty("action", "LoginFun");
                json.addProperty("operation", "register");
                json.addProperty("dest", "User");
                JsonObject p1 = new JsonObject();
                // This type field is not sent by webregister2.
                p1.addProperty("type", "1");
                p1.addProperty("phone", username);
                p1.addProperty("password", password);
                p1.addProperty("sms", phonecode);
                json.add("parameter",p1);
                JsonObject ret = null;
                try {
                    Map<String,Object> map = new HashMap();
                    map.put("json",json.toString());
                    String txt=doPost(url,map,false);
                    JsonParser parser = new JsonParser();
                    ret = parser.parse(txt).getAsJsonObject();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(ret!=null && "success".equals(ret.get("result").getAsString())){
                    context.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new CodeRecvMsg(0));
                        }
                    });
                }else{
                    String infotxt = "操作失败！";
                    if(ret!=null&&ret.get("info")!=null){
                        infotxt = ret.get("info").getAsString();
                    }
                    final String finalInfotxt = infotxt;
                    context.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            Toast.makeText(context, finalInfotxt, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new CodeRecvMsg(-1));
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Resets a password with an SMS code, reporting through PwdChangeMsg(0) on success or
     * PwdChangeMsg(-1) on failure instead of CodeRecvMsg.
     */
    public static void webchangepwd(final Activity context, final String username,final String password,final String phonecode)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = getYunUrl()+"DoAction.action";
                JsonObject json = new JsonObject();
                json.addProperty("action", "LoginFun");
                json.addProperty("operation", "smschpwd");
                json.addProperty("dest", "User");
                JsonObject p1 = new JsonObject();
                p1.addProperty("phone", username);
                p1.addProperty("password", password);
                p1.addProperty("sms", phonecode);
                json.add("parameter",p1);
                JsonObject ret = null;
                try {
                    Map<String,Object> map = new HashMap();
                    map.put("json",json.toString());
                    String txt=doPost(url,map,false);
                    JsonParser parser = new JsonParser();
                    ret = parser.parse(txt).getAsJsonObject();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only success skips the toast. The caller learns of it from the event alone.
                if(ret!=null && "success".equals(ret.get("result").getAsString())){
                    context.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new PwdChangeMsg(0));
                        }
                    });
                }else{
                    String infotxt = "操作失败！";
                    if(ret!=null&&ret.get("info")!=null){
                        infotxt = ret.get("info").getAsString();
                    }
                    final String finalInfotxt = infotxt;
                    context.runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            Toast.makeText(context, finalInfotxt, Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new PwdChangeMsg(-1));
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Android 工具接口************************************************************************
     */


    /**
     * 判断SDCard是否存在[当没有外挂SD卡时，内置ROM也被识别为存在sd卡]
     *
     * @return
     */
    public static boolean hasSDCard() {
        // Only MEDIA_MOUNTED counts, so read-only or unmounted storage returns false.
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        }
        return true;
    }

    /**
     * 获取白板文件目录
     * @return
     */
    public static String getWKPath(){
        return MainFun.getWKPath();
    }

    /*-------------------------------------------------------------------*/
    public static String getSuffix(String str) {
        // Takes the text after the last dot: "a.b.ecx" gives "ecx", and a name with no dot gives
        // "".
        int i = str.lastIndexOf('.');
        if (i < 0)
            return "";
        return str.substring(i + 1);
    }

    /**
     * Drops the text from the last dot on: "a.b.ecx" gives "a.b", and a name with no dot comes
     * back unchanged.
     */
    public static String getName(String str) {
        int i = str.lastIndexOf('.');
        if (i < 0)
            return str;
        return str.substring(0, i);
    }

    /**
     * Swaps the last extension for .png, or adds .png when there is none: "lesson.ecx" gives
     * "lesson.png".
     */
    public static String getImagePath(String name0) {
        int i = name0.lastIndexOf('.');
        if (i < 0)
            return name0 + ".png";
        return name0.substring(0, i) + ".png";
    }



    /*------------------------------登入判断-----------------------------------------------*/
    /**
     * 实现用户是否登录
     */
    public static boolean isLogin() {
        // Reads the current user's flag. Logins and checklogin set it, and a failed poll or a
        // logout clears it.
        if(user.islogin){
            return true;
        }else{
            return false;
        }
    }
}
