/*
 * Image button that draws a preview of the current pen width over its image. It draws a horizontal
 * line in its own color with MainData.g_pensize as the stroke width, then prints that size as a
 * number to the right of the line. The color comes from a tag that parses as a color string and
 * otherwise stays white. onDraw reads g_pensize on every draw, so the button shows a new size only
 * when it is redrawn.
 */
package com.lanravo.ecxlib.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lanravo.ecxlib.api.SetColorInf;
import com.lanravo.ecxlib.core.MainData;

@SuppressLint("AppCompatCustomView")
public class MyLineWidButton extends ImageButton implements SetColorInf{
	private int color=Color.WHITE;
	
	public MyLineWidButton(Context context) {
		super(context);
		loadcolor();
	}
	public MyLineWidButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadcolor();
	}
	public MyLineWidButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		loadcolor();
	}
	public void loadcolor(){
		Object otag=this.getTag();
		if(otag!=null){
			String tag=otag.toString();
			try {
				this.color=Color.parseColor(tag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	protected void onDraw(Canvas canvas) {
		// The image is drawn first so the line and number appear on top of it.
		super.onDraw(canvas);
		Paint pen=new Paint();
		Rect rndrect=canvas.getClipBounds();
		
		pen.setColor(color);
		pen.setStrokeWidth(MainData.g_pensize);
		pen.setStyle(Paint.Style.STROKE);
		pen.setTextSize(12);
		
		// The line spans the middle half of the width at one third of the height; e.g. a 120x90
		// clip at 0,0 gives skip=30 and skiph=30, so the line runs from x=30 to x=90 at y=30.
		int skip=rndrect.width()/4;
		int skiph=rndrect.height()/3;
		rndrect.left+=skip;
		rndrect.top+=skiph;
		rndrect.right=rndrect.left+skip*2;
		// Setting bottom equal to top makes the path horizontal.
		rndrect.bottom=rndrect.top;
		
		Path path=new Path();
		path.moveTo(rndrect.left, rndrect.top);
		path.lineTo(rndrect.right, rndrect.bottom);
		canvas.drawPath(path, pen);
		
		// The stroke is reset to 1 so the number is not drawn with the pen width; its baseline
		// sits on the line, starting 1 px past the line's end.
		pen.setStrokeWidth(1);
		canvas.drawText(String.valueOf(MainData.g_pensize), rndrect.right+1, rndrect.bottom, pen);
		
	}
	public int getColor() {
		return color;
	}
	public void setColor(int color) {
		this.color = color;
	}
	
}
