/*
 * Square variant of the color swatch. Overriding drawShape makes the fill and every outline in the
 * parent's onDraw and drawNoSelected draw rectangles. A selected swatch gets a single 8 px white
 * border instead of the parent's white and black pair.
 */
package com.lanravo.ecxlib.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class MyColorCircleButton2 extends MyColorCircleButton {
	public MyColorCircleButton2(Context context) {
		super(context);
	}
	public MyColorCircleButton2(Context context, AttributeSet attrs) {
		super(context, attrs);
	} 
	public MyColorCircleButton2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	public void drawShape(Canvas canvas, Paint pen, RectF rndfrect) {
		canvas.drawRect(rndfrect, pen);
	}
	public void drawSelected(Canvas canvas, RectF rndfrect) {
		Paint pen = new Paint();
		pen.setColor(Color.WHITE);
		pen.setStrokeWidth(8);
		pen.setStyle(Paint.Style.STROKE);
		drawShape(canvas, pen, rndfrect);
	}
	
}
