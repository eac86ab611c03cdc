/*
 * Strokes a closed path built from the rows of SHAPETYPE.RightSymbolData in the shared drawing
 * color. The path's 0 to 100 grid is scaled onto the clip area.
 */
package com.lanravo.ecxlib.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.lanravo.ecxlib.data.base.SHAPETYPE;

public class ButtonRight  extends ButtonShape{

	public ButtonRight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ButtonRight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonRight(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		Rect r = canvas.getClipBounds();
		// These are the pixels per grid unit on each axis; a 200-pixel-wide area gives fwid 2, so
		// grid x 50 lands at pixel 100.
		float fwid=((float)r.width()/100);
		float fhgt=((float)r.height()/100);

		
		Paint paint=new Paint();
		paint.setColor(this.getColor());
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(6);
		
		Path path=new Path();
		for(int i=0;i<SHAPETYPE.RightSymbolData.length;i++)
		{
			// A row of two values starts a new subpath at that point. A row of four gives a
			// quadratic curve's control point and then its end point. Rows of any other length are
			// skipped.
			if(SHAPETYPE.RightSymbolData[i].length==2)
			{
				path.moveTo(SHAPETYPE.RightSymbolData[i][0]*fwid, SHAPETYPE.RightSymbolData[i][1]*fhgt);
			}
			else if(SHAPETYPE.RightSymbolData[i].length==4)
			path.quadTo(
					SHAPETYPE.RightSymbolData[i][0]*fwid, SHAPETYPE.RightSymbolData[i][1]*fhgt, 
					SHAPETYPE.RightSymbolData[i][2]*fwid, SHAPETYPE.RightSymbolData[i][3]*fhgt);
		}
		path.close();
		canvas.drawPath(path, paint);
	}

}
