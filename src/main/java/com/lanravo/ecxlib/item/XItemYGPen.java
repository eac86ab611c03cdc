/*
 * Pen item with type 200, a fixed pen size of 24 and alpha 100, taking its color from the global
 * settings.
 */
package com.lanravo.ecxlib.item;

import com.lanravo.ecxlib.core.MainData;

public class XItemYGPen extends XItemPen {

    public XItemYGPen(int creatime){
        super(creatime);
        data.type = 200;
        data.pensize = 24;
        data.color=MainData.g_color;
        data.alpha = 100;
    }


}
