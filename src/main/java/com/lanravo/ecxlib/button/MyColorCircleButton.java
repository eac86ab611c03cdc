/*
 * Draws a color swatch as a filled circle centered in the view's clip bounds. The swatch color is
 * read from the view's tag when the tag parses as a color string; otherwise it keeps the value
 * MainData.g_color had when the view was created. The swatch counts as selected while its color
 * equals MainData.g_color. A selected swatch is drawn 5 px larger per side with a white and a
 * black outline, and an unselected one gets a thin gray outline. Every fill and outline goes
 * through drawShape, so a subclass that overrides it changes all of them.
 */
package com.lanravo.ecxlib.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lanravo.ecxlib.core.MainData;

public class MyColorCircleButton extends View{
	/**
	 * Copied once when the view is built, so later changes to MainData.g_color do not change it.
	 */
	private int color=MainData.g_color;
	
	public MyColorCircleButton(Context context) {
		super(context);
		loadcolor();
	}
	public MyColorCircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadcolor();
	}
	public MyColorCircleButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		loadcolor();
	}
	public void loadcolor(){
		Object otag=this.getTag();
		// With no tag, or a tag that Color.parseColor rejects, the color keeps its default and the
		// exception is only printed.
		if(otag!=null){
			String tag=otag.toString();
			try {
				this.color=Color.parseColor(tag);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint pen=new Paint();
		Rect rndrect=canvas.getClipBounds();
		// The diameter is the shorter side less 20 px, halved to a radius, giving a square oval
		// with at least a 10 px margin; e.g. a 100x80 clip gives min(80,60)=60, radius 30, and a
		// 60x60 oval at the center.
		int wid=Math.min(rndrect.width()-20,rndrect.height()-20);
		wid/=2;
		RectF rndfrect=new RectF();
		rndfrect.left=(rndrect.left+rndrect.right)/2-wid;
		rndfrect.right=(rndrect.left+rndrect.right)/2+wid;
		rndfrect.top=(rndrect.top+rndrect.bottom)/2-wid;
		rndfrect.bottom=(rndrect.top+rndrect.bottom)/2+wid;
		
		if(this.isSelect()){
			rndfrect.left-=5;
			rndfrect.right+=5;
			rndfrect.top-=5;
			rndfrect.bottom+=5;
		}
		
		pen.setColor(this.getColor());
		pen.setStyle(Paint.Style.FILL);
		
		drawShape(canvas,pen,rndfrect);
		
		if(this.isSelect()){
			drawSelected(canvas,rndfrect);
		}else{
			drawNoSelected(canvas,rndfrect);
		}
	}
	
	/**
	 * Grows the caller's rectangle 3 px per side for the black ring, so the rect is changed after
	 * this returns.
	 */
	public void drawSelected(Canvas canvas,RectF rndfrect){
		Paint pen=new Paint();
		pen.setColor(Color.WHITE);
		pen.setStrokeWidth(5);
		pen.setStyle(Paint.Style.STROKE);
		drawShape(canvas,pen,rndfrect);
		
		rndfrect.left-=3;
		rndfrect.right+=3;
		rndfrect.top-=3;
		rndfrect.bottom+=3;
		
		pen.setColor(Color.BLACK);
		pen.setStrokeWidth(4);
		pen.setStyle(Paint.Style.STROKE);
		drawShape(canvas,pen,rndfrect);
	}
	
	public void drawNoSelected(Canvas canvas,RectF rndfrect){
		Paint pen=new Paint();
		pen.setColor(Color.GRAY);
		pen.setStrokeWidth(1);
		pen.setStyle(Paint.Style.STROKE);
		
		drawShape(canvas,pen,rndfrect);
	}
	
	public void drawShape(Canvas canvas,Paint pen,RectF rndfrect){
		canvas.drawOval(rndfrect, pen);
	}
	
	public boolean isSelect(){
		// Selection is decided only by equality with the global current color, so every swatch
		// holding that color shows as selected.
		return this.getColor()==MainData.g_color;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
	
}
