package com.lanravo.ecxlib.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.lanravo.ecxlib.BaseActivity;
import com.lanravo.ecxlib.R;
import com.lanravo.ecxlib.data.EcwBean;
import com.lanravo.ecxlib.data.EcwDoc;
import com.lanravo.ecxlib.data.EcwDrawObj;
import com.lanravo.ecxlib.data.EcwSwt;
import com.lanravo.ecxlib.data.ItemInfo;
import com.lanravo.ecxlib.data.POINT;
import com.lanravo.ecxlib.data.base.Constants;
import com.lanravo.ecxlib.data.base.RawSoundDataItem;
import com.lanravo.ecxlib.data.base.TimeObj;
import com.lanravo.ecxlib.eventbus.CommonMsg;
import com.lanravo.ecxlib.eventbus.EcxSaveQuitEvent;
import com.lanravo.ecxlib.item.XItemImage;
import com.lanravo.ecxlib.item.XItemLine;
import com.lanravo.ecxlib.item.XItemPen;
import com.lanravo.ecxlib.item.XItemShapeError;
import com.lanravo.ecxlib.item.XItemShapeRect;
import com.lanravo.ecxlib.item.XItemShapeRight;
import com.lanravo.ecxlib.item.XItemShapeRound;
import com.lanravo.ecxlib.item.XItemShapeRoundRect;
import com.lanravo.ecxlib.item.XItemYGPen;
import com.lanravo.ecxlib.network.DownloadManager;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.ecxlib.view.MainView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.sourceforge.jaad.aac.Decoder;
import net.sourceforge.jaad.aac.SampleBuffer;
import net.sourceforge.jaad.adts.ADTSDemultiplexer;

import org.json.JSONObject;

/**
 * 编辑、录制与播放的核心数据和操作
 */
public class MainFun extends MainData {
    
    public static EcwBean ecwbean = new EcwBean();
    
    public static boolean preMode = true;

    //数据处理状态东东
    /******************************************/
    public static boolean editMode = true;  //编辑模式，编辑模式播放的模式之分
    public static boolean swtMode = false;  //回放段模式
    public static EcwDoc preDoc = null;
    public static EcwSwt preSwt = null;
    public static int pre_curDrawItemPos = 0;
    public static int m_curDrawItemPos = 0;
    public static boolean isNeedRedraw = true;
    public static boolean isNeedUpdate = false;  //实际上需要更新数据
    public static boolean isNeedResetFrontCanvas = false; //需要重置FRONTCANVAS
    /******************************************/
    public static int curEditDocId = 0;
    public static int curSwtId = 0;   
    /******************************************/ 
    //选择与编辑
    public static EcwDrawObj g_curitem = null;
    public static int g_selectitemIdx = -1;
    public static boolean isDragDelete = false;   //拖动删除
    
    public static boolean isDragScale = false;  //拖动改变大小
    public static int scaleType = 0;

    public static boolean isDragMove = false;     //拖动移动
    private static boolean mouseNewReserch = false;
  
    public static POINT lockPoint = new POINT(0,0);
    public static float movestartx = 0; //这是控制点的起始X，Y
    public static float movestarty = 0;
    public static float itemstartx = 0;//这是对应ITEM的检查点的起始X Y
    public static float itemstarty = 0;
    /******************************************/
    /******************************************/
        //播放声音和录制声音
    public static RecorderTask jkbRecoder = new RecorderTask();
    public static PlayAudioTask jkbPlayer = new PlayAudioTask();;
    public static TaskBase curAudio = jkbRecoder;  
    
   /******************************************/
   private static MainView mainview = null;
   public static Map<String,Boolean> rightMap = null;
   
