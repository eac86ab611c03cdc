/*
 * Freehand pen item that stores every input step as a timestamped point, with pen size, color and
 * alpha taken from the global settings; drawing is left to inherited code.
 */
package com.lanravo.ecxlib.item;

import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.data.EcwDrawObj;
import com.lanravo.ecxlib.data.base.TimeObj;

import java.util.List;

public class XItemPen extends EcwDrawObj {

    public XItemPen(int creatime) {
        super(creatime);
        super.data.type = 9; //定义为画
        super.data.pensize = MainData.g_pensize;
        super.data.color = MainData.g_color;
        super.data.alpha = MainData.g_alpha;
    }

    public void insertDrawStep(int time,char action,float x,float y){
        List<TimeObj> pts = data.pts;
        float scale = MainData.g_scale;

        TimeObj td = new TimeObj();
        td.time = time;
        td.type = action;
        td.x = x / scale;
        td.y = y / scale;

        //插入到合适的位置
        TimeObj last = null;
        int index = 0;
        // Finds the slot after the last point whose time is not later than time, so steps with
        // equal times keep their arrival order. An empty list, or a list whose points are all
        // later, gives index 0.
        for (int i = pts.size() - 1; i >= 0; i--) {
            last = pts.get(i);
            if(last.time > time){
                index = i;
            }else {
                index = i + 1;
                break;
            }
        }

        pts.add(index, td);

    }

}
