/*
 * Image drawing item: a shape whose box comes from the inherited show and is filled by stretching
 * the stored bitmap to fit it.
 */
package com.lanravo.ecxlib.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.lanravo.ecxlib.core.MainData;

public class XItemImage extends XItemShape {

    public XItemImage(int creatime,Bitmap bitmap) {
        super(creatime,12);    //定义为图画
        super.data.pensize = MainData.g_pensize;
        super.data.linestyle = MainData.g_linestyle;
        super.data.color = MainData.g_color;
        super.data.alpha = MainData.g_alpha;
        data.bitmap = bitmap;
    }

    public void drawShap(Canvas canvas,float l,float t,float r,float b){
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so a 200x100 bitmap drawn into a 100x100 box gets
        // factors 0.5 and 1.0 and a stretched copy is drawn at (l, t).
        matrix.setScale((r - l)/data.bitmap.getWidth(), (b - t)/data.bitmap.getHeight());
        canvas.drawBitmap(Bitmap.createBitmap(data.bitmap, 0, 0, data.bitmap.getWidth(), data.bitmap.getHeight(), matrix, true), l, t, null);
    }
}