   public static void loadRightFromPrefrence(Context context){
       rightMap = new HashMap<String,Boolean>();
       SharedPreferences preference = context.getSharedPreferences("perference", Context.MODE_PRIVATE);
		int iflag = Integer.parseInt(preference.getString(Manifest.permission.WRITE_EXTERNAL_STORAGE,String.valueOf(0)));
		if(iflag!=0){
			rightMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, iflag==1);
		}
       for(String key:BaseActivity.getPermissionMap().keySet()){
    	   iflag = Integer.parseInt(preference.getString(key,String.valueOf(0)));
   		   if(iflag!=0){
   			rightMap.put(key, iflag==1);
   		   }
       }
		iflag = Integer.parseInt(preference.getString("right_group_bxbj",String.valueOf(0)));
		if(iflag>0){
			rightMap.put("right_group_bxbj", iflag==1);
		}
   }
   public static void saveRightToPrefrence(Context context,String key,int iflag){
	   SharedPreferences.Editor prefrencedit =context.getSharedPreferences("perference", Context.MODE_PRIVATE).edit();
	   prefrencedit.putString(key, String.valueOf(iflag));
	   prefrencedit.commit();
	   if(rightMap!=null){
		   rightMap.put(key, iflag==1);
	   }
   }
   public static boolean existRightKey(Context context,Collection<String> keys){
	   if(rightMap==null){
		   loadRightFromPrefrence(context);
	   }
	   for (String key:keys) {
		   if(!rightMap.containsKey(key)){
			   return false;
		   }
	   }
	   return true;
   }
   public static boolean existRightKey(Context context,String key){
	   if(rightMap==null){
		   loadRightFromPrefrence(context);
	   }
	   if(!rightMap.containsKey(key)){
		   return false;
	   }
	 return true;
   }
    
   //获取微课目录
    public static String getWKPath() {
        String filepath = mainview.getContext().getFilesDir().getPath();
        File file = new File(filepath + "/微课");
        if (!file.exists())
            file.mkdir(); //如果文件夹不存在，则创建一个新文件夹  
        return file.getPath();
    }
    public static int tmpimgfilecount = 1000;
    public static String getTmpFileName(){
        return getWKPath() + "/tmp_thub_dybao" +(tmpimgfilecount++)+".png"; 
    }
    public static void saveBitmap2File(Bitmap bm,String file){
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();  
            bm.compress(Bitmap.CompressFormat.PNG, 90, bout);  
            bout.flush();
            bout.close();
            //建立输出文件流
            FileOutputStream out = new FileOutputStream(new File(file));
            try {
                out.write(bout.toByteArray());
                out.flush();
            } finally {
                out.close();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
    public static String encodeBase64File(String path) {
        byte[] buffer = null;
        String result = null;
 
        try {
            File file = new File(path);
            FileInputStream fin = new FileInputStream(file);
            buffer = new byte[(int) file.length()];
            fin.read(buffer);
            fin.close();
            result = Base64.encodeToString(buffer, Base64.NO_WRAP);
            
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }
    public static byte[] getFileBytes(String path) {
        byte[] buffer = null;
        try {
            File file = new File(path);
            FileInputStream fin = new FileInputStream(file);
            buffer = new byte[(int) file.length()];
            fin.read(buffer);
            fin.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return buffer;
    }
    
    public static MainView getMainview() {
        return mainview;
    }

    //新建一个居中的图片对象，select为真时选中该对象
    public static EcwDrawObj createNewImageItem(EcwDoc doc,int time,Bitmap bitmap,boolean select){
        Bitmap scalebmp = getSacleBitmap(bitmap);
        EcwDrawObj item = new XItemImage(time,scalebmp);
        TimeObj startpt = new TimeObj();
        startpt.time = time;
        startpt.type = 'M';
        startpt.x = (ecwbean.data.width-scalebmp.getWidth())/2;
        startpt.y = (ecwbean.data.height-scalebmp.getHeight())/2;
        item.data.pts.add(startpt);
        TimeObj endpt = new TimeObj();
        endpt.time = time;
        endpt.type = 'L';
        endpt.x = (ecwbean.data.width+scalebmp.getWidth())/2;
        endpt.y = (ecwbean.data.height+scalebmp.getHeight())/2;
        item.data.pts.add(endpt);
        if(select){
            g_selectitemIdx = doc.insertDrawObj(item);
        }
        else{
            doc.insertDrawObj(item);
        }
        return item;
    }

    //图片超出画面（留出边距）时按比例缩小
    public static Bitmap getSacleBitmap(Bitmap bitmap){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int margin = (int)(MainData.dip2px(20,mainview.getContext())/g_scale);
        int maxw = ecwbean.data.width-margin;
        int maxh = ecwbean.data.height-margin;
        if(h>maxh||w>maxw){
            float ratio = Math.min((float)maxh/h,(float)maxw/w);
            Matrix myMatrix = new Matrix();
            myMatrix.setScale(ratio,ratio);
            bitmap = Bitmap.createBitmap(bitmap,0,0,w,h,myMatrix,true);
        }
        return bitmap;
    }

    //按画面尺寸生成图片，背景填充背景色
    public static Bitmap getLockSizeBitmap(Bitmap bitmap){
        Bitmap newbmp = Bitmap.createBitmap(ecwbean.data.width,ecwbean.data.height,Bitmap.Config.ARGB_8888);
        Canvas cavas = new Canvas();
        cavas.setBitmap(newbmp);
        RectF rect = new RectF();
        rect.left = 0;
        rect.right = bitmap.getWidth();
        rect.top = 0;
        rect.bottom = bitmap.getHeight();
        float ratio;
        if((float)ecwbean.data.width/ecwbean.data.height>rect.width()/rect.height()){
            ratio = ecwbean.data.height/rect.height();
        }
        else{
            ratio = ecwbean.data.width/rect.width();
        }
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ecwbean.data.backColor);
        cavas.drawRect(0,0,ecwbean.data.width,ecwbean.data.height,paint);
        Matrix myMatrix = new Matrix();
        myMatrix.setScale(ratio,ratio);
        cavas.drawBitmap(Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),myMatrix,true),0,0,null);
        return newbmp;
    }

    public static Bitmap getBitmapAndResetecx(Bitmap bitmap){
        return getLockSizeBitmap(bitmap);
    }
    
    public static void setMainview(MainView mainview) {
        MainFun.mainview = mainview;
    }
    public static int getTotalFrames() {//得到所有的回放段的长度
        int frames = 0;
        Iterator<EcwSwt> it = ecwbean.data.swts.iterator();
        if (it != null) {
            while (it.hasNext()) {
                EcwSwt swt = it.next();
                frames += swt.getFrames();
            }
        }
        return frames;
    }
    public static EcwSwt getEcwSwtFromPos(int pos){
        Iterator<EcwSwt> it = ecwbean.data.swts.iterator();
        if(it!=null){
            while(it.hasNext()){
                EcwSwt swt = it.next();
                pos = pos - swt.getFrames();
                if(pos<0){
                    return swt;

                }
            }
        }
        return null;
    }
    public static int getEcwSwtIdxFromPos(int pos){
        int i = 0;
        while(i<ecwbean.data.swts.size()){
            EcwSwt swt = ecwbean.data.swts.get(i);
            pos = pos - swt.getFrames();
            if(pos<0){
                return i;

            }
            i++;
        }
        return -1;
    }
    /** 插入一个新文档
     * @param index 插入的位置，-1表示最后
     * @param backImage 文档的背景图片
     * @return 插入第几页
     */
    public static int insertDocument(int index,Bitmap backImage){
        ecwbean.change();
        EcwDoc doc = new EcwDoc(ecwbean);
        doc.data.backImage = backImage;
        if(index<0) index = ecwbean.data.docs.size();
        g_selectitemIdx = -1;
        int newdocid = ecwbean.addDoc(index, doc);
        EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_ECXBEAN_TYPE,CommonMsg.TYPE_DOC_DATACHANGED,"添加文档",ecwbean,getActivityByContext(mainview.getContext()))); 
            
        return newdocid;
    }
   
    public static EcwDoc _drawdoc;
    private static EcwSwt _drawswt;
    /**新建一个回放段
     * @return 返回新回放段处于Swts的位置
     */
    public static int insertNewSwt(int index,EcwDoc doc,boolean last){
        ecwbean.change();
        
        EcwSwt  refswt = null;
        if(doc==null){
            JKBSetEditDocIdx(insertDocument(-1,null),true);
        }
        int pos = jkbRecoder.getpos();
        if(index>=0&&index < ecwbean.data.swts.size()){
            refswt = ecwbean.data.swts.get(index);
        }
        else if(ecwbean.data.swts.size()>0){
            refswt = ecwbean.data.swts.get(ecwbean.data.swts.size()-1);
        }
        if(refswt!=null){
            if(last){ //放在最后
                pos = refswt.data.end;
            }
            else{
                pos = refswt.data.start;
            }
        }
        EcwSwt kb = new EcwSwt(ecwbean,JKBGetEditDoc());
        kb.data.frames = 0;
        kb.data.end =  pos;
        kb.data.start =  pos;
        
         int rt = -1;
        if(index>=0){
            if(!last){
                rt =  ecwbean.addSwt(index, kb);
            }
            else{
                rt =  ecwbean.addSwt(index+1, kb);
            }
        }
        else{
            rt =  ecwbean.addSwt(-1, kb);
        }          
        _drawswt = kb;
        EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_ECXBEAN_TYPE,CommonMsg.TYPE_SWT_DATACHANGED,"插入录制段",ecwbean,getActivityByContext(mainview.getContext())));
        return rt;
    }
    
    //编辑数据相关
    public static void JKBSetEditDocIdx(int id,boolean isEdit){
        if(curEditDocId!=id||isEdit){
            if(id>=0&&id<ecwbean.data.docs.size()){
                curEditDocId = id;
            }
            else{
                if(curEditDocId!=0){
                    curEditDocId = 0;
                    
                }
            }
            _drawdoc = JKBGetEditDoc();
           
            isNeedRedraw = true;
            isNeedResetFrontCanvas = true;
            EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_ECXBEAN_TYPE,CommonMsg.TYPE_DOC_DATACHANGED,"DOC切换",ecwbean,getActivityByContext(mainview.getContext()))); 
            
        }

        if(isEdit){
            mainview.doCheckUpdate();
        }
    }
    
    public static void JKBSetEditDoc(EcwDoc doc){
        for(int i = 0;i<ecwbean.data.docs.size();i++){
            if(ecwbean.data.docs.get(i)==doc){
                 JKBSetEditDocIdx( i,true);
                 return;
            }
        }
    }
    public static int JKBGetEditDocIdx(){
        if(curEditDocId < ecwbean.data.docs.size()){  //第几页
            return curEditDocId;
        }
        else if(ecwbean.data.docs.size()>0){
            return 0;
        }
        
        
        return -1;
    }
    
    
    public static void JKBResetCurFile(boolean isNew){
        synchronized (MainFun.class) {
            
            
            m_curDrawItemPos=0;
            g_selectitemIdx = -1;
            curEditDocId = 0;
            curSwtId=0;
            if(isNew){
                if(ecwbean!=null){
                    ecwbean.reset();
                }
                _drawdoc = null;
                _drawswt = null;
               fileitem = null;
            }
            else{
                //把不是属于该回放段的都删除  
                ecwbean.data.swts.clear();
                Iterator<EcwDoc> it = ecwbean.data.docs.iterator();
                while(it.hasNext()){
                    EcwDoc doc = it.next();
                    doc.data.mousedata.clear();
                    Iterator<EcwDrawObj> itobj = doc.data.drawobjs.iterator();
                    while(itobj.hasNext()){
                        EcwDrawObj item = itobj.next();
                        if(item.data.start>0) {
                            itobj.remove();
                        }
                        else{
                            item.data.end = 50000000;
                            Iterator<TimeObj> ittimepts = item.data.pts.iterator();
                            while(ittimepts.hasNext()){
                                TimeObj pts =  ittimepts.next();
                                if(pts.time>0){
                                    ittimepts.remove();
                                }
                            }
                        }
                    }
                }
                _drawdoc = JKBGetEditDoc();
                _drawswt = null;
            }
            isNeedRedraw = true;
            isNeedResetFrontCanvas = true;
            curAudio.setprepos(0);
            curAudio.setpos(0);
        }
        if(mainview!=null){
        	EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_ECXBEAN_TYPE,CommonMsg.TYPE_SELECT_DATACHANGED,"NEWFile",ecwbean,getActivityByContext(mainview.getContext()))); 
        }
    }
   
    public static int JKBGetCurSwtIdx(){
        if(curSwtId < ecwbean.data.swts.size()){
            return curSwtId;
        }
        else if(ecwbean.data.swts.size()>0){
            return 0;
        }
        else{
            return -1;
        }
    }
    public static EcwSwt JKBGetCurSwt(){
        int pos = JKBGetCurSwtIdx();
        if(pos>=0){
            return ecwbean.data.swts.get(pos);
        }
        return null;
    }
    
    public static EcwDoc JKBGetEditDoc(){ //返回当前DOC
        return JKBGetEditDoc(-1);
    }
    
    public static EcwDoc JKBGetEditDoc(int getidx){  //返回当前DOC
        int idx = getidx;
        if(getidx<0){
           idx = JKBGetEditDocIdx(); 
        }
        if(idx>=0){
            return ecwbean.data.docs.get(idx);
        }
        return null;
    }
    
    public static void JKBSetCurSwtIdx(int id){
        if(curSwtId!=id){
            if(id>=0&&id<ecwbean.data.swts.size()){
                curSwtId = id;
                isNeedRedraw = true;
                EcwSwt sb = ecwbean.data.swts.get(id);
                JKBSetEditDocIdx(sb.getDocPos(),true);      //设置成该docid
            }
            else{
                if(curSwtId!=0){
                    curSwtId = 0;
                    isNeedRedraw = true;
                }
                
            }
            EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_ECXBEAN_TYPE,CommonMsg.TYPE_SWT_DATACHANGED,"SWT切换",ecwbean,getActivityByContext(mainview.getContext()))); 
        }
        
    }
    public static void JKBSetCurSwt(EcwSwt swt){
        for(int i = 0;i<ecwbean.data.swts.size();i++){
            if(swt==ecwbean.data.swts.get(i)){
                JKBSetCurSwtIdx(i);
                return;
            }
        }
     
    }
    //检查是否存在文档，没有时可新建
    public static boolean checkExistDoc(boolean createIfno){
        if(ecwbean.getDocNum()<=0){
            if(createIfno){
                int idnd = insertDocument(-1,null);
                JKBSetEditDocIdx(idnd,true);
                _drawdoc = JKBGetEditDoc();
                ecwbean.change();
                return true;
            }
            else{
                return false;
            }
        }
        return true;
    }
    
    
    /************************************************************/
    /***********************处理声音的播放、暂停、停止 录制等******************************/
    //播放，暂停，停止播放，录制，暂停录制，停止录制
    public static void play(){
        if(jkbPlayer.IsRunning()){  //播放暂停，继续播放
            if(jkbPlayer.IsPause()){
                jkbPlayer.resume();
            }
        }
        else{
            if(JKBIsStop()){
                jkbPlayer.setpos(0);
                if(!swtMode){
                    jkbPlayer.setprepos(0);
                    jkbPlayer.playendpos = -1;
                    jkbPlayer.start();
                }
                else{
                    EcwSwt swt = JKBGetCurSwt();
                    if(swt!=null){
                        jkbPlayer.setprepos(swt.data.start);
                        jkbPlayer.playendpos = swt.data.end;
                        jkbPlayer.start();
                    }
                }
                isNeedRedraw = true;
                if(mainview.barPlayPos!=null){
                    mainview.barPlayPos.setMax(ecwbean.getTime());
                    mainview.barPlayPos.setProgress(jkbPlayer.getpos());
                }
                
            }
        }
    }
  
    public static void record(){
        if(JKBIsStop()){
            jkbRecoder.setprepos(ecwbean.getTime());
            jkbRecoder.setpos(0);
            int newswt = insertNewSwt(-1,JKBGetEditDoc(), true);
            JKBSetCurSwtIdx(newswt);
            jkbRecoder.start();
        }
        else{
            if(jkbRecoder.IsRunning()){
                if(jkbRecoder.IsPause()){
                    jkbRecoder.resume();
                }
            }
        }
    }
    //录制中新建一个回放段
    public static void newrecordswt(){
        if(JKBIsRecoding()){
            doUpdateAllSwtData(); 
            int newswt = insertNewSwt(-1,JKBGetEditDoc(),true);
            JKBSetCurSwtIdx(newswt);
        }
    }
    public static void doUpdateAllSwtData(){
        ecwbean.updateAllSwtData();
    }
    public static void deleteSwt(int swtidx){
        ecwbean.delSwt(swtidx);
        EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_ECXBEAN_TYPE,CommonMsg.TYPE_SWT_DATACHANGED,"删除录制段",ecwbean,getActivityByContext(mainview.getContext()))); 
        
    }
    
    public static void clearSwt(int swtidx) {
    	//清除回放段
    	ecwbean.clearSwt(swtidx);
        
    }
    
    public static void clearSwt(EcwSwt swt) {
    	//清除回放段
    	ecwbean.clearSwt(swt);
        
    }
    //只有停止的时候才有用--编辑
    public static void rerec(){
        if(JKBIsStop()&&swtMode){
            if(JKBGetCurSwtIdx()>=0){
                EcwSwt swt = JKBGetCurSwt();
                clearSwt(swt);
                int pos = swt.data.start;
                Iterator<EcwDoc> itkb = ecwbean.data.docs.iterator();
                while(itkb.hasNext()){
                	itkb.next().updateTime(pos, pos, Constants.MAX_TAG_TIME);
                }
                jkbRecoder.setprepos(pos);
                jkbRecoder.setpos(0);
                jkbRecoder.start();
                isNeedRedraw = true;
            }
        }
        else{
            if(jkbRecoder.IsRunning()){
                if(jkbRecoder.IsPause()){
                    jkbRecoder.resume();
                }
            }
        }
    }
    public static void pause(){
        if(jkbPlayer.IsRunning()){
            jkbPlayer.pause();
        }
        else if(jkbRecoder.IsRunning()){
            jkbRecoder.pause();
        }
    }
    
    public static void stop(){
        if(jkbPlayer.IsRunning()){
            jkbPlayer.stop();
        }
        else if(jkbRecoder.IsRunning()){
            jkbRecoder.stop();
            if(swtMode){
               int newpostime = jkbRecoder.getpos(); 
                int frames = -Constants.MAX_TAG_TIME + jkbRecoder.getLen();
                Iterator<EcwDoc> itkb = ecwbean.data.docs.iterator();
                while(itkb.hasNext()){
                    itkb.next().updateTime(newpostime,newpostime,frames);
                }
            }
        }   
    }
    //删除一面
    public static void delDoc(int docid){
        if(JKBIsStop()){
            if(docid>=0&&docid<ecwbean.data.docs.size()){
                ecwbean.delDoc(docid);
                int nowpos = JKBGetEditDocIdx();
                if(nowpos>0&&nowpos>=ecwbean.data.docs.size()){
                    nowpos = ecwbean.data.docs.size()-1;
                }
                JKBSetEditDocIdx(nowpos,true);
            }
        }
    }
    
    
    
   
    public static boolean isBusy(){
        return isbusy||JKBIsPlaying()||JKBIsRecoding();
    }
    public static boolean isEditStatus() {
    	return editMode&&!isbusy&&!JKBIsPlaying();
    }
    public static boolean JKBIsPlaying(){
        return jkbPlayer.IsRunning();
    }
    public static boolean JKBIsRecoding(){
        return jkbRecoder.IsRunning();
    }
    
    
    public static boolean JKBIsPause(){
        return (JKBIsPlaying()&&jkbPlayer.IsPause())||(JKBIsRecoding()&&jkbRecoder.IsPause());
    }
    public static boolean JKBIsStop(){
        return !JKBIsPlaying()&&!JKBIsRecoding();
    }

    
    
    public static void JKBSetPlayerMode(){
        editMode = false;
        curAudio = jkbPlayer;
    }
    public static void JKBSetRecodeMode(){
        editMode = true;
        curAudio = jkbRecoder;
    }
    public static boolean JKBIsSwtMode(){
    	return swtMode;
    }
    public static void JKBEnterSwtMode() {
    	if(!editMode) {
    		JKBSetRecodeMode();
    	}
    	swtMode = true;
    	
    }
    public static void JKBExitSWTMode() {
    	swtMode = false;
    }
    //切换到某个页面
    public static void setSwtMode(int swtpos){
    	JKBEnterSwtMode();
        EcwSwt swt = null;
        JKBSetCurSwtIdx(swtpos);
        swt = JKBGetCurSwt();
        _drawswt = swt;
        if(_drawswt!=null){

            JKBSetEditDocIdx(swt.getDocIdx(),true);
        	_drawdoc = JKBGetEditDoc();
        	jkbRecoder.setprepos(_drawswt.data.start);
            jkbRecoder.setpos(_drawswt.data.frames);
  
        }
        isNeedRedraw = true;
    }
  //切换到某个页面
    public static void setDocMode(int docpos){
    	JKBExitSWTMode();
    	JKBSetEditDocIdx(docpos,true);
    	_drawdoc = JKBGetEditDoc();
    	_drawswt = null;
    	jkbRecoder.setprepos(0);
        jkbRecoder.setpos(0);
        isNeedRedraw = true;
    }
    
    /*
     * 从Context获取所在的Activity
     */
    private static Activity getActivityByContext(Context context) {
		if (context == null) {
			return null;
		} else if (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			} else {
				return getActivityByContext(((ContextWrapper) context)
						.getBaseContext());
			}
		}

		return null;
	}
    /***********************************处理声音的播放、暂停、停止 录制等******************************/
    //在播放线程及编辑线程中进行
    
    //判断updat
    public static void checkFinishDrawItem(){
        int pos = curAudio.getpos();
        if(_drawdoc==null) return ;
        while(true){
            if(m_curDrawItemPos<_drawdoc.data.drawobjs.size()){
                EcwDrawObj item = _drawdoc.data.drawobjs.get(m_curDrawItemPos);
                item.drawpts.clear();
                if(item.isFinish(pos)){
                	item.checkDelete(pos);
                    m_curDrawItemPos++;
                    continue;
                }
                break;
            }
            else{
                break;
            }
        }
    }
    
    public static void initDocDrawObjs(){
        mouseNewReserch = true;
        m_curDrawItemPos = 0;
        EcwDoc doc = _drawdoc;  //把所有的绘制点清空
        if(doc!=null&&doc.data!=null&&doc.data.drawobjs!=null){
            for(int k =0;k<doc.data.drawobjs.size();k++){
                EcwDrawObj kp = doc.data.drawobjs.get(k);
                kp.resetDraw();
            }
        }
        
    }
    public static void checkUpdate(){
        if(_drawdoc==null) return ;

        if(preMode!=editMode){
            preMode = editMode;
            isNeedRedraw = true;
        }
  
        
        //根据EcxView模式的不同而不同
        
        if(editMode){
            _drawdoc = JKBGetEditDoc();
        }
        else{
            int pos = curAudio.getpos();
            int idx = getEcwSwtIdxFromPos(pos);
            JKBSetCurSwtIdx(idx);
            _drawswt = JKBGetCurSwt();
            if(_drawswt!=null){
                _drawdoc = _drawswt.getDoc();
            }
        }
        
  
        
       //判断是否换DOC或者换片段  
        if(preDoc!=_drawdoc||preSwt!=_drawswt){
            preSwt = _drawswt;
            preDoc = _drawdoc;
            isNeedRedraw = true;
            EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_ECXBEAN_TYPE,CommonMsg.TYPE_SELECT_DATACHANGED,"数据切换",ecwbean,getActivityByContext(mainview.getContext()))); 
            
        }
        if(curAudio.getpos()<_predrawpos){
            isNeedRedraw = true;
        }
        _predrawpos = curAudio.getpos();
        if(isNeedRedraw){
            initDocDrawObjs();
        }
        
        checkFinishDrawItem();
        
        if(m_curDrawItemPos != pre_curDrawItemPos){
           pre_curDrawItemPos = m_curDrawItemPos;
           isNeedRedraw = true;
        }
        else{
            if(_drawdoc!=null){
                if(_drawdoc.data!=null&&_drawdoc.data.drawobjs!=null){
                    if(m_curDrawItemPos<_drawdoc.data.drawobjs.size()){
                        isNeedUpdate = true;
                    }
                }
            }
            
        }
    
    }


    
    private static int _predrawpos = 0; //保存上次的播放点
    //编码相关的东东
    public static BlockingQueue rawDataQueue = new LinkedBlockingQueue(20);
    public static JAACEncoder encoder =  new JAACEncoder();
    public static int preBitRate = 0;
    private static boolean takeThreadOpened = false;  

    static {  //加载就初始化编码器
        initEncoder();
    }
   
    public static synchronized void initEncoder() { //初始化编码器，并启动编码线程
        int rate = 32000;
        if(ecwbean!=null) {
             rate = ecwbean.data.bitrate;
        }
        if(rate!=preBitRate){
            preBitRate = rate;
            encoder.init(44100,1,rate,1);
        }
        if(!takeThreadOpened){
            takeThreadOpened = true;
            new Thread(new EncodeTask()).start();
        }
    }
    
    
    /*
     * 进行编码操作
     */
    public static class EncodeTask implements Runnable{
        @Override
        public void run() {
            EcwSwt prebean = null;
            int pos = 0;
            byte[] buffer = new byte[49152];
            while(true){
                try {
                    RawSoundDataItem item = (RawSoundDataItem) rawDataQueue.take();
                    if(item!=null){
                        if (item.swt != prebean||item.data.length+pos>buffer.length) {
                            if (pos>0&&prebean!=null) {
                                byte[] rt = null;
                                rt = encoder.encode(buffer, pos);
                                if (rt.length > 0) {
                                    prebean.writeAACcode(rt);
                                }
                            }
                            pos = 0;
                        }
                        prebean = item.swt;
                        if (prebean != null&&item.data.length>1&&item.data.length+pos<=buffer.length) {
                            System.arraycopy(item.data, 0, buffer, pos, item.data.length);
                            pos = pos + item.data.length;
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                }
               
            }
        }
    };
    public static void releaseDecoder(){
        encoder.release();
    }
    /****************ACC相关的解码*********************/
    private static Decoder dec = null;
    
    private static ByteArrayOutputStream outArr = new ByteArrayOutputStream();
    /*
     * 返回byte数组 解码 
     */
    public static byte[] doDecoder(byte[] data){
        outArr.reset();
        ADTSDemultiplexer adts;  
        byte[] buffer;  
        byte[] bf2;
        try{  
            ByteArrayInputStream in= new ByteArrayInputStream(data);
            adts = new ADTSDemultiplexer(in);
            if(dec==null){
                dec = new Decoder(adts.getDecoderSpecificInfo());
            }    
            SampleBuffer buf = new SampleBuffer();
            while(true){  
                buffer = adts.readNextFrame();  
                dec.decodeFrame(buffer,buf);   
                bf2 = buf.getData();
                int len = bf2.length;
                for(int i=0;i<len;i+=2){
                    outArr.write(bf2[i+1]);
                    outArr.write(bf2[i]);
                }
            }  
        }  
        catch(IOException ex){  
             try {
                outArr.flush();
                outArr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }  
        }  
        
        return outArr.toByteArray();
    }

    
    
    /**************************************************/
    //显示
    
    public static void drawBackGround(Canvas canvas){
        EcwDoc doc = _drawdoc;
        Bitmap bitmap = null;
        if(doc != null){
            bitmap = doc.data.backImage;
        }
        if(bitmap==null){
            bitmap = ecwbean.data.backImage;
        }
        if(bitmap!=null){
            // 直接拉伸到画布大小
            Matrix myMatrix = new Matrix();   
            float w = canvas.getWidth(); 
            float h = canvas.getHeight(); 
            myMatrix.setScale(w/bitmap.getWidth(), h/bitmap.getHeight());   
            Bitmap sacletmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), myMatrix, true)  ;
            canvas.drawBitmap(sacletmap,0,0, null);
        }
        else{
            int r=(ecwbean.data.backColor&0xff0000)>>16;
            int g=(ecwbean.data.backColor&0x00ff00)>>8;
            int b=(ecwbean.data.backColor&0x0000ff);
            canvas.drawRGB(r,g,b);
        }
    }
    
    public static void drawBack(Canvas canvas,int movex,int movey) {//绘制画面--CANVAS
        drawBackGround(canvas);
        EcwDoc doc = _drawdoc;
        if(doc==null) return;
        int end = doc.data.drawobjs.size();
        for(int i = 0;i<m_curDrawItemPos;i++){
            if(!editMode||g_selectitemIdx!=m_curDrawItemPos){
                if(i<end){
                    EcwDrawObj obj = _drawdoc.data.drawobjs.get(i);
                    obj.show(canvas,50000000,g_scale,g_scale,movex,movey);
                }
            }
        }
    }
 
    
    public static void drawBackToCavas(Canvas canvas,float c_scale){//绘制画面--CANVAS
        drawBackGround(canvas);
        EcwDoc doc = _drawdoc;
        if(doc==null) return;
        int end = doc.data.drawobjs.size();
        for(int i = 0;i<m_curDrawItemPos;i++){
            if(!editMode||g_selectitemIdx!=m_curDrawItemPos){
                if(i<end){
                    EcwDrawObj obj = _drawdoc.data.drawobjs.get(i);
                    obj.show(canvas,50000000,c_scale,c_scale,0,0);
                }
            }
        }
    }
    public static int drawFrontTocanvs(Canvas canvas,float c_scale) {
        EcwDoc doc = _drawdoc;
        if(doc==null) return 0;
        int end = doc.data.drawobjs.size();
        int pos = curAudio.getpos();
        int i = m_curDrawItemPos;
        int count = 0; 
        while(i<end){
            if(!editMode||g_selectitemIdx!=m_curDrawItemPos){
                EcwDrawObj obj = _drawdoc.data.drawobjs.get(i);
                if(obj.show(canvas,pos,c_scale,c_scale,0,0)){
                    count++;
                }
            }
            i++;
        }
        if(_drawdoc!=null){
            _drawdoc.getNextPlayMousePos(curAudio.getpos(), mouseNewReserch);
            if(_drawdoc.playmousex>0||_drawdoc.playmousey>0){
                int movex = (int)(_drawdoc.playmousex*c_scale);
                int movey = (int)(_drawdoc.playmousey*c_scale);
                drawMouseImg(canvas,_drawdoc.playmousetype,movex,movey);
            }
            
        }
        return count;
    }
    
    public static void DrawEditMouse(Canvas canvas,int mx,int my) {
    	if(needLoadimgbuffer){loadMouseImg();}
        if(mousex>0||mousey>0){
            float movex = mousex+mx;
            float movey = mousey+my;
            drawMouseImg(canvas,mousetype,movex,movey);

        }
   }
    static private Bitmap hand = null;
    static private Bitmap deldot = null;
    public static Bitmap noimage = null;
    static private Paint mpaint = null;
    public static boolean needLoadimgbuffer = true;
    
    public static void drawMouseImg(Canvas canvas,int type,float x,float y) {
    	if(needLoadimgbuffer) {loadMouseImg();}
		int tag_radio = dip2px(5,mainview.getContext());
		int tag_frame_radio = dip2px(2,mainview.getContext());
        if(type==1){
        	if(mpaint==null) {
        		mpaint = new Paint();
        		mpaint.setStrokeWidth(tag_frame_radio);
        	}
        	RectF rect = new RectF();
            rect.left = x-tag_radio;
            rect.right = x+tag_radio;
            rect.top = y-tag_radio;
            rect.bottom = y+tag_radio;
	        mpaint.setColor(0xffffff00);
	  	 	mpaint.setAlpha(200);
	        mpaint.setStyle(Paint.Style.FILL);
	        canvas.drawOval(rect, mpaint);
	        mpaint.setAlpha(0);
	        mpaint.setColor(Color.RED);
	        mpaint.setStyle(Paint.Style.STROKE);
	        rect.left = rect.left-tag_frame_radio;
	        rect.right = rect.right+tag_frame_radio;
	        rect.top = rect.top-tag_frame_radio;
	        rect.bottom = rect.bottom+tag_frame_radio;
	        canvas.drawOval(rect,mpaint);
        }
        else if(type==2||type==10){
        	if(deldot!=null) {
        		canvas.drawBitmap(deldot,x-deldot.getWidth()/2, y-deldot.getHeight()/2, null);
        	}
        
        }
        else{
        	if(hand!=null) {
        		canvas.drawBitmap(hand, x, y, null);      
        	}
        }
    }
    
    public static void drawPlayMouse(Canvas canvas,int movex,int movey) {
        EcwDoc doc = _drawdoc;
        if(doc==null) return;
       
        _drawdoc.getNextPlayMousePos(jkbPlayer.getpos(), mouseNewReserch);
        if(_drawdoc.playmousex>0||_drawdoc.playmousey>0){
            int x = movex+(int)(_drawdoc.playmousex*g_scale);
            int y = movey+(int)(_drawdoc.playmousey*g_scale);
            drawMouseImg(canvas,_drawdoc.playmousetype,x,y);
        }
        
    }

    public static void loadMouseImg() {

    	if(hand==null) {
    		hand = BitmapFactory.decodeResource(mainview.getContext().getResources(),R.drawable.hand);         
    	}
    	if(deldot==null) {
    		deldot = BitmapFactory.decodeResource(mainview.getContext().getResources(),R.drawable.deldot);         
    	}
    	if(noimage==null) {
    		noimage = BitmapFactory.decodeResource(mainview.getContext().getResources(),R.drawable.noimg);         
    	}
    	needLoadimgbuffer = false;
    }
    public static int drawFront(Canvas canvas,int movex,int movey) {
        EcwDoc doc = _drawdoc;
        if(doc==null) return 0;
        int end = doc.data.drawobjs.size();
        int pos = curAudio.getpos();
        int count = 0;
        for(int i = m_curDrawItemPos;i<end;i++){
            if(!editMode||g_selectitemIdx!=m_curDrawItemPos){
                EcwDrawObj obj = _drawdoc.data.drawobjs.get(i);
                if(obj.show(canvas,pos,g_scale,g_scale,movex,movey)){
                    count++;
                }
            }
        }
        return count;
    }
    //加载数据文件
    public static void load(InputStream inputStream){
        try {
            byte[] fivetype = new byte[Constants.FILE_VERSION_V0.length];
            inputStream.read(fivetype);
            if(Constants.isEcwfile(fivetype)){
            	synchronized (MainFun.class) {
                    byte[] data = new byte[inputStream.available()];
                    inputStream.read(data);
                    synchronized (MainFun.class) {
                        if(ecwbean!=null){
                            ecwbean.reset();
                        }
                        ecwbean.setFiletype(Constants.getFiveType(fivetype));
                        ecwbean.data.readFromBytes(data,ecwbean.getFiletype());
                        ecwbean.resetChangestatus();
                        _drawdoc = null;
                        _drawswt = null;
                        m_curDrawItemPos=0;
                        g_selectitemIdx = -1;
                        curAudio.setprepos(0);
                        curAudio.setpos(ecwbean.getTime());
                        JKBSetEditDocIdx(0,true);
                    }
                    
                    mainview.updateDrawCache();
			        mainview.doCheckUpdate();
			        EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_ECXBEAN_TYPE,CommonMsg.TYPE_SELECT_DATACHANGED,"NEWFile",ecwbean,getActivityByContext(mainview.getContext()))); 
                }
            }
            else{
                Toast.makeText(mainview.getContext(),"文件格式不对！",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        } 
        if(inputStream!=null){
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } 
        }
    }
    
    //打开一个URL的文件
    public static void openFile(final Activity mactivity,String url){
        isbusy = true;
        DownloadManager task = new DownloadManager(mactivity, url, new DownloadManager.FileOKHander(){
                @Override
                public void success(File file) {
                    try {
                        MainFun.load(new FileInputStream(file));
                    } catch (Exception e) {
                        e.printStackTrace();
                    } //获取数据
                    isbusy = false;
                }
                public void error(int errorCode){
                    isbusy = false;
                }
            });
        
        task.doProcess();
    }

    //各类转换处理
    
    public static Bitmap getSubBitmap(Bitmap src,int awidth, int aheight) {
		Bitmap retbmp = null; // 绘制完的图片
		try {
			int fwidth = src.getWidth(); // 源图片的宽度
			int fheight = src.getHeight(); // 源图片的高度
			if (fwidth == 0 || fheight == 0) {
				return null;
			}

			int dw, dh;
			dw = awidth;
			dh = aheight;
			Bitmap newbmp = Bitmap.createBitmap(awidth, aheight,
					Bitmap.Config.ARGB_8888);
			Canvas cavas = new Canvas(newbmp);

			Paint photoPaint = new Paint(); // 创建画笔
			photoPaint.setColor(Color.WHITE);
			photoPaint.setStyle(Paint.Style.FILL);
			// 绘制原始背景
			cavas.drawRect(0, 0, dw, dh, photoPaint);
			float backw = (float) fwidth;
			float backh = (float) fheight;
			float backradio = backw / backh;

			float realratio;
			float dsize;
			float dleft = 0;
			float dtop = 0;
			if ((float) dw / dh > backradio) {// 按照好图的长度比例进行缩放
				realratio = (float) dh / backh;
				dsize = dh * backradio;
				dleft = (dw - dsize) / 2;
				dtop = 0;
			} else {
				realratio = (float) dw / backw;
				dsize = realratio * backh;
				dleft = 0;
				dtop = (dh - dsize) / 2;
			}

	        Matrix myMatrix = new Matrix();   
	        myMatrix.setScale(realratio,realratio);   
	          
	        Bitmap sacletmap = Bitmap.createBitmap(src, 0, 0,src.getWidth(), src.getHeight(), myMatrix, true);  
			// 画背景
			cavas.drawBitmap(sacletmap, dleft, dtop, null);

			retbmp = newbmp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retbmp;
	}
    public static byte[] getSubBitmapBytes(Bitmap src){
        ByteArrayOutputStream bout = new ByteArrayOutputStream();  
        try {
            Bitmap dess = getSubBitmap(src,200,150);
            dess.compress(Bitmap.CompressFormat.PNG, 90, bout);  
            bout.flush();
            bout.close();
        } catch (Exception e) { 
            e.printStackTrace();
        }
        return bout.toByteArray();
    }
    
    /******************************************************************************/
    //保存文件
    /********************************************POST METHODS***************************************************************************/

    public static JSONObject UploadEcxFile(Activity activity,String iconbytestr,byte[] fullbytes,boolean needshare){
        JSONObject ret = null;
        try {
            int start = 0;
            int readlen = 256*1024;
            boolean isend = false;
            String result = "";
            String checkerror = null;
            Map postpara = new HashMap();
            postpara.put("name",MainData.filename);
            postpara.put("filepos",String.valueOf(-1));
            if(iconbytestr!=null&&iconbytestr.length()>0){
                postpara.put("img", iconbytestr);
            }
            else{
                byte[] imgbytes = getSubBitmapBytes(MainView.getCurrentBitmap());
                String base64icon = Base64.encodeToString(imgbytes, android.util.Base64.NO_WRAP);
                postpara.put("img",base64icon);
            }
            postpara.put("suffix","ecx");
            
            if(needshare){
                postpara.put("share","1");
            }
            if(fileitem!=null&&fileitem.id!=null){
                String quotefileid = fileitem.id;
                if(fileitem.path.indexOf( WebCommonData.getYunUrl())==0){ //先判断有没有文件
                    postpara.put("id", quotefileid);
                    if( !TextUtils.isEmpty(MainData.parentid) ){
                        postpara.put("parentid", MainData.parentid);
                    }
                }
            }

            EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_FILE_TYPE,CommonMsg.TYPE_FILE_TYPE_UPLOAD_START,"开始上传文件....",postpara,activity)); 
            String geturl = WebCommonData.getYunUrl()+"upload2Action.action";
            
            String getstr = WebCommonData.doPostTimeout(geturl,postpara,false,1000*20);
            JSONObject jsobj = new JSONObject(getstr);
            try{
                checkerror = jsobj.getJSONObject("data").getString("checkerror");
            }catch(Exception e){
                
            }
            result = jsobj.getString("result");
            if(fullbytes==null||fullbytes.length<1){
                fullbytes = ecwbean.data.getVersionWriteBytes(2);
            }
            while(result.toLowerCase().equals("success")&&start<fullbytes.length){
                if((fullbytes.length-start)<readlen+1024){
                    isend = true;
                    readlen = fullbytes.length-start;
                }
                else{
                    readlen = 256*1024;
                    isend = false;

                }
                Map postpara2 = new HashMap();
                postpara2.put("filepos",String.valueOf(start));
                String convvertstr = android.util.Base64.encodeToString(fullbytes,start,readlen,android.util.Base64.NO_WRAP);
                postpara2.put("file",convvertstr);
                postpara2.put("end", isend?"1":"0");
                String getstr2 = WebCommonData.doPostTimeout(geturl,postpara2,false,1000*30);
                JSONObject jsobj2 = new JSONObject(getstr2);
                result = jsobj2.getString("result");
                int trycount = 1;
                while("1".equals(checkerror)&&trycount<=3&&!result.toLowerCase().equals("success")){
                    EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_FILE_TYPE,CommonMsg.TYPE_FILE_TYPE_UPLOAD_PROCESS,"已经上传"+(int)(((start*10000L)/fullbytes.length))/100.00+"%   上传错误，重新尝试中....",jsobj2,activity));

                    getstr2 = WebCommonData.doPost(geturl,postpara2,false);
                    jsobj2 = new JSONObject(getstr2);
                    result = jsobj2.getString("result");
                    trycount++;
                }
                jsobj = jsobj2;
                if(result.toLowerCase().equals("success")){
                    start = start + readlen;
                    EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_FILE_TYPE,CommonMsg.TYPE_FILE_TYPE_UPLOAD_PROCESS,"已经上传"+(int)(((start*10000L)/fullbytes.length))/100.00+"%   ("
                            +start+"/"+fullbytes.length+")",jsobj2,activity));
                }
            }
            if(result.toLowerCase().equals("success")){
                ret = jsobj;
            }
            else{
                throw new Exception("error！");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    //附带进行是否分享操作
    public static void JKBDoSavefile(final Activity activity,final String name,final boolean savetoLocal,final boolean needshare){
        isbusy = true;
        Thread thread = new Thread(new Runnable(){
                @SuppressWarnings("resource")
                @Override
                public void run() {
                    try{
                        //保存动作
                        EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_FILE_TYPE,CommonMsg.TYPE_FILE_TYPE_SAVE_START,"开始保存文件......",null,activity));
                        if(MainData.filename.equals(name)){
                            
                        }
                        else{
                            MainData.filename = name;
                        }
                        ecwbean.data.name = name;
                        String pingmuName = null;
                        String imgpath = null;
                        String imgid = null;
                        if(savetoLocal){
                            String filename = MainFun.getWKPath() + "/"+name+".ecx";
                            FileOutputStream out = new FileOutputStream(new File(filename));
                            try {
                                byte[] data = ecwbean.data.getVersionWriteBytes(2);
                                out.write(data);
                                out.flush();
                            } finally {
                                out.close();
                            }
                                //把屏幕显示的缩略图保存到本地
                                imgpath = MainFun.getWKPath() + "/"+name+".png";
                                out = new FileOutputStream(new File(imgpath));
                            try {
                                byte[] bitmapbytes = MainFun.getSubBitmapBytes(MainView.getCurrentLocksizeBitmap());
                                out.write(bitmapbytes);
                                out.flush();
                            } finally {
                                out.close();
                            }
                            pingmuName = filename;
                            }
                        else{
                            if(WebCommonData.user.islogin){
                                WebCommonData.isLogin() ;
                                JSONObject js = UploadEcxFile(activity,null,null,needshare);
                                if(js==null) throw new Exception("error！");
                                JSONObject data = (JSONObject)js.get("data");
                                String getimgpath =data.get("imgpath").toString();
                                String getpath =data.get("path").toString();
                                imgpath = WebCommonData.getFileUrlPath( WebCommonData.getYunUrl(),getimgpath);
                                pingmuName = WebCommonData.getFileUrlPath( WebCommonData.getYunUrl(),getpath);
                                imgid = data.get("id").toString();
                            }
                        }
                        Map return2activity = new HashMap();
                        return2activity.put("imgpath", imgpath);
                        return2activity.put("filepath", pingmuName);
                        return2activity.put("fileid", imgid);
                        return2activity.put("name", name);
                        return2activity.put("savetoLocal", String.valueOf(savetoLocal));
                        return2activity.put("needshare", String.valueOf(needshare));
                        return2activity.put("id", imgid);
                        
                        MainData.fileitem = new ItemInfo();  //含有ID
                        MainData.fileitem.id = imgid;
                        MainData.fileitem.name = name;
                        MainData.fileitem.url="";
                        MainData.fileitem.path=pingmuName;
                        MainData.fileitem.suffix="ecx";
                        
                        if(savetoLocal){
                        	EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_FILE_TYPE,CommonMsg.TYPE_FILE_TYPE_UPLOAD_END,"保存成功!",return2activity,activity));
                        }
                        else{
                        	if(MainData.callbackurl!=null){
                        		MainFun.doCallBackPost(pingmuName,imgid);
                        	}
                        	if(MainData.loadtype == 0 && MainData.exittype != 0){
                        		EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_FILE_TYPE,CommonMsg.TYPE_FILE_TYPE_UPLOAD_END,"上传结束!",return2activity,activity));
                        	}else{
                        		EventBus.getDefault().post(new EcxSaveQuitEvent(WebCommonData.user.id,imgid,pingmuName));
                        	}
                        }
                        
                        
                        
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_FILE_TYPE,CommonMsg.TYPE_COMMOM_TYPE_ERR,"上传错误!",null,activity));
                    }
                    isbusy = false;
                }

        });
        thread.start();
    }

    public static void doCallBackPost(String filepath,String fileid)throws IOException{//把保存结果通知回调地址
    	HttpURLConnection httpUrlCon = null;
    	try {
    		URL url = new URL(callbackurl);
    		httpUrlCon  = (HttpURLConnection)url.openConnection();
    		httpUrlCon.setRequestProperty("contentType", "utf-8");
    		httpUrlCon.setInstanceFollowRedirects(true);
    		httpUrlCon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    		httpUrlCon.setRequestMethod("POST");
    		httpUrlCon.setConnectTimeout(1000*60*2);
    		httpUrlCon.setReadTimeout(1000*60*2);
    		httpUrlCon.setDoOutput(true);
    		StringBuffer bf = new StringBuffer();
    		bf.append("userid=");
    		bf.append(URLEncoder.encode(WebCommonData.user.id,"UTF-8")+"&");
    		bf.append("fileid=");
    		bf.append(URLEncoder.encode(fileid, "UTF-8")+"&");
    		bf.append("filepath=");
    		bf.append(URLEncoder.encode(filepath, "UTF-8"));
    		if(callbacktoken!=null){
    			bf.append("&");
                bf.append("token=");
                bf.append(URLEncoder.encode(callbacktoken, "UTF-8"));
            }
    		byte[] sendbuf = bf.toString().getBytes();
    		httpUrlCon.getOutputStream().write(sendbuf);
    		InputStream in= httpUrlCon.getInputStream();
    		ByteArrayOutputStream out = new ByteArrayOutputStream(); 
    		byte[] buff = new byte[1024]; 
    		int readlen=0;
    		while((readlen=in.read(buff))!=-1){
    			out.write(buff,0,readlen);
    		}
    		out.close();
    		in.close();
		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			if(httpUrlCon!=null) httpUrlCon.disconnect();
		}
    }
    /************************************** TouchSet Process *************************/
    public static int ADJUST_MIN_RECT_TAG = 8;
    public static int SELECT_SCALE_BOX_WID = 40;

    public static void adjustrect(RectF rect){//预先放大过小的RECT
        float list = ADJUST_MIN_RECT_TAG;
        float w = rect.right-rect.left;
        if(w<list/g_scale){
            rect.right = rect.right+(list/g_scale-w)/2;
            rect.left = rect.left-(list/g_scale-w)/2;
        }
        float h = rect.bottom-rect.top;
        if(h<list/g_scale){
            rect.bottom = rect.bottom+(list/g_scale-h)/2;
            rect.top = rect.top-(list/g_scale-h)/2;
        }
    }
    
    private static void unSelect(){
        isNeedRedraw = true;
        g_selectitemIdx = -1;
    }
    
    private static float getChkBoxWid(){
        return SELECT_SCALE_BOX_WID/(4f*g_scale);
    };
    
    
    
    public static void setSelectItem(float cx,float cy,int itemtype){
        if(_drawdoc==null) return ;
        if(!editMode) return;
        float wid = getChkBoxWid();
        float searchwid = wid*2;
        List<EcwDrawObj> drawobjs =  _drawdoc.data.drawobjs;

        if(g_selectitemIdx>=0){
            EcwDrawObj item = drawobjs.get(g_selectitemIdx);
            POINT sp =  item.drawpts.get(0);
            POINT ep =  item.drawpts.get(1);
            RectF rect = new RectF();
            rect.left = Math.min(sp.X, ep.X);
            rect.right = Math.max(sp.X, ep.X);
            rect.top = Math.min(sp.Y, ep.Y);
            rect.bottom = Math.max(sp.Y, ep.Y);
            adjustrect(rect);
            itemstartx = Math.abs(ep.X-sp.X);
            itemstarty = Math.abs(ep.Y-sp.Y);
            if(isInRect(cx,cy,rect.right,rect.bottom,searchwid)){
                lockPoint.X = sp.X;
                lockPoint.Y = sp.Y;
                scaleType = 8;
                isDragScale = true;

                return ;
            }
            if(isInRect(cx, cy,rect.left,rect.top,searchwid)){
                lockPoint.X = ep.X;
                lockPoint.Y = ep.Y;
                scaleType = 1;
                isDragScale = true;
                return ;
            }
            if(isInRect(cx, cy,rect.right,rect.top,searchwid)){
                lockPoint.X = sp.X;
                lockPoint.Y = ep.Y;
                scaleType = 3;
                isDragScale = true;
                return ;
            }
            if(isInRect(cx, cy,rect.left,rect.bottom,searchwid)){
                lockPoint.X = ep.X;
                lockPoint.Y = sp.Y;
                scaleType = 6;
                isDragScale = true;
                return ;
            }
            if(isInRect(cx, cy,(rect.left+rect.right)/2,rect.bottom,searchwid)){
                lockPoint.X = sp.X;
                lockPoint.Y = sp.Y;
                scaleType = 7;
                isDragScale = true;
                return ;
            }
            if(isInRect(cx, cy,rect.right,(rect.top+rect.bottom)/2,searchwid)){
                lockPoint.X = sp.X;
                lockPoint.Y = sp.Y;
                scaleType = 5;
                isDragScale = true;
                return ;
            }
            if(isInRect(cx, cy,(rect.left+rect.right)/2,rect.top,searchwid)){
                lockPoint.X = ep.X;
                lockPoint.Y = ep.Y;
                scaleType = 2;
                isDragScale = true;
                return ;
            }
            if(isInRect(cx, cy,rect.left,(rect.top+rect.bottom)/2,searchwid)){
                lockPoint.X = ep.X;
                lockPoint.Y = ep.Y;
                scaleType = 4;
                isDragScale = true;
                return ;
            }
            if(cx>=rect.left&&cx<=rect.right&&cy>=rect.top&&cy<=rect.bottom){
                itemstartx = sp.X;
                itemstarty = sp.Y;
                scaleType = 0;
                isDragMove = true;
                return ;
            }            
            else{
                g_selectitemIdx = -1;
                isNeedRedraw = true;
            }  
        }
        int i = drawobjs.size()-1;
        while(i>=0){
            EcwDrawObj item = drawobjs.get(i);
            if(itemtype==0||(itemtype>0&&itemtype==item.data.type)||(itemtype<0&&itemtype!=-item.data.type)){
                if(item.data.type != 9&&item.data.type != 200){
                    if(item.isTouched((int)cx-1,(int)cy-1, (int)cx+1,(int)cy+1) ){

                        g_selectitemIdx = i;
                        isNeedRedraw = true;
                        POINT p0 = item.drawpts.get(0);
                        itemstartx = p0.X;
                        itemstarty = p0.Y;
                        isDragMove = true;
                        return;
                    }          
                }
            }
            i--;
        }
    }
    public static EcwDrawObj createNewItem(int type,int time){
        EcwDrawObj item = null;
        if(type==9){
            item = new XItemPen(time);  
        }
        else if(type==2){
            item = new XItemLine(time);   
        }
        else if(type==200){
            item = new XItemYGPen(time);  
        }
        else if(type==5){
            item = new XItemShapeRect(time); 
        }
        else if(type==7){
            item = new XItemShapeRound(time); 
        }
        else if(type==6){
            item = new XItemShapeRoundRect(time); 
        }
        else if(type==500){
            item = new XItemLine(time);   
            item.data.linestyle = 1;
            item.data.type = 500;
        }
        else if(type==505){
            item = new XItemShapeRect(time); 
            item.data.fillcolor = g_color;
        }
        else if(type==507){
            item = new XItemShapeRound(time); 
            item.data.fillcolor = g_color;
        }
        else if(type==506){
            item = new XItemShapeRoundRect(time); 
            item.data.fillcolor = g_color;
        }
        else if(type==1003){
            item = new XItemShapeRight(time); 
        }
        else if(type==1001){
            item = new XItemShapeRight(time); 
            item.data.fillcolor = g_color;
        }
        else if(type==1004){
            item = new XItemShapeError(time); 
        }
        else if(type==1002){
            item = new XItemShapeError(time); 
            item.data.fillcolor = g_color;
        }
        else if(type==12){
            item = new XItemImage(time,null); 
        }
        return item;
    }

    public static boolean doDeleteLineItem(int lastx,int lasty,int x,int y,boolean first,int itemtype){
        boolean isChanged = false;
        if(!editMode) return false;
        if(_drawdoc==null) return false;
        int pos=  curAudio.getpos();
        List<EcwDrawObj> drawobjs =  _drawdoc.data.drawobjs;
        int i = drawobjs.size()-1;
        while(i>=0){
            EcwDrawObj item = drawobjs.get(i);
            if(itemtype==0||(itemtype>0&&itemtype==item.data.type)||(itemtype<0&&itemtype!=-item.data.type)){
                if(item.dwBegin == pos){
                    if(item.isTouched(lastx,lasty,x,y, true) ){
                        drawobjs.remove(item);
                        isChanged = true;
                        if(first){
                            break;
                        }
                    }
                }
                else{
                    if(item.dwBegin<pos&&item.dwEnd>pos){
                        if(item.isTouched(lastx,lasty,x,y, true) ) {
                            ecwbean.change();
                            item.insertDrawStep(pos,'D', 0, 0);
                            item.setDelete();
                            isChanged = true;
                            if(first){
                                break;
                            }
                        }
                    }
                }
            }

            i--;
        } 
        if(pos>0){
            _drawdoc.addMouseData(pos,MOUSE_DELETE,lastx,lasty);
        }
        
        if(isChanged) isNeedRedraw = true;
        return isChanged;
    }
    public static void moveItemToPt(EcwDrawObj item,int time,float c_cx,float c_cy){
        if(item.drawpts.size()>1){
            float deltax = (c_cx - movestartx)/g_scale;
            float deltay = (c_cy - movestarty)/g_scale;
            POINT d0 = item.drawpts.get(0);
            POINT d1 = item.drawpts.get(1);
            item.insertTransAction(time, itemstartx+deltax,itemstarty+deltay,Math.abs(d0.X-d1.X),Math.abs(d0.Y-d1.Y));
            ecwbean.change();
        }
    }
    public static void scaleItemToPt8(EcwDrawObj item,int time,float c_cx,float c_cy){
        if(item.drawpts.size()>1){
            float deltax = (c_cx - movestartx)/g_scale;
            float deltay = (c_cy - movestarty)/g_scale;
            float chkwid = getChkBoxWid();
            if(deltax+itemstartx>chkwid){
                deltax = deltax+itemstartx;
            }
            else if(itemstartx>chkwid){
                deltax = chkwid;
            }
            else{
                 deltax = itemstartx;
            }
            if(deltay+itemstarty>chkwid){
                deltay = deltay+itemstarty;
            }
            else if(itemstarty>chkwid){
                deltay = chkwid;
            }
            else{
                 deltay = itemstarty;
            }
            
            if(deltay>chkwid||deltax>chkwid){
                item.insertTransAction(time, lockPoint.X,lockPoint.Y,deltax,deltay);
                ecwbean.change();
            }
        }
    }
    
    public static void scaleItemToPt1(EcwDrawObj item,int time,float c_cx,float c_cy){
        if(item.drawpts.size()>1){
            float deltax = (movestartx - c_cx)/g_scale;
            float deltay = (movestarty - c_cy)/g_scale;
            float chkwid =getChkBoxWid();
            if(deltax+itemstartx>chkwid){
                deltax = deltax+itemstartx;
            }
            else if(itemstartx>chkwid){
                deltax = chkwid;
            }
            else{
                 deltax = itemstartx;
            }
            if(deltay+itemstarty>chkwid){
                deltay = deltay+itemstarty;
            }
            else if(itemstarty>chkwid){
                deltay = chkwid;
            }
            else{
                 deltay = itemstarty;
            }
            if(deltay>chkwid||deltax>chkwid){
                item.insertTransAction(time, lockPoint.X - deltax,lockPoint.Y-deltay,deltax,deltay);
                ecwbean.change();
            }
        }
    }
    
    public static void scaleItemToPt2(EcwDrawObj item,int time,float c_cx,float c_cy){
        if(item.drawpts.size()>1){
            float deltay = (movestarty - c_cy)/g_scale;
            float chkwid = getChkBoxWid();
            float deltax = itemstartx;
            if(deltay+itemstarty>chkwid){
                deltay = deltay+itemstarty;
            }
            else if(itemstarty>chkwid){
                deltay = chkwid;
            }
            else{
                 deltay = itemstarty;
            }
            if(deltay>chkwid){
                item.insertTransAction(time, lockPoint.X - deltax,lockPoint.Y-deltay,deltax,deltay);
                ecwbean.change();
            }
        }
    }
    
    public static void scaleItemToPt4(EcwDrawObj item,int time,float c_cx,float c_cy){
        if(item.drawpts.size()>1){
            float deltax = (movestartx - c_cx)/g_scale;
            float chkwid = getChkBoxWid();
            float deltay = itemstarty;

            if(deltax+itemstartx>chkwid){
                deltax = deltax+itemstartx;
            }
            else if(itemstartx>chkwid){
                deltax = chkwid;
            }
            else{
                 deltax = itemstartx;
            }
            if(deltax>chkwid){
                item.insertTransAction(time, lockPoint.X - deltax,lockPoint.Y-deltay,deltax,deltay);
                ecwbean.change();
            }
        }
    }
    
    public static void scaleItemToPt3(EcwDrawObj item,int time,float c_cx,float c_cy){
        if(item.drawpts.size()>1){
            float deltax = (c_cx - movestartx)/g_scale;
            float deltay = (movestarty - c_cy)/g_scale;
            float chkwid = getChkBoxWid();
            if(deltax+itemstartx>chkwid){
                deltax = deltax+itemstartx;
            }
            else if(itemstartx>chkwid){
                deltax = chkwid;
            }
            else{
                 deltax = itemstartx;
            }
            if(deltay+itemstarty>chkwid){
                deltay = deltay+itemstarty;
            }
            else if(itemstarty>chkwid){
                deltay = chkwid;
            }
            else{
                 deltay = itemstarty;
            }
            if(deltay>chkwid||deltax>chkwid){
                item.insertTransAction(time, lockPoint.X,lockPoint.Y-deltay,deltax,deltay);
                ecwbean.change();
            }
        }
    }
    public static void scaleItemToPt6(EcwDrawObj item,int time,float c_cx,float c_cy){
        if(item.drawpts.size()>1){
            float deltax = (movestartx - c_cx)/g_scale;
            float deltay = (c_cy - movestarty)/g_scale;
            float chkwid = getChkBoxWid();
            if(deltax+itemstartx>chkwid){
                deltax = deltax+itemstartx;
            }
            else if(itemstartx>chkwid){
                deltax = chkwid;
            }
            else{
                 deltax = itemstartx;
            }
            if(deltay+itemstarty>chkwid){
                deltay = deltay+itemstarty;
            }
            else if(itemstarty>chkwid){
                deltay = chkwid;
            }
            else{
                 deltay = itemstarty;
            }
            if(deltay>chkwid||deltax>chkwid){
                item.insertTransAction(time,lockPoint.X - deltax,lockPoint.Y,deltax,deltay);
                ecwbean.change();
            }
        }
    }
    

    public static void scaleItemToPt7(EcwDrawObj item,int time,float c_cx,float c_cy){
        if(item.drawpts.size()>1){
            float deltay = (c_cy - movestarty)/g_scale;
            float chkwid = getChkBoxWid();
            float deltax = itemstartx;
            if(deltay+itemstarty>chkwid){
                deltay = deltay+itemstarty;
            }
            else if(itemstarty>chkwid){
                deltay = chkwid;
            }
            else{
                 deltay = itemstarty;
            }
            if(deltay>chkwid){
                item.insertTransAction(time, lockPoint.X,lockPoint.Y,deltax,deltay);
                ecwbean.change();
            }
        }
    }
    
    public static void scaleItemToPt5(EcwDrawObj item,int time,float c_cx,float c_cy){
        if(item.drawpts.size()>1){
            float deltax = (c_cx - movestartx)/g_scale;
            float chkwid = getChkBoxWid();
            float deltay = itemstarty;
            if(deltax+itemstartx>chkwid){
                deltax = deltax+itemstartx;
            }
            else if(itemstartx>chkwid){
                deltax = chkwid;
            }
            else{
                 deltax = itemstartx;
            }
            if(deltax>chkwid){
                item.insertTransAction(time, lockPoint.X,lockPoint.Y,deltax,deltay);
                ecwbean.change();
            }
        }
    }
    
  //编辑状态下的处理函数｛  
    public static void mousedown(float x,float y) { //鼠标点下去的时候
        mousex = (int)x;
        mousey = (int)y;
        int pos = jkbRecoder.getpos();
        checkExistDoc(true);
        if(_drawdoc!=null){
            _drawdoc.addMouseData(pos,mousetype,0,0);
        }


        if(g_curitem!=null){
            if(_drawdoc!=null){
                _drawdoc.insertDrawObj(g_curitem);
            }
            g_curitem = null;
        }
        
        if(tooltype==30){
            mousetype = 2; 
        }
        else{
            mousetype = 0; 
        }
        if(tooltype==300){
            g_selectitemIdx = -1;
            isDragDelete = true;
            MainFun.deletex = x;
            MainFun.deletey = y;
            return ;
        }
        if(tooltype==30){
            g_selectitemIdx = -1;
            isDragDelete = true;
            doDeleteLineItem((int)((x-1)/g_scale),(int)((y-1)/g_scale),(int)((x+1)/g_scale),(int)((y+1)/g_scale),false,9);
            return;
        }
        if(tooltype==-2){
            movestartx = x;
            movestarty = y;
            setSelectItem(x/g_scale,y/g_scale, 0);//检查左右或整体尺寸
            return ;
       }
        if(g_selectitemIdx>=0){
            unSelect();
        }
        if(g_curitem == null){
            g_curitem = createNewItem(tooltype,pos);
        }
        if(g_curitem!=null){
            if( g_curitem.data.type>1000&& g_curitem.data.type<1100){  //判断开始和结束
                g_curitem.touchsetdown(pos,x,y);
                if(_drawdoc!=null){
                    _drawdoc.insertDrawObj(g_curitem);
                }
                g_curitem = null;
                isNeedRedraw = true;
            }
            else{
               g_curitem.touchdown(pos, x, y);
            }


        }
    };
    
    private static boolean isInRect(float mx,float my,float cx,float cy,float wid){
        float w = mx-cx;
        float h = my-cy;
        return w*w+h*h<=wid*wid;
    }

    
    public static boolean mousemove(float x,float y) {//拖动
        if(MainFun.mousex==x&&MainFun.mousey==y){
            return false;
        }
        else{
            MainFun.mousex = x;
            MainFun.mousey = y;
        }
        int pos = jkbRecoder.getpos();
        //编辑状态下  拖动删除时//拖动移动时、拖动尺寸时，
        if(_drawdoc!=null){
            if(jkbRecoder.IsRunning()){
                _drawdoc.addMouseData(pos,mousetype,x, y);
            }
        }
        if(tooltype==30&&isDragDelete){
            //删除对象
            doDeleteLineItem((int)((x-0.2)/g_scale),(int)((y-0.2)/g_scale),(int)((x+0.2)/g_scale),(int)((y+0.2)/g_scale),false,9);
        }
        else{
            if(g_curitem!=null){
                g_curitem.touchmove(pos,x,y);  
            }
            else if(_drawdoc!=null&&g_selectitemIdx>=0&&tooltype==-2){
                EcwDrawObj item = _drawdoc.data.drawobjs.get(g_selectitemIdx);
                if(isDragMove){
                    moveItemToPt(item,pos,x,y);
                }
                else if(isDragScale){
                    if(scaleType==8){
                        scaleItemToPt8(item,pos,x,y);
                    }
                    else if(scaleType==1){
                        scaleItemToPt1(item,pos,x,y);
                    }
                    else if(scaleType==3){
                        scaleItemToPt3(item,pos,x,y);
                    }
                    else if(scaleType==6){
                        scaleItemToPt6(item,pos,x,y);
                    }
                    else if(scaleType==7){
                        scaleItemToPt7(item,pos,x,y);
                    }
                    else if(scaleType==5){
                        scaleItemToPt5(item,pos,x,y);
                    }
                    else if(scaleType==2){
                        scaleItemToPt2(item,pos,x,y);
                    }
                    else if(scaleType==4){
                        scaleItemToPt4(item,pos,x,y);
                    }
                }
                isNeedRedraw = true;    
                if(_drawdoc!=null){
                    _drawdoc.addMouseData(pos,MOUSE_SCALEORMOVE,x, y);
                }
            }
        }
        return true;
    };
    
    public static void mouseup(float x,float y) {
        int pos = jkbRecoder.getpos();
        if(tooltype==300){//删除对象
            if(isDragDelete){
                doDeleteLineItem((int)(MainFun.deletex/g_scale),(int)(MainFun.deletey/g_scale),(int)(x/g_scale),(int)(y/g_scale),false,0);
            }
            g_selectitemIdx = -1;
   
        }
        else{
            if(g_curitem!=null){
                g_curitem.touchend(pos,x,y);
                if(_drawdoc!=null){
                    _drawdoc.insertDrawObj(g_curitem);
                }
                g_curitem = null;
            }
       }

        mousetype = 0;
        if(_drawdoc!=null){
            _drawdoc.addMouseData(pos,mousetype,0, 0);
        }
        mousey = 0;
        mousex = 0;
        isDragDelete = false;
        isDragMove = false;
        isDragScale = false;
        scaleType = 0;
    };

    public static EcwDrawObj getCurSelectItem(){
        try {
            if(_drawdoc!=null&&g_selectitemIdx>=0){
                return _drawdoc.data.drawobjs.get(g_selectitemIdx);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getTimepos(){
        return jkbRecoder.getpos();
    }
}
