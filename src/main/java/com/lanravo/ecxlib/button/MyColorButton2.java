/*
 * Swatch variant whose drawShape draws an oval in the given bounds and whose getColor reads
 * MainData.g_color at each call rather than holding a value.
 */
package com.lanravo.ecxlib.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lanravo.ecxlib.core.MainData;

public class MyColorButton2 extends MyColorCircleButton{

	public MyColorButton2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyColorButton2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyColorButton2(Context context) {
		super(context);
	}

	@Override
	public void drawShape(Canvas c,Paint p,RectF rf){
		c.drawOval(rf, p);
	}
	
	@Override
	public int getColor()
	{
		return MainData.g_color;
	}
	
}
