/*
 * Event naming an ItemInfo to open, plus an int type code for the request.
 */
package com.lanravo.ecxlib.eventbus;

import com.lanravo.ecxlib.data.ItemInfo;

public class OpenFileEvent {
    public ItemInfo item = null;
    public int type = 0;

    public OpenFileEvent(ItemInfo item,int type){
        this.item = item;
        this.type = type;
    }
}
