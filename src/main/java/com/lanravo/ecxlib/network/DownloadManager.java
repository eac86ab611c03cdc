/*
 * Makes a file ready for use. A path starting with http: or https: is downloaded through
 * DownloadService, and any other path is treated as a local file. The constructor classifies the
 * path and posts a start message on EventBus. doProcess then runs downLoadFile, which either
 * starts the service or finishes at once. Both routes end in DownloadReceiver, which posts
 * progress, prepared or error messages and calls the FileOKHander.
 */
package com.lanravo.ecxlib.network;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.lanravo.ecxlib.eventbus.CommonMsg;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 类名称：DownloadManager 
 * 项目描述：
 *    下载文件或者通过本地路径打开文件的管理器！
 */
public class DownloadManager {

	private Activity activity;
	private File downFile;//可以下载就下载，否则就是本地文件的抽象！
	private String mUrl;//要下载的地址
	private FileOKHander okHander=null;//文件准备好后的接口实现
	private boolean isLocalFile=true;//是否是本地文件
	
	public DownloadManager(Activity context,String fileurl,FileOKHander okHander) {
		activity=context;
		mUrl=fileurl;
		this.okHander=okHander;
		if((mUrl!=null)&&((mUrl.toLowerCase().trim().indexOf("http:")==0)||(mUrl.toLowerCase().trim().indexOf("https:")==0))){
			isLocalFile=false;
		}
		if(!isLocalFile){
			EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_FILE_TYPE,CommonMsg.TYPE_FILE_TYPE_DOWNLOAD_START,"开始下载文件......",null,activity));
		}else{
			EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_FILE_TYPE,CommonMsg.TYPE_FILE_TYPE_DOWNLOAD_START,"开始打开文件......",mUrl!=null?new File(mUrl):null,activity));
		}
	}
	
	/**
	 * @return the downFile
	 */
	public File getDownFile() {
		return downFile;
	}

	/**
	 * 开始下载或打开文件！
	 */
	public void doProcess(){
		// With no url nothing starts, so no prepared message or callback follows the start
		// message.
		if(mUrl==null){
			return;
		}
		downLoadFile();
	}
	public void downLoadFile() {
		if(isLocalFile){//如果是本地文件，不需要下载！直接发消息即可！
			downFile=new File(mUrl);
			// A local file goes through the same receiver as a download, with progress 100 and
			// finish 1, so it gets the same prepared message and success callback. new Handler()
			// needs a Looper on the calling thread, and the result arrives later through it.
			DownloadReceiver receiver=new DownloadReceiver(new Handler());
			Bundle b=new Bundle();
			b.putInt("progress", 100);
			b.putInt("finish", 1);
			receiver.send(DownloadService.UPDATE_PROGRESS, b);
			return;
		}
		String tmp = activity.getExternalFilesDir("tmp").getAbsolutePath();

		File path = new File(tmp);
		if(!path.exists()||!path.isDirectory()){
			path.mkdirs();
		}
		String dest=tmp+"/"+mUrl.substring(mUrl.lastIndexOf("/"), mUrl.length());
		downFile=new File(dest);
		Intent intent = new Intent(activity, DownloadService.class);
		intent.putExtra("url", mUrl);
		intent.putExtra("dest", dest);
		intent.putExtra("receiver", new DownloadReceiver(new Handler()));
		activity.startService(intent);
	}
	
	private class DownloadReceiver extends ResultReceiver {
		
		public DownloadReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			super.onReceiveResult(resultCode, resultData);
			// Progress is posted only for downloads. Any other result code, such as the -1 the
			// service sends on an IOException, is handled as an error.
			if(resultCode==DownloadService.UPDATE_PROGRESS) {
				int progress=resultData.getInt("progress");
				int finish=resultData.getInt("finish");
				if(!isLocalFile){
					EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_FILE_TYPE,CommonMsg.TYPE_FILE_TYPE_DOWNLOAD_PROCESS,"下载中："+progress+"% ("+resultData.getLong("total")+"/"+resultData.getLong("fileLength")+")",resultData,activity));
				}
				if (finish == 1) {
					EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_FILE_TYPE,CommonMsg.TYPE_FILE_TYPE_PREPARED,"文件准备就绪",downFile,activity));
					if(okHander!=null){
						okHander.success(downFile);
					}
				}
			}else{
				EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_FILE_TYPE,CommonMsg.TYPE_COMMOM_TYPE_ERR,"文件下载出错",downFile,activity));
				if(okHander!=null){
					okHander.error(resultCode);
				}
			}
			
		}
	}
	
	public interface FileOKHander {
		public void error(int state);
		public void success(File file);
	}

}
