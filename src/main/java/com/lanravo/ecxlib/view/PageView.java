/*
 * Draws the current and total page numbers as text such as "3/10", centred in the view and sized
 * to 70% of its height. Both numbers come from MainAPI's document list, and doUpdate redraws only
 * when either differs from what was last drawn.
 */
package com.lanravo.ecxlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.lanravo.ecxlib.api.MainAPI;
import com.lanravo.ecxlib.data.EcwDoc;

import java.util.List;

public class PageView extends View {
	
	public int  curpage=0,maxpage=0;
	
	public PageView(Context context) {
		super(context);
	}

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void doUpdate(){
		if(this.curpage!=this.getCurpage() || this.maxpage !=this.getMaxPage()) postInvalidate();
	}
	
	public int getMaxPage(){
		List <EcwDoc>  docs=MainAPI.JKBGetEcwDocs();
		return docs!=null ? docs.size() : 0;
	}
	
	/**
	 * Returns the 1-based position of the current document, matched by identity, or 0 when there
	 * is no list, no current document or it is not in the list.
	 */
	public int getCurpage(){
		int i=0;
		List <EcwDoc>  docs=MainAPI.JKBGetEcwDocs();
		EcwDoc  doc=MainAPI.JKBGetCurDoc();
		if(docs==null || doc==null) return 0;
		for( i=0;i<docs.size();i++)
			if(docs.get(i)==doc)
				return i+1;
		return 0;
	}
	
	 private String getNumString(long num)
	 {
		return String.valueOf(num);
	 }

	 
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas) ;
	 
		Rect rect=canvas.getClipBounds();
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL  );
		paint.setStrokeWidth(3);
		paint.setTextSize(rect.height()*7/10);
		
		
		paint.setTextAlign(Paint.Align.CENTER);
		curpage=this.getCurpage();
		maxpage=this.getMaxPage();
		String doc = this.getNumString(curpage) + "/" +  this.getNumString(maxpage);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Adding half the font height minus its descent to the centre y puts the text's vertical
		// middle on the view's centre.
		float baselineOffset = (fontMetrics.bottom - fontMetrics.top) / 2.0F - fontMetrics.bottom;
		canvas.drawText(doc, rect.centerX(), rect.centerY() + baselineOffset, paint);
		
	}
	

}
