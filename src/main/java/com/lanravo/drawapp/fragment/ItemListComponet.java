/*
 * Fragment showing local files in a grid, with tabs for the latest twelve or all of them, and
 * buttons to open, delete or upload the selection. It registers on the default EventBus and drives
 * itself through it: onResume reloads the files and posts a list event that this same fragment
 * handles by rebuilding the adapter. Delete and upload requests are posted as GridItemOpMsg events
 * too, and the upload work runs on a background thread that posts an end or error message back.
 * Handlers read whichever adapter the last successful load built.
 */
package com.lanravo.drawapp.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lanravo.drawapp.R;
import com.lanravo.drawapp.SaveActivity;
import com.lanravo.ecxlib.adapter.GridAdapter;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.ItemInfo;
import com.lanravo.ecxlib.dlg.CustomDialog;
import com.lanravo.ecxlib.eventbus.GetFileListEvent;
import com.lanravo.ecxlib.eventbus.GridCheckBoxEvent;
import com.lanravo.ecxlib.eventbus.GridItemOpMsg;
import com.lanravo.ecxlib.eventbus.OpenFileEvent;
import com.lanravo.ecxlib.network.WebCommonData;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ItemListComponet extends Fragment implements View.OnClickListener{
	private View view;
	private GridView gridView;
	/**
	 * Replaced on each successful list load; the buttons read the selection from whichever
	 * instance is current.
	 */
	private GridAdapter adapter;
	
	//分页
	private TextView tab1,tab2;
	private View line1,line2;
	private TextView tvLoadingInfo;
	
	//选项按钮组
	private RelativeLayout opbtngroup;
	private Button open,share,del,upload;
	
	public static String loading="正在加载数据...";
	public static final String nofiles="当前位置下没有文件";
	
	/**
	 * Starts empty for the first adapter, then holds what the last initData load returned, which
	 * may be null.
	 */
	private ArrayList<ItemInfo> lists;
	
	/**
	 * Set by setTabSelection and handed to each new adapter, so a reload keeps the chosen tab.
	 */
	private int maxNum=0;	//0:全部    12:最近12条
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_myinfo_yun, null);
		initView();
		return view;
	}
	
	/**
	 * Builds an adapter over an empty list so the grid and the loading text exist before onResume
	 * loads data. setTabSelection runs before the adapter exists, so here it only sets maxNum to
	 * 12 and marks the recent tab.
	 */
	private void initView()
	{
		gridView=(GridView)view.findViewById(R.id.gridview);
		
		opbtngroup=(RelativeLayout)view.findViewById(R.id.opbtngroup);
		open=(Button)view.findViewById(R.id.dlg_info_open);
		share=(Button)view.findViewById(R.id.dlg_info_share);
		del=(Button)view.findViewById(R.id.dlg_info_del);
		upload=(Button)view.findViewById(R.id.dlg_info_upload);
		
		tab1=(TextView)view.findViewById(R.id.show_recent_tab);
		tab2=(TextView)view.findViewById(R.id.show_all_tab);
		line1=view.findViewById(R.id.show_recent);
		line2=view.findViewById(R.id.show_all);
		line1.setOnClickListener(this);
		line2.setOnClickListener(this);
		
		tvLoadingInfo=(TextView)view.findViewById(R.id.view_myinfo_tv);
		
		//分享按钮先隐藏
		share.setVisibility(View.GONE);
		
		// Upload gets its listener only in updateBtnStatus, and only for a logged-in user.
		open.setOnClickListener(this);
		share.setOnClickListener(this);
		del.setOnClickListener(this);
		
		lists=new ArrayList<ItemInfo>();
		
		updateBtnStatus();
		setdlgTextView(lists.size(),loading);
		setTabSelection(0);
		
		adapter=new GridAdapter(getActivity(),lists,maxNum);
 		gridView.setAdapter(adapter);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		initData();
	}
	
	//更新按钮状态
	private void updateBtnStatus()
	{
		// Called only from initView, so the upload button reflects the login state at the time the
		// view was built.
		if(WebCommonData.user.islogin)
		{
			upload.setVisibility(View.VISIBLE);
			upload.setOnClickListener(this);
		}
		else
		{
			upload.setVisibility(View.INVISIBLE);
		}
	}
	
	private void setdlgTextView(int sv,String strinfo)
	{
		// sv is a count or flag: zero shows the message and anything else hides it, so a list of 5
		// items hides it.
		if(sv==0)
		{
			tvLoadingInfo.setVisibility(View.VISIBLE);
			tvLoadingInfo.setText(strinfo);
		}
		else
		{
			tvLoadingInfo.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must be registered before onResume, whose initData posts an event this fragment handles
		// itself.
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this); 
	}
	
	private void initData()
	{
		// A null result is reported as an error; an empty list is still reported as OK.
		lists=WebCommonData.getLocalFiles(getActivity());
		if(lists!=null)
			EventBus.getDefault().post(new GetFileListEvent(lists,GetFileListEvent.TYPE_LISTFILE_OK));
		else
			EventBus.getDefault().post(new GetFileListEvent(lists,GetFileListEvent.TYPE_LISTFILE_ERR));
	}
	
	//更新OpBtn状态    1显示操作按钮组    2隐藏操作按钮组
	private void updateOpBtnsStatus(int status)
	{
		if(status==1)
		{
			opbtngroup.setVisibility(View.VISIBLE);
		}
		else if(status==2)
		{
			opbtngroup.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dlg_info_open:
			// Open needs exactly one selected item; it posts that item with code 1 and closes the
			// host activity.
			if(adapter.getSelectItems().size()==1)
			{
				ItemInfo item2call = adapter.getSelectItems().get(0);
				EventBus.getDefault().post(new OpenFileEvent(item2call,1));
				getActivity().finish();
			}
			else
			{
				Toast.makeText(getActivity(), "请选择一个文件", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.dlg_info_del:
			// The button group is hidden at once, before the confirm dialog is answered.
			doDelete();
			updateOpBtnsStatus(2);
			break;
		case R.id.dlg_info_upload:
			if(adapter.getSelectItems().size() == 1)
				doUpload();
			else
				Toast.makeText(getActivity(), "请选择一个文件", Toast.LENGTH_SHORT).show();
			break;
		case R.id.show_recent://第一页    最近12条
			setTabSelection(0);
			break;
		case R.id.show_all://第二页	全部
			setTabSelection(1);
			break;
		default:
			break;
		}
	}
	
	public void setTabSelection(int index)
	{
		// Index 0 shows the latest 12 items, any other index all of them (maxNum 0).
		if(index == 0)
		{
			tab1.setTextColor(Color.parseColor("#3399ff"));
			line1.setBackgroundResource(R.drawable.bg_login_tab_n2);
			tab2.setTextColor(getResources().getColor(R.color.app_tcGrey));
			line2.setBackground(null);
			maxNum=12;
		}
		else
		{
			tab2.setTextColor(Color.parseColor("#3399ff"));
			line1.setBackground(null);
			tab1.setTextColor(getResources().getColor(R.color.app_tcGrey));
			line2.setBackgroundResource(R.drawable.bg_login_tab_n2);
			maxNum=0;
		}
		// Null only during initView; afterwards the live adapter is redrawn with the new limit and
		// the option buttons are hidden.
		if(adapter!=null)
		{
			adapter.maxNum=maxNum;
			adapter.resetDraw();
			updateOpBtnsStatus(2);
		}
	}
	
	
	private void doUpload()
	{
		List<ItemInfo> objs = adapter.getSelectItems();
		if(objs!=null && objs.size() > 0)
		{
			ItemInfo req2upload = objs.get(0);
			// The upload itself runs in the GridItemOpMsg handler below, which receives this
			// message.
			EventBus.getDefault().post(GridItemOpMsg.createReqUploadMsg(adapter, req2upload));
		}
	}
	
	private void doDelete()
	{
		if(adapter.getSelectItems().size() > 0)
		{
			StringBuilder msg=new StringBuilder();
			for(ItemInfo obj:adapter.getSelectItems())
				msg.append(obj.name+"  ");
			new CustomDialog.Builder(getActivity()).setTitle("删除文件")
			.setMessage("确定要删除选择的文件："+msg.toString())
			.setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog,int which)
				{
					dialog.dismiss();
					// The selection is read again at confirm time. A missing path or a directory
					// is skipped together with its image; otherwise the data file is deleted
					// first, then the image found through getImagePath if it is a regular file.
					for(ItemInfo obj:adapter.getSelectItems())
					{
						File fobj=new File(obj.path);
						if(!fobj.exists() || fobj.isDirectory()) continue;
						fobj.delete(); 
						File imgobj=new File(WebCommonData.getImagePath(fobj.getPath()));
						if(!imgobj.exists() || imgobj.isDirectory()) continue;
						imgobj.delete(); 
					}
					//刷新界面
					EventBus.getDefault().post(GridItemOpMsg.createDelitemsMsg(adapter,adapter.getSelectItems()));
				}
			})
			.setNegativeButton(" 取 消 ", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog,int which)
				{
					dialog.dismiss();
				}
			}).create(null).show();
		}
		else
		{
			Toast.makeText(getActivity(), "请选择一个文件！", Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onEventMainThread(final GridCheckBoxEvent eventobj) 
	{
        // The event type goes straight to updateOpBtnsStatus, so 1 shows and 2 hides the buttons,
        // and other values change nothing.
        if(eventobj!=null)
        	updateOpBtnsStatus(eventobj.type);
    }
	
	//获取文件列表事件
	public void onEventMainThread(final GetFileListEvent eventobj) 
	{
        // Only an OK event with a non-null list rebuilds the adapter with the current maxNum and
        // hides the buttons; an error keeps the old grid and shows an error message.
        if(GetFileListEvent.TYPE_LISTFILE_OK==eventobj.type)
        {
        	if(eventobj!=null && eventobj.list!=null)
    		{
        		if(eventobj.list.size()>0)
        		{
        			adapter=new GridAdapter(getActivity(),eventobj.list,maxNum);
        			gridView.setAdapter(adapter);
        			setdlgTextView(1,"");
        		}
        		else
        		{
        			// The empty list replaces the old adapter, so no old items stay behind the message.
        			adapter=new GridAdapter(getActivity(),eventobj.list,maxNum);
        			gridView.setAdapter(adapter);
        			setdlgTextView(0,nofiles);
        		}
        		updateOpBtnsStatus(2);
    		}
        }
        else if(GetFileListEvent.TYPE_LISTFILE_ERR==eventobj.type)
        {
        	setdlgTextView(0,"操作错误！");
        }
    }
	
	//列表文件操作事件：删除、上传
	public void onEventMainThread(final GridItemOpMsg eventobj) 
	{
		if(eventobj==null)	return;
		// Each deleted item is matched by id against the current adapter's entries, taking the
		// first match, and the matches are removed from the adapter carried in the message.
		if(GridItemOpMsg.REQ_TYPE_DEL_ITEMS==eventobj.type)		//删除条目
		{
			List<ItemInfo> connected_stuffs=new ArrayList<ItemInfo>();
			for(ItemInfo dd:(List<ItemInfo>)eventobj.obj)
				for(ItemInfo dd2:adapter.getLists())
					if(dd2.id.equals(dd.id))
					{
						connected_stuffs.add(dd2);
						break;
					}
					
			eventobj.adapter.remove(connected_stuffs);
		}
		else if(GridItemOpMsg.REQ_TYPE_UPLOAD==eventobj.type)	//上传数据处理
		{
			setdlgTextView(0,"正在准备上传文件......");
			// Thumbnail, file reading and upload run off the main thread; the result returns as an
			// end or error message, delivered to onEventMainThread on the main thread.
			Thread t=new Thread(new Runnable(){
				@Override
				public void run() {
					String tmpfile=MainFun.getTmpFileName();
					
					// Starts as the placeholder; an http URL is downloaded and a file URL decoded,
					// while other paths, https ones included, keep the placeholder.
					Bitmap thumbsmallbmp=MainFun.noimage;
					SaveActivity.needshare=false;
					ItemInfo obj=(ItemInfo)eventobj.obj;
					
					if(obj.imgpath!=null && obj.imgpath.toLowerCase().indexOf("http:")==0)
					{
						Bitmap thumbbmp=WebCommonData.getUrlBitmap(obj.imgpath);
						thumbsmallbmp=WebCommonData.getThubImg(thumbbmp);
					}
					else if(obj.imgpath!=null && obj.imgpath.toLowerCase().indexOf("file:")==0)
					{
						Bitmap tmpbmp=BitmapFactory.decodeFile(obj.imgpath.substring(7));
						thumbsmallbmp=WebCommonData.getThubImg(tmpbmp);
					}
					MainFun.saveBitmap2File(thumbsmallbmp, tmpfile);
					////////////////////以上产生缩略图、并保存在本地文件，用于上传到云上
					
			        ItemInfo temp_item=MainFun.fileitem;
			        String temp_name=MainFun.filename;
			        MainFun.fileitem=null;
			        MainFun.filename=obj.name;
			        // The thumbnail is sent as Base64 text and the file as raw bytes; a null reply
			        // counts as failure.
			        JSONObject retobj=MainFun.UploadEcxFile(null,MainFun.encodeBase64File(tmpfile),MainFun.getFileBytes(obj.path), false);
			        MainFun.fileitem=temp_item;
			        MainFun.filename=temp_name;
			        
			        if(retobj!=null)
					{
			        	EventBus.getDefault().post(GridItemOpMsg.createUploadEndMsg(adapter,obj));
					}
			        else
			        	EventBus.getDefault().post(GridItemOpMsg.createUploadErrMsg(adapter,obj));
				}});
			t.start();
		}
		else if(GridItemOpMsg.REC_END_UPLOAD==eventobj.type)	//上传结束
		{
			// After a successful upload the message is hidden and the list reloaded from local
			// files.
			setdlgTextView(1,null);
			initData();
		}
		else if(GridItemOpMsg.REC_ERR_UPLOAD==eventobj.type)	//上传异常
		{
			setdlgTextView(0,"上传失败！");
		}
    }
	
}
