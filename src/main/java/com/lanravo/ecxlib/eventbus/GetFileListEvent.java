/*
 * Event delivering a list of ItemInfo items with a status type: TYPE_LISTFILE_OK is 1 and
 * TYPE_LISTFILE_ERR is -1.
 */
package com.lanravo.ecxlib.eventbus;

import com.lanravo.ecxlib.data.ItemInfo;

import java.util.List;

public class GetFileListEvent {
    public List<ItemInfo> list = null;
    public int type = 0;

    public static int TYPE_LISTFILE_ERR = -1;
    public static int TYPE_LISTFILE_OK = 1;

    public GetFileListEvent(List<ItemInfo> lst,int t){
        list = lst;
        type = t;
    }
}
