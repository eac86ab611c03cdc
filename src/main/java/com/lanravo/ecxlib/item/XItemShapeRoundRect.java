/*
 * Rounded-rectangle shape item: draws the box from the inherited show with rounded corners, filled
 * when a fill color is set and outlined in the line color otherwise.
 */
package com.lanravo.ecxlib.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class XItemShapeRoundRect extends XItemShape {

    public XItemShapeRoundRect(int creatime) {
        super(creatime,6);
    }

    public void drawShap(Canvas canvas,float l,float t,float r,float b){
        Paint paint = getPaint();
        RectF rectf = new RectF(l,t,r,b);
        // The corner radius is a sixth of the shorter side; for example, a 120 by 60 box gets
        // radius 10.
        float radio = Math.min(rectf.width(), rectf.height());
        float rx,ry;
        rx = ry = radio/6;
        if(this.data.fillcolor != 0) {
            paint.setColor(this.data.fillcolor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rectf, rx, ry, paint);
        }else{

            paint.setColor(this.data.color);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(rectf, rx, ry, paint);
        }
    }
}
