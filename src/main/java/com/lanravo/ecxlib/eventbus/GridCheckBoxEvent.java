/*
 * Event pairing an int type code with the BaseAdapter it concerns.
 */
package com.lanravo.ecxlib.eventbus;

import android.widget.BaseAdapter;

public class GridCheckBoxEvent {
    public BaseAdapter adapter = null;
    public int type = 0;

    public GridCheckBoxEvent(int t,BaseAdapter adp){
        adapter = adp;
        type = t;
    }
}
