/*
 * Shape item that builds its outline from SHAPETYPE.RightSymbolData in a 100-unit square,
 * stretches it to the box from the inherited show, then fills or strokes it.
 */
package com.lanravo.ecxlib.item;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.lanravo.ecxlib.data.base.SHAPETYPE;

public class XItemShapeRight extends XItemShape {

    public XItemShapeRight(int creatime) {
        super(creatime,1003);
    }

    public void drawShap(Canvas canvas,float l,float t,float r,float b){
        Paint paint = getPaint();
        // Scale factors map the 100-unit symbol space onto the box; for example, a box 50 tall
        // gives sy 0.5.
        float sx = (r-l)/100.0f;
        float sy = (b-t)/100.0f;

        Path path = new Path();
        float [][] data = SHAPETYPE.RightSymbolData;
        // Entries with two values move to a new start, four-value entries add a quadratic curve,
        // and other lengths are skipped.
        for(float[] pt:data){
            if(pt.length == 2){
                path.moveTo(pt[0] * sx,pt[1] * sy);
            }else if(pt.length == 4){
                path.quadTo(pt[0] * sx,pt[1] * sy,pt[2] * sx,pt[3] * sy);
            }
        }
        path.close();

        Matrix mMatrix = new Matrix();
        mMatrix.setTranslate(l,t);
        path.transform(mMatrix);
        // Here this.data means the field, since the local array above is also called data.
        if(this.data.fillcolor != 0) {
            paint.setColor(this.data.fillcolor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawPath(path,paint);
        }else{
            paint.setColor(this.data.color);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
    }
}
