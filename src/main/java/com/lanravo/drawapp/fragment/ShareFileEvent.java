/*
 * Pairs an ItemInfo with an integer type code, both set by the constructor.
 */
package com.lanravo.drawapp.fragment;

import com.lanravo.ecxlib.data.ItemInfo;

public class ShareFileEvent {
	public ShareFileEvent(ItemInfo fi, int ty) {
		item = fi;
		type = ty;
	}

	public int type = 0;
	public ItemInfo item;
}
