/*
 * Ellipse shape item that draws the oval inscribed in the box passed by the inherited show,
 * choosing fill or stroke style by whether a fill color is set.
 */
package com.lanravo.ecxlib.item;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class XItemShapeRound extends XItemShape {

    public XItemShapeRound(int creatime) {
        super(creatime,7);
    }

    public void drawShap(Canvas canvas,float l,float t,float r,float b){
        Paint paint = getPaint();
        // Corners are already ordered by the inherited show, so the oval's bounds are valid.
        RectF oval = new RectF(l, t, r, b);
        if(this.data.fillcolor != 0) {
            paint.setColor(this.data.fillcolor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawOval(oval,this.paint);
        }else{
            paint.setColor(this.data.color);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawOval(oval,this.paint);
        }
    }
}
