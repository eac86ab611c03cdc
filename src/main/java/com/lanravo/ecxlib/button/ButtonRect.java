/*
 * Draws the inherited button, then a 6-pixel stroked rectangle inset 8 pixels inside the canvas
 * clip bounds, in the colour from getColor.
 */
package com.lanravo.ecxlib.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;

public class ButtonRect extends ButtonShape {

	public ButtonRect(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ButtonRect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonRect(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Outlines the bounds inset 8px on each side with the global colour.
		Rect r = canvas.getClipBounds();
		r.left += 8;
		r.top += 8;
		r.bottom -= 8;
		r.right -= 8;
		Paint paint = new Paint();
		paint.setColor(this.getColor());
		paint.setStyle(Style.STROKE);
		// The stroke is centred on the rectangle's edges, so it covers from 5 to 11 pixels in from
		// the bounds on each side.
		paint.setStrokeWidth(6);
		canvas.drawRect(r, paint);
	}

}
