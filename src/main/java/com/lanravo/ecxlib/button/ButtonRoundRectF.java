/*
 * Fills a rounded rectangle with the shared drawing color, inset 8 pixels from each edge of the
 * clip area.
 */
package com.lanravo.ecxlib.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class ButtonRoundRectF extends ButtonShape{

	public ButtonRoundRectF(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ButtonRoundRectF(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonRoundRectF(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		Rect r = canvas.getClipBounds();
		r.left+=8;
		r.top+=8;
		r.bottom-=8;
		r.right-=8;
		
		Paint paint = new Paint();
		paint.setColor(this.getColor());
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(6);
		RectF rf=new RectF();
		rf.left=r.left;
		rf.right=r.right;
		rf.top=r.top;
		rf.bottom=r.bottom;
		int w=r.width();
		int h=r.height();
		float edge;
		// The corner radius is a sixth of the shorter inset side using integer division; a 40 by
		// 70 inset area gives 40/6 = 6, so the radius is 6.0.
		if(w<h)
		{
			edge=w/6;
		}
		else
		{
			edge=h/6;
		}
		
		canvas.drawRoundRect(rf, edge, edge, paint);	
	}

	
	
}
