/*
 * Box-shaped drawing item built on the line item: it replays timestamped points the same way, then
 * treats the start and current end as opposite corners of a box. show orders the corners so
 * drawShap always gets left <= right and top <= bottom. Subclasses override drawShap to draw their
 * own figure in that box; the base version draws a plain rectangle with getPaint.
 */
package com.lanravo.ecxlib.item;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.data.base.TimeObj;

public class XItemShape extends XItemLine {

    /**
     * XItemLine's constructor runs first and sets type 2, which the given type then overrides.
     */
    public XItemShape(int creatime,int type){
        super(creatime);
        super.data.type = type;
        super.data.pensize = MainData.g_pensize;
        super.data.linestyle = MainData.g_linestyle;
        super.data.color = MainData.g_color;
        super.data.alpha = MainData.g_alpha;
    }

    public void drawShap(Canvas canvas,float l,float t,float r,float b){
        Paint paint = getPaint();
        canvas.drawRect(l, t, r, b, paint);
    }

    public boolean show(Canvas canvas,int time,float scalex,float scaley,int offx,int offy){
        drawpts.clear();
        if(isRemove) return false;
        float min_x = 0;
        float max_x = 0;
        float min_y = 0;
        float max_y = 0;

        float last_x = 0;
        float last_y = 0;
        float first_x = 0;
        float first_y = 0;
        int n = data.pts.size();
        int StartPoint = 0;
        TimeObj td = null;
        //判断是否需要进行转换
        boolean istrans = checkTransPara(time);
        // Same scan as the line item: 'M' sets both corners, later 'L' points move the end corner,
        // and any other action ends the scan.
        for (int i = 0; i < n; i++) {
            td = data.pts.get(i);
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
        if(last_x == first_x && last_y == first_y) return false;

        // Corners are sorted per axis so any drag direction works; for example, a drag from
        // (50,80) to (10,20) gives l 10, t 20, r 50 and b 80.
        if(first_x > last_x){
            min_x = last_x;
            max_x = first_x;
        }else{
            min_x = first_x;
            max_x = last_x;
        }
        if(first_y > last_y){
            min_y = last_y;
            max_y = first_y;
        }else{
            min_y = first_y;
            max_y = last_y;
        }

        // Only the corners are scaled and offset here, so subclasses draw directly in the screen
        // box they receive.
        drawShap(canvas,min_x*scalex + offx, min_y*scaley + offy, max_x*scalex + offx, max_y*scaley + offy);

        // Draw points keep the box in document units, before the scalex and offx mapping.
        addDrawPoint(min_x,min_y);
        addDrawPoint(max_x,max_y);
        return true;
    }

}
