/*
 * Rectangle shape item: draws the box from the inherited show, filled with the fill color when
 * that is nonzero and otherwise outlined in the line color.
 */
package com.lanravo.ecxlib.item;

import android.graphics.Canvas;
import android.graphics.Paint;

public class XItemShapeRect extends XItemShape {

    public XItemShapeRect(int creatime) {
        super(creatime,5);
    }

    public void drawShap(Canvas canvas,float l,float t,float r,float b){
        Paint paint = getPaint();
        if(this.data.fillcolor != 0) {
            paint.setColor(this.data.fillcolor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(l, t, r, b, paint);
        }else{
            paint.setColor(this.data.color);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(l, t, r, b, paint);
        }
    }
}
