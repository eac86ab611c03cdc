/*
 * Fills an oval with the shared drawing color from ButtonShape.getColor, on top of whatever
 * ImageButton draws first.
 */
package com.lanravo.ecxlib.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ButtonEclipseF extends ButtonShape {
	public ButtonEclipseF(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ButtonEclipseF(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonEclipseF(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect r = canvas.getClipBounds();
		int height = r.height();
		r.left += 8;
		// Insets 8 pixels at the left and right and a sixth of the height at the top and bottom;
		// for a height of 90 the oval is 60 tall.
		r.top += height / 6;
		r.bottom -= height / 6;
		r.right -= 8;
		RectF rectf = new RectF();
		rectf.left = r.left;
		rectf.right = r.right;
		rectf.top = r.top;
		rectf.bottom = r.bottom;
		Paint paint = new Paint();
		paint.setColor(this.getColor());
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(6);
		canvas.drawOval(rectf, paint);
	}

}
