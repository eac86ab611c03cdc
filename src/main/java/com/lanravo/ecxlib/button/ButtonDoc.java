/*
 * Draws a page thumbnail button: a stretched background image, or a solid color when none is
 * found, then a border showing the selection state, then a centered page label from idx. setDoc
 * and setStatus store their value and request a redraw, while setIdx only stores it.
 */
package com.lanravo.ecxlib.button;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.EcwDoc;

public class ButtonDoc extends ImageButton{

	/**
	 * 1 draws the thick red selection border; any other value draws the thin gray one.
	 */
	private int status=0;
	private EcwDoc doc=null;
	public ButtonDoc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ButtonDoc(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonDoc(Context context) {
		super(context);
	}
	
	
	public void setDoc(EcwDoc doc)
	{
		this.doc=doc;
		this.postInvalidate();
	}
	
	public EcwDoc getDoc()
	{
		return doc;
	}
	
	
	public void setStatus(int status)
	{
		this.status=status;
		this.postInvalidate();
	}
	
	private int idx=1;
	public void setIdx(int idx)
	{
		this.idx=idx;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		Bitmap bg=null;
		// getClipBounds returns a new Rect, so the insets below only change this local copy.
		Rect rect=canvas.getClipBounds();
		if(doc!=null)
		{
			bg=doc.data.backImage;
		}
		// The shared document's image is used when no doc is set or the doc's own image is null.
		if(bg==null && MainFun.ecwbean!=null)
		{
			bg=MainFun.ecwbean.data.backImage;
		}
		if(bg!=null)
		{
			// Scales the image to the clip area; a 200x100 image in a 100x50 area gets factors 0.5
			// and 0.5 and is drawn at the area's top-left.
			Matrix matrix3 = new Matrix(); 
			matrix3.setScale((float)rect.width()/bg.getWidth(), (float)rect.height()/bg.getHeight()); //长和宽放大缩小的比例
			Bitmap bm4 = Bitmap.createBitmap(bg, 0, 0,bg.getWidth(), bg.getHeight(), matrix3, true);
			canvas.drawBitmap(bm4,rect.left,rect.top ,null);	
		}
		else
		{
			Paint pnt2=new Paint();
			if(MainFun.ecwbean!=null)
			{
				pnt2.setColor(MainFun.ecwbean.data.backColor);
			}
			else
			{
				pnt2.setColor(Color.WHITE);
			}
			pnt2.setStyle(Style.FILL);
			canvas.drawRect(rect, pnt2);
		}
		
		if(status==1)
		{
			rect.left+=2;
			rect.top+=2;
			rect.bottom-=2;
			rect.right-=2;
			Paint pnt=new Paint();
			pnt.setColor(Color.RED);
			pnt.setStyle(Style.STROKE);
			pnt.setStrokeWidth(4);
			canvas.drawRect(rect, pnt);
		}
		else
		{
			rect.left+=1;
			rect.top+=1;
			rect.bottom-=1;
			rect.right-=1;
			Paint pnt=new Paint();
			pnt.setColor(Color.GRAY);
			pnt.setStyle(Style.STROKE);
			pnt.setStrokeWidth(1);
			canvas.drawRect(rect, pnt);
		}
		
		
		

		Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(24);
		String text="第"+idx+"页";
		int fontWid = (int) paint.measureText(text);
		paint.getFontMetrics();

		
		// The rect is already inset by the border; with left 1, width 98 and text width 60, x is
		// 20, and the baseline sits at four fifths of the height.
		canvas.drawText(text, 
		rect.left+rect.width()/2-fontWid/2, 
		rect.top+rect.height()*4/5, 
		paint);
			
	}
}
