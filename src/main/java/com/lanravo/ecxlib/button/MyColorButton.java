/*
 * Draws a color swatch: a rectangle filled with this button's own color, outlined in white 5
 * pixels wide, in the upper middle of the view.
 */
package com.lanravo.ecxlib.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lanravo.ecxlib.api.SetColorInf;
import com.lanravo.ecxlib.core.MainData;

public class MyColorButton extends ImageButton implements SetColorInf{
	
	public MyColorButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyColorButton(Context context) {
		super(context);
	}
	
	/**
	 * Copied from MainData.g_color when the button is created, so later changes to the global do
	 * not reach it.
	 */
	private int color= MainData.g_color;

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		Paint paint=new Paint();
		Rect r = canvas.getClipBounds();
		// Each side is a third of the area's. A 90 by 90 area gives a swatch from (30,20) to
		// (60,50), since the top moves down two thirds of a third.
		int wid=r.width()/3;
		int hgt=r.height()/3;
		r.left+=wid;
		r.top+=hgt*2/3;
		r.right=r.left+wid;
		r.bottom=r.top+hgt;
		paint.setColor(color);
		paint.setStyle(Style.FILL);
		canvas.drawRect(r, paint);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(5);
		paint.setStyle(Style.STROKE);
		canvas.drawRect(r, paint);
	}

	public int getColor() {
		return color;
	}

	/**
	 * Only stores the value; the swatch shows it the next time the view draws.
	 */
	public void setColor(int color) {
		this.color = color;
	}
}
