/*
 * Shape item that draws a symbol outline from SHAPETYPE.ErrorSymbolData, scaled into the box from
 * the inherited show. It is filled when a fill color is set and stroked in the line color
 * otherwise.
 */
package com.lanravo.ecxlib.item;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.lanravo.ecxlib.data.base.SHAPETYPE;

public class XItemShapeError extends XItemShape {

    public XItemShapeError(int creatime) {
        super(creatime,1004);
    }

    public void drawShap(Canvas canvas,float l,float t,float r,float b){
        Paint paint = getPaint();
        // Symbol points use a 100 by 100 unit space, so a box 200 wide gives sx 2.
        float sx = (r-l)/100.0f;
        float sy = (b-t)/100.0f;

        Path path = new Path();
        float [][] data = SHAPETYPE.ErrorSymbolData;
        for(float[] pt:data){
            // A two-value entry starts a subpath, a four-value entry adds a quadratic curve
            // (control point, then end point), and entries of any other length are skipped.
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
        // this.data is needed because the local array named data shadows the field.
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
