/*
 * Straight-line drawing item that keeps timestamped points and draws the segment as it stood at a
 * given playback time. insertDrawStep stores pointer input in document units in time order. show
 * replays the points up to that time, taking the start from an 'M' point and the current end from
 * later 'L' points. After a successful show, the segment's bounds and endpoints are recorded as
 * draw points.
 */
package com.lanravo.ecxlib.item;

import android.graphics.Canvas;
import android.graphics.Path;

import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.data.EcwDrawObj;
import com.lanravo.ecxlib.data.base.TimeObj;

import java.util.List;

public class XItemLine extends EcwDrawObj {

    public XItemLine(int creatime) {
        super(creatime);
        super.data.type = 2; //定义为直线
        super.data.pensize = MainData.g_pensize;
        super.data.linestyle = MainData.g_linestyle;
        super.data.color = MainData.g_color;
        super.data.alpha = MainData.g_alpha;
    }

    public void insertDrawStep(int time,char action,float x,float y){
        List<TimeObj> pts = data.pts;
        float scale = MainData.g_scale;

        TimeObj td = new TimeObj();
        td.time = time;
        td.type = action;
        // Dividing by the global scale stores document units; for example, x 200 at scale 2 is
        // stored as 100.
        td.x = x / scale;
        td.y = y / scale;

        //插入到合适的位置；同一时间同一类型的点直接更新坐标
        TimeObj last = null;
        int index;
        // Scans backward and stops either at a point with the same time and action, which is then
        // updated in place, or at the first point not later than time. For example, with times
        // [0,10], a step at 5 stops at index 0 and is inserted at 1.
        for (index = pts.size() - 1; index >= 0; index--) {
            TimeObj cur = pts.get(index);
            if (cur.time == time && td.type == cur.type) {
                last = cur;
                break;
            } else if (!(cur.time > time)) {
                break;
            }
        }
        // With no match, index is the stopping position or -1, so inserting at index + 1 keeps
        // time order.
        if (last == null) {
            pts.add(index + 1, td);
        } else {
            last.x = td.x;
            last.y = td.y;
        }
    }

    public boolean show(Canvas canvas,int time,float scalex,float scaley,int offx,int offy){
        drawpts.clear();
        if(isRemove) return false;
        float last_x = 0;
        float last_y = 0;
        float first_x = 0;
        float first_y = 0;
        int n = data.pts.size();
        int StartPoint = 0;
        TimeObj td = null;
        //判断是否需要进行转换
        boolean istrans = checkTransPara(time);
        // When checkTransPara returns true, points are mapped through this object's dx, dy, scalex
        // and scaley. An 'L' before any 'M' is ignored, and any other action ends the scan by
        // setting i to n.
        for (int i = 0; i < n; i++) {
            td = data.pts.get(i);
            // Points with a time after the given time are not yet due, so the scan stops there.
            if (td.time > time)
                break;
            switch (td.type) {
                case 'L':
                    if (StartPoint == 1){
                        if(istrans){
                            last_x = this.dx + this.scalex*td.x;
                            last_y = this.dy + this.scaley*td.y;
                        }else{
                            last_x = td.x;
                            last_y = td.y;
                        }
                    }
                    break;
                case 'M':
                    if(istrans){
                        first_x = this.dx + this.scalex*td.x;
                        first_y = this.dy + this.scaley*td.y;
                    }else{
                        first_x = td.x;
                        first_y = td.y;
                    }
                    last_x = first_x;
                    last_y = first_y;
                    StartPoint = 1;
                    break;
                default:
                    i = n;
                    break;
            }
        }
        // Nothing is drawn when start equals end, which also covers the case with no 'M' yet,
        // since all four values stay zero.
        if(last_x == first_x && last_y == first_y) return false;

        //对参数进行sx和sy缩放
        Path path = new Path();
        // Stored coordinates are multiplied by the scale and moved by the offset.
        path.moveTo(first_x * scalex + offx, first_y * scaley + offy);
        path.lineTo(last_x * scalex + offx, last_y * scaley + offy);

        drawPath(canvas,path);

        // Draw points are recorded in document units, before the scalex and offx mapping is
        // applied.
        addDrawPoint(Math.min(first_x,last_x),Math.min(first_y,last_y));
        addDrawPoint(Math.max(first_x,last_x),Math.max(first_y,last_y));
        addDrawPoint(first_x,first_y);
        addDrawPoint(last_x,last_y);
        return true;
    }

}
