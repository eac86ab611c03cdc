/*
 * Event message about grid items, built through static factories that set the type, the
 * GridAdapter and the item payload. Requests (upload 2, delete 1) and upload results (end 100,
 * error 101) use distinct type values, so type alone tells the receiver what it got and how to
 * cast obj. Every factory leaves code and info at 0 and null.
 */
package com.lanravo.ecxlib.eventbus;

import android.app.Activity;

import com.lanravo.ecxlib.adapter.GridAdapter;
import com.lanravo.ecxlib.data.ItemInfo;

import java.util.List;

public class GridItemOpMsg {
    public int type = 0;
    public int code = 0;
    public String info = null;
    public Activity activity = null;
    public Object obj = null;
    public GridAdapter adapter = null;

    public static int REQ_TYPE_UPLOAD = 2;
    public static int REC_ERR_UPLOAD = 101;
    public static int REC_END_UPLOAD = 100;

    public static int REQ_TYPE_DEL_ITEMS = 1;

    public GridItemOpMsg(int type){
        this.type = type;
        this.code = 0;
        this.info = null;
        this.obj = null;
    }

    /**
     * Here obj holds a single ItemInfo, as it does in the two upload-result factories.
     */
    public static GridItemOpMsg createReqUploadMsg(GridAdapter adapter,ItemInfo item){
        GridItemOpMsg msg = new GridItemOpMsg(REQ_TYPE_UPLOAD);
        msg.adapter = adapter;
        msg.obj = item;
        return msg;
    }

    public static GridItemOpMsg createUploadEndMsg(GridAdapter adapter,ItemInfo item){
        GridItemOpMsg msg = new GridItemOpMsg(REC_END_UPLOAD);
        msg.adapter = adapter;
        msg.obj = item;
        return msg;
    }

    public static GridItemOpMsg createUploadErrMsg(GridAdapter adapter,ItemInfo item){
        GridItemOpMsg msg = new GridItemOpMsg(REC_ERR_UPLOAD);
        msg.adapter = adapter;
        msg.obj = item;
        return msg;
    }

    /**
     * Unlike the other factories, this one puts a List of ItemInfo in obj, so receivers must cast
     * by type.
     */
    public static GridItemOpMsg createDelitemsMsg(GridAdapter adapter,List<ItemInfo> items){
        GridItemOpMsg msg = new GridItemOpMsg(REQ_TYPE_DEL_ITEMS);
        msg.adapter = adapter;
        msg.obj = items;
        return msg;
    }
}
