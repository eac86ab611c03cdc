/*
 * Static entry points that forward caller requests to MainFun's shared static state (the EcwBean
 * document and segment lists, the edit page index, the current segment, the audio cursor and the
 * player) and to MyImageView's static image fields. To import pictures,
 * JKBOpenJiaoAndjustAndInsert fills MyImageView.arrimgpath with full URLs and then either imports
 * every page through JKBCreateDocFromBkImg or opens ImageProccessActivity on the first image.
 * JKBCreateDocFromBkImg imports the whole list on a background thread when arrimgpath is set, and
 * otherwise inserts the single MyImageView.img. Document inserts lock on MainFun.class. Segment
 * selection moves the record time cursor, and edits set MainFun.isNeedRedraw.
 */
package com.lanravo.ecxlib.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanravo.ecxlib.ImageProccessActivity;
import com.lanravo.ecxlib.Mp4Utils.EcxToMP4;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.core.PlayAudioTask;
import com.lanravo.ecxlib.data.EcwBean;
import com.lanravo.ecxlib.data.EcwDoc;
import com.lanravo.ecxlib.data.EcwSwt;
import com.lanravo.ecxlib.data.ItemInfo;
import com.lanravo.ecxlib.eventbus.CommonMsg;
import com.lanravo.ecxlib.network.WebCommonData;
import com.lanravo.ecxlib.view.MainView;
import com.lanravo.ecxlib.view.MyImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

//主要提供给调用者使用的接口类，对应有static函数都属于该类的成员函数
public class MainAPI {
	//判断是否为图片文件
	public static boolean isImgFile(String ext) {
		// The extension, given without a dot, is lowercased and wrapped in pipes so only a whole
		// entry matches: "PNG" becomes "|png|" and is found, while "pn" becomes "|pn|" and is not.
		return ext != null && "|jpg|png|jpeg|bmp|".indexOf("|" + ext.toLowerCase() + "|") >= 0;
	}
	//判断是否为文档文件
	public static boolean isDocFile(String ext) {
		return ext != null && "|pdf|ppt|pptx|doc|docx|".indexOf("|" + ext.toLowerCase() + "|") >= 0;
	}
	//判断是否为PPT以外的文档文件
	public static boolean isVdocFile(String ext) {
		return ext != null && "|pdf|doc|docx|".indexOf("|" + ext.toLowerCase() + "|") >= 0;
	}
	
	/**
	 * Same pipe-delimited whole-word match, limited to ppt and pptx.
	 */
	public static boolean isPPTFile(String ext) {
		return ext != null && "|ppt|pptx|".indexOf("|" + ext.toLowerCase() + "|") >= 0;
	}
	
	//判断是否为课件
	public static boolean isEcxFile(String ext) {
		return ext != null && "|ecx|".indexOf("|" + ext.toLowerCase() + "|") >= 0;
	}
	
	
	//插入图片
	public static void JKBInsertImage( Bitmap img,boolean appendswt)
	{
		// Holds the same lock as the background import loop below, so the document list is not
		// changed from two threads at once; the lock is reentrant, so calling this from inside
		// that loop's synchronized block does not deadlock.
		synchronized (MainFun.class) {
			MainFun.checkExistDoc(true);
			// checkExistDoc(true) runs first, and the new image item then goes into the current
			// edit document at the recorder's current position.
			MainFun.createNewImageItem(JKBGetCurDoc(), MainFun.jkbRecoder.getpos(), img, appendswt);
		}
	}
	
	//获得当前显示图片的子图
	public static Bitmap getCurSubBitmap(int mode, int sizeadd)
	{
		return MainFun.getSubBitmap(MainView.getCurrentBitmap(), mode, sizeadd);
	}
	
	//获取当前播放录音类
	public static PlayAudioTask JKBGetPlayer()
	{
		return MainFun.jkbPlayer;
	}
	
	//获取当前图片
	public static Bitmap JKBGetCurImg()
	{
		return MyImageView.img;
	}
	
