/*
 * Strokes an oval outline 6 pixels wide in the shared drawing color from ButtonShape.getColor, on
 * top of whatever ImageButton draws first.
 */
package com.lanravo.ecxlib.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ButtonEclipse extends ButtonShape{

	public ButtonEclipse(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ButtonEclipse(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonEclipse(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		Rect r = canvas.getClipBounds();
		int height=r.height();
		r.left+=8;
		// Insets 8 pixels on the left and right and a sixth of the height at the top and bottom,
		// so a height of 60 leaves an oval 40 tall.
		r.top+=height/6;
		r.bottom-=height/6;
		r.right-=8;
		RectF rectf=new RectF();
		rectf.left=r.left;
		rectf.right=r.right;
		rectf.top=r.top;
		rectf.bottom=r.bottom;
		Paint paint = new Paint();
		paint.setColor(this.getColor());
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(6);
		canvas.drawOval(rectf, paint);	
	}

}
