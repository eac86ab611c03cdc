/*
 * Previews a line width: a thin black frame and, across its vertical middle, a horizontal line
 * stroked size pixels wide.
 */
package com.lanravo.ecxlib.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ButtonLineWid extends ImageButton
{

	public ButtonLineWid(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		// Reads elinewidth from the layout with no namespace and keeps 4 when it is absent. This
		// runs after the field initializer, which executes right after super returns, so the
		// attribute value wins.
		size=attrs.getAttributeIntValue(null, "elinewidth", 4);
	}

	public ButtonLineWid(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		size=attrs.getAttributeIntValue(null, "elinewidth", 4);
	}

	public ButtonLineWid(Context context) 
	{
		super(context);
	}
	
	/**
	 * This is the preview line's stroke width; the one-argument constructor leaves it at 4. It is
	 * public, so callers may set it directly.
	 */
	public int size=4;
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		Rect r = canvas.getClipBounds();
		r.left+=2;
		r.top+=2;
		r.bottom-=2;
		r.right-=2;
		Paint paint=new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawRect(r, paint);
		
		Path path=new Path();
		paint.setStrokeWidth(this.size);
		path.moveTo(6, r.centerY());
		path.lineTo(r.right-6, r.centerY());
		canvas.drawPath(path, paint);
		
	}

	
}