	//从背景图创建文档
	/*@scaleToSize  是否需要拉伸至画布大小*/
	/*@isback	 true - 倒入教学包已录制内容，flase - 导入未录制的*/
	public static void JKBCreateDocFromBkImg(final Activity act, final boolean scaleToSize, final boolean isback)
	{
		// A non-null path list takes the multi-page import; only when it is null is the single
		// image in MyImageView.img used.
		if(MyImageView.arrimgpath != null)
		{  //存在多张图片
						//显示进度条
			EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_INFO,CommonMsg.TYPE_INFO_SHOW,"正在下载文件，请等待......",null,act));
			// The pages are downloaded over the network, so the loop runs off the calling thread
			// and reports progress through EventBus messages instead of touching views directly.
			new Thread(new Runnable(){
				@Override
				public void run() {
					// Pages go in after the current edit page; first keeps the starting slot so
					// the loop can tell when it is placing its first successful page.
					int docidx = MainFun.JKBGetEditDocIdx() + 1, pg = 0, first = docidx;
					
					for(String localpath:MyImageView.arrimgpath)
					{
						++pg;

						try {
							EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_INFO,CommonMsg.TYPE_INFO_SHOW,"正在导入第" + pg + "页，共" + MyImageView.arrimgpath.length + "页",null,act));
							//下载图片到本地
							Bitmap tmpimg = WebCommonData.getUrlBitmap(localpath);

							//检查图片是否小于画布，如是则拉伸下
							Bitmap bitmap;
							if(scaleToSize)
							{
								int max = Math.max(tmpimg.getWidth(), tmpimg.getHeight());
										
								// With scaleToSize the whole downloaded image is fitted; otherwise
								// it is first clipped by MyImageView.createClipImage.
								bitmap = getAdjustBitmap(tmpimg);
							}
							else
							{
								bitmap = getAdjustBitmap(MyImageView.createClipImage(tmpimg));
							}

							int newidx;
							synchronized (MainFun.class) 
							{
								//是否倒入教学包已录制内容(true - 已录制)
								if(isback)
									{
										//把图像添加到数据集
										newidx = MainFun.insertDocument(docidx, bitmap);
										
									}else{
										JKBInsertImage( bitmap,false);
										// newidx is read only when isback is true, so this value
										// is never used for navigation.
										newidx = 0;
									}
								
							}
							//将当前显示的图像index刷新一次
							if(docidx == first && isback)
							{
									// The view jumps only to the first page actually imported, so later
									// pages do not keep moving the display while the import
									// continues.
									MainFun.JKBSetEditDocIdx(newidx, true);
									MainFun.getMainview().doCheckUpdate();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A failed page skips the increment below, so the next page takes the
							// same slot; with three paths where the second fails, pages land at
							// first and first+1.
							continue;
						}
						
						++docidx;//累加录制的课件中的页数
						
					}//for
										
					// Once the loop ends, a plain insert switches to the options toolbar, while an
					// import into recorded content posts a document size change instead.
					if(!isback)
					{
						MainData.tooltype = -2;
						//显示选项工具栏
						EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_TOOL,CommonMsg.TYPE_TOOL_CHANGED,null,null,act));
					}
					else
					{
						//设置图片的录制时间
						EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_DOC_SIZE,CommonMsg.TYPE_DOC_SIZE_CHANGED,null,null,act));
					}
					
					// Cleared so the next call falls back to the single-image path unless a new
					// list is loaded.
					MyImageView.arrimgpath = null;

					EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_INFO, CommonMsg.TYPE_INFO_HIDE, null, null, act));
				}
			}).start();
		}
		else if(MyImageView.img != null)
		{
			synchronized (MainFun.class) {
				//是否倒入教学包已录制内容(true - 已录制)
				if(isback)
				{
					// Inserts right after the current edit page, fitted to the locked canvas size,
					// and makes the returned index the edit page.
					MainFun.JKBSetEditDocIdx(MainFun.insertDocument(MainFun.JKBGetEditDocIdx() + 1, MainFun.getLockSizeBitmap(MyImageView.img)), true);
				}
				else
				{
					JKBInsertImage(JKBGetCurImg(), true);
					MainData.tooltype = -2;
					//显示选项工具栏
					EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_TOOL,CommonMsg.TYPE_TOOL_CHANGED,null,null,act));
				}
			}
		}
	}
	
	//按画布调整图片，没有页面时按图片重置课件
	private static Bitmap getAdjustBitmap(Bitmap tmpimg) 
	{
		// When pages already exist the image is fitted to the current canvas; with no pages,
		// getBitmapAndResetecx is used so the image sets up the courseware.
		return MainFun.ecwbean.data.docs.size() > 0 ? MainFun.getLockSizeBitmap(tmpimg) : MainFun.getBitmapAndResetecx(tmpimg);
	}
	
	//打开教学包的图片列表，视图切换到图片处理
	//isback true - 表示打开教学包已录制内容   ,false - 表示打开新插入背景     
	public static void JKBOpenJiaoAndjustAndInsert(final Activity act,  String jiaofilepath, String filename,
		final boolean openJiao, final boolean isback, final int requestCode) {
		
		// Both image sources are reset first, so nothing left over from an earlier open is
		// imported; if the list cannot be loaded, both stay null.
		MyImageView.img = null;
		MyImageView.arrimgpath=null;
		try {
			List<String> localarr = WebCommonData.loadImglist(jiaofilepath);
			
			if (localarr == null) return;
			
			MyImageView.arrimgpath = new String[localarr.size()];
			for (int i = 0; i < localarr.size(); i++) {
				// Each entry from the list is turned into a full URL against the logged-in user's
				// base URL.
				MyImageView.arrimgpath[i] = WebCommonData.getFileUrlPath(WebCommonData.user.url, localarr.get(i));
			}
			
			// PPT files import every page. Any other type opens only the first image in the adjust
			// screen, with the caller's requestCode.
			if (MainAPI.isPPTFile(filename)) {
				
				MainAPI.JKBCreateDocFromBkImg(act, true, isback);
			}
			else {
				// An empty list makes arrimgpath[0] throw; the exception is caught below and
				// printed, and nothing is opened.
				MainAPI.JKBOpenImageAdjustAndInsert(act, WebCommonData.getUrlBitmap(MyImageView.arrimgpath[0]),
						false, isback, requestCode);
				
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	//@imagepath 背景图片完整的URL
	//@isadjust  true调整false直接插入
	//@isBack 	 true 表示打开教学包已录制内容
	public static void JKBOpenImageUrlAdjustAndInsert(final Activity act, final String imagepath, 
			boolean isadjust, boolean isback, int requestCode)
	{
		JKBOpenImageAdjustAndInsert(act, WebCommonData.getUrlBitmap(imagepath), isadjust, isback, requestCode);
	}
	
	//打开图片处理界面
	//@bgimg 要处理的图片，为null时使用当前图片
	public static void JKBOpenImageAdjustAndInsert(final Activity act, 
			final Bitmap bgimg, boolean isadjust, boolean isback, int requestCode)
	{
		// A null bgimg keeps whatever image is already in MyImageView.img; if that is null too, no
		// activity is started.
		if(bgimg != null) MyImageView.img = bgimg;
		MyImageView.needAdjust = isadjust;
		
		MyImageView.isBack = isback;//是否为返回播放页面进行录制的标志

		//检查当前显示的背景图
		if(MyImageView.img != null)
		{
			// The lock rate is reset to 0 before every launch, so the adjust screen does not
			// inherit an earlier value.
			MyImageView.lockRate = 0.0F;
			act.startActivityForResult(new Intent(act,ImageProccessActivity.class), requestCode);
		}
	}
	
	//打开本地课件或者网络课件资源
	public static void JKBOpenfile(final Activity act, ItemInfo fileitem)
	{
		if(fileitem != null)
		{
			// The name and item are recorded before MainFun.openFile runs.
			MainData.filename = fileitem.name;
			MainData.fileitem = fileitem;
			MainFun.openFile(act, fileitem.path);
		}
	}
	
	public static void JKBResetCurFile(boolean isEcxFile)
	{
		MainFun.JKBResetCurFile(isEcxFile);
	}
	
	//获取
	public static EcwBean JKBGetEcwBean()
	{
		return MainFun.ecwbean;
	}
	
	//获取
	public static List<EcwDoc> JKBGetEcwDocs()
	{
		return MainFun.ecwbean.data.docs;
	}
	
	//获取
	public static EcwDoc JKBGetCurDoc()
	{
		return MainFun.JKBGetEditDoc();
	}
	
	public static int JKBGetCurDocIdx()
	{
		return MainFun.JKBGetEditDocIdx();
	}
	
	public static int JKBGetCurSwtIdx()
	{
		return MainFun.JKBGetCurSwtIdx();
	}
	
	public static EcwSwt JKBGetCurSwt()
	{
		return MainFun.JKBGetCurSwt();
	}
	
	public static List<EcwSwt> JKBGetEcwSwts()
	{
		return MainFun.ecwbean.data.swts;
	}
	
	public static void JKBSetEditDoc(EcwDoc doc)
	{
		MainFun.JKBSetEditDoc(doc);
	}
	
	public static void JKBSetCurSwtIdx(int curswtidx)
	{
		// An index outside the segment list is ignored, and no redraw is requested.
		if(curswtidx >= 0 && curswtidx < MainFun.ecwbean.data.swts.size())
		JKBSetCurSwt(MainFun.ecwbean.data.swts.get(curswtidx));
	}
	
	public static void JKBSetCurSwt(EcwSwt curswt)
	{
		if(curswt != null)
		{
			MainFun.JKBSetCurSwt(curswt);
			// Selecting a segment moves the record time cursor to that segment's end.
			JKBSetRecTimeCurSwtEndPos(curswt);
		}
		// The redraw flag is set even when curswt is null.
		MainFun.isNeedRedraw = true;
	}
	
	public static void JKBSetRecTimeCurSwtEndPos(EcwSwt curswt)
	{
		// A null argument falls back to the current segment; if there is none either, nothing
		// changes.
		if(curswt == null) curswt = JKBGetCurSwt(); 
		if(curswt != null)
		{
			// The segment's end becomes the previous position and the current position restarts at
			// 0.
			JKBSetRecTimeCurRecPos(curswt.data.end, 0);
		}
	}
	
	public static void JKBSetRecTimeCurRecPos(int prepos, int recpos)
	{
		MainFun.curAudio.setprepos(prepos);
		MainFun.curAudio.setpos(recpos);
		MainFun.isNeedRedraw = true;
	}
	
	public static void JKBEnterSwtMode()
	{
		MainFun.JKBEnterSwtMode();
		// Reselecting the current segment after entering segment mode moves the time cursor to its
		// end and requests a redraw.
		JKBSetCurSwt(MainFun.JKBGetCurSwt());
	}
	
	public static void JKBExitSWTMode()
	{
		MainFun.JKBExitSWTMode();
		MainFun.isNeedRedraw = true;
	}
	
	public static void loadPrefrence(Context act)
	{
		MainFun.loadPrefrence(act);
	}
	
	public static void savePrefrence(Context act)
	{
		MainFun.savePrefrence(act);
	}
	
	
	public static boolean JKBIsPlaying()
	{
		return MainFun.JKBIsPlaying();
	}
	
	public static boolean JKBIsRecoding()
	{
		return MainFun.JKBIsRecoding();
	}
	
	public static boolean JKBIsPause()
	{
		return MainFun.JKBIsPause();
	}
	
	public static boolean JKBIsStop()
	{
		return MainFun.JKBIsStop();
	}
		
	//判断当前是否有转换实例在运行
	public static boolean JKBIsConverting()
	{
		// Reads a static flag on EcxToMP4.
		return EcxToMP4.isconvertiong;
	}
	
	//点击播放按钮
	public static void JKBDoPlay()
	{
		MainFun.play();
	}
	
	public static void JKBDoStop()
	{
		MainFun.stop();
	}
	
	public static void JKBDoPause()
	{
		MainFun.pause();
	}
	
	//暂停状态下继续录制或播放
	public static void JKBDoResume()
	{
		// Does nothing unless paused; recording resumes if the recorder still reports recording,
		// and playback resumes otherwise.
		if(JKBIsPause())
		{
			if(JKBIsRecoding()) JKBDoRec();
			else JKBDoPlay();
		}
	}
	
	public static void JKBDoRec()
	{
		MainFun.record();
	}
	
	public static void JKBNewRecordSwt()
	{
		MainFun.newrecordswt();
	}
	
	public static void JKBDoReRec()
	{
		MainFun.rerec();
	}
	
	public static void JKBSetSwtMode(int p)
	{
		MainFun.setSwtMode(p);
	}
	
	public static void JKBSetDocMode(int p)
	{
		MainFun.setDocMode(p);
	}
	
	public static boolean JKBIsSwtMode()
	{
		return MainFun.JKBIsSwtMode();
	}
	
	//isSaveForSound  当前保存的是否为声音文件aac
	//isSaveAs 保存新文件
	public static void JKBDoSavefile(final Activity act, String imgpath, boolean isSaveForSound, boolean isSaveAs)
	{
		MainFun.JKBDoSavefile(act, imgpath, isSaveForSound, isSaveAs);
	}
		
	//课件插入新页
	//@idx  代表插在哪页
	public static void JKBInsertNewPage(int idx, Bitmap newimg)
	{
		// insertDocument returns the index of the new page, which is passed straight to
		// setDocMode.
		MainFun.setDocMode(MainFun.insertDocument(idx, newimg));
	}
	
	//插入新片段
	public static int JKBInsertNewSwt(int idx, boolean isNew)
	{
		// The new segment is built from the current edit document, and its returned index becomes
		// the current segment.
		int ret = MainFun.insertNewSwt(idx, MainFun.JKBGetEditDoc(), isNew);
		MainFun.JKBSetCurSwtIdx(ret);
		return ret;
	}
	
	//插入空白新片段
	public static int JKBInsertBlankNewSwt(int idx, boolean isNew)
	{
		// Passing null instead of a document gives a blank segment.
		int ret = MainFun.insertNewSwt(idx, null, isNew);
		MainFun.JKBSetCurSwtIdx(ret);
		return ret;
	}
	
	
	
	public static void JKBInsertBlankPageRec()
	{
		// All segment data is updated before the blank segment is added.
		MainFun.doUpdateAllSwtData();
		JKBInsertBlankNewSwt(-1, true);
	}
	
	public static void JKBDelCurPage()
	{
		MainFun.delDoc(MainFun.JKBGetEditDocIdx());
		MainFun.isNeedRedraw = true;
	}
	
	public static void JKBDelCurSwt()
	{
		MainFun.deleteSwt(MainFun.JKBGetCurSwtIdx());
		MainFun.isNeedRedraw = true;
	}
	
	public static int JKBGetFileWidth()
	{
		return MainFun.ecwbean.data.width;
	}
	
	public static int JKBGetFileHeight()
	{
		return MainFun.ecwbean.data.height;
	}
	
	public static String getTmpFileName()    //获取png名字
	{
		// Each call takes the next counter value, so successive names end in 1000.png, 1001.png,
		// and so on under the working path.
		return WebCommonData.getWKPath() + "/tmp_thub_dybao" + (tmpimgfilecount++) + ".png";
	}
	
	public static int tmpimgfilecount = 1000;
}
