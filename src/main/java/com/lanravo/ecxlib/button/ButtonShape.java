/*
 * Base button for the shape previews. getColor and getFillColor read the shared MainData values on
 * every call, so subclasses that draw with them show the current global colors at each redraw.
 */
package com.lanravo.ecxlib.button;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lanravo.ecxlib.core.MainData;

public class ButtonShape extends ImageButton
{

	public ButtonShape(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public ButtonShape(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public ButtonShape(Context context) 
	{
		super(context);
	}
	
	public int getColor()
	{
		return MainData.g_color;
	}
	
	public int getFillColor()
	{
		return MainData.g_fillcolor;
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
	}

}
