/*
 * Fills a closed path built from the rows of SHAPETYPE.ErrorSymbolData with the shared drawing
 * color. The path's 0 to 100 grid is stretched over the clip area.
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

public class ButtonErrorF extends ButtonShape{

	public ButtonErrorF(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ButtonErrorF(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonErrorF(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		Rect r = canvas.getClipBounds();
		// These are the pixels per grid unit; for a 300 by 150 area fwid and fhgt are 3 and 1.5,
		// so grid point (50,50) maps to (150,75).
		float fwid=((float)r.width()/100);
		float fhgt=((float)r.height()/100);

		
		Paint paint=new Paint();
		paint.setColor(this.getColor());
		paint.setStyle(Style.FILL);
		paint.setStrokeWidth(6);
		
		Path path=new Path();
		for(int i=0;i<SHAPETYPE.ErrorSymbolData.length;i++)
		{
			// A two-value row moves to a new start point. A four-value row adds a quadratic curve
			// through its control point to its end point. Other row lengths are ignored.
			if(SHAPETYPE.ErrorSymbolData[i].length==2)
			{
				path.moveTo(SHAPETYPE.ErrorSymbolData[i][0]*fwid, SHAPETYPE.ErrorSymbolData[i][1]*fhgt);
			}
			else if(SHAPETYPE.ErrorSymbolData[i].length==4)
			path.quadTo(
					SHAPETYPE.ErrorSymbolData[i][0]*fwid, SHAPETYPE.ErrorSymbolData[i][1]*fhgt, 
					SHAPETYPE.ErrorSymbolData[i][2]*fwid, SHAPETYPE.ErrorSymbolData[i][3]*fhgt);
		}
		path.close();
		canvas.drawPath(path, paint);
	}


}
