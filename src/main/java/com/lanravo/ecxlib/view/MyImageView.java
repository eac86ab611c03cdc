/*
 * Shows a picture held in static fields, fitted to the view, and lets the user drag a crop box
 * over it, then cuts the boxed area out of the picture. All picture and box state is static (img,
 * rotation, the box edges, the offset imgPosx/imgPosy, scale and the view bounds rect), so
 * createClipImage needs no instance but depends on values set by the last onDraw. onDraw fits the
 * picture, or stretches it once when needAdjust is set, builds a default box when none exists,
 * then draws the dashed box, a white veil outside it and four corner dots. A touch down picks the
 * handle that was grabbed, each move shifts edges from the box saved at touch down, and touch up
 * releases it.
 */
package com.lanravo.ecxlib.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;

/**
 * 自定义的可缩放显示的图片页面，用于裁切，支持旋转
 */
public class MyImageView extends View {

	public static  Bitmap img;	//原始
	/**
	 * When true, the next onDraw replaces img with a copy stretched to the view's exact size, then
	 * clears the flag.
	 */
	public static  boolean needAdjust=false;
	/**
	 * Width/height ratio of the crop box; any value above 0.05 locks the ratio, so 2.0 keeps the
	 * box twice as wide as tall.
	 */
	public static	   float lockRate=2.0f;
	public static  boolean isBack=true;
	/**
	 * Degrees img has been turned, in 90 degree steps kept within 0..270 by the modulo in init and
	 * doRatotion.
	 */
	public static  int rotation=0;
	/** The picture that rotation was last applied to; a picture set from outside starts at 0. */
	private static Bitmap rotimg;
	public static String[] arrimgpath;
	
	
	/**
	 * Box edges in view pixels; right and bottom both 0 means no box yet, and onDraw then builds
	 * the default one.
	 */
	private static int left,right,top,bottom;
	/**
	 * imgPosx/imgPosy offset the drawn picture on the axis with spare room; scale is view pixels
	 * per picture pixel. onDraw recomputes both on each draw.
	 */
	private static float imgPosx,imgPosy,scale=1;
	
	
	
	/**
	 * View bounds taken from the canvas clip at the first draw; null makes the next draw read them
	 * again.
	 */
	private static RectF rect=new RectF();
	
	private static int COM_UINT_WID=10;
	/**
	 * outTag and inTag are how far outside and inside an edge a touch still grabs it; init
	 * replaces these unscaled defaults with sizes from MainData.dip2px.
	 */
	private int dotWidth=20,outTag=COM_UINT_WID,inTag=COM_UINT_WID;
	
	
	public	Activity activity=null;

	
	//拖动
	private boolean dragLeft=false,dragRight=false,
		dragTop=false,dragBottom=false, dragCenter=false,
		dragTL=false,dragTR=false,dragBL=false,dragBR=false; 
	private float dragx=0,dragy=0;
	/**
	 * Box edges saved at touch down; moves are added to these, so the box follows the finger's
	 * total travel rather than summed steps.
	 */
	private float preleft=0,preright=0,pretop=0,prebottom=0;
	
	
	public MyImageView(Context context) {
		super(context);
		init(context);
	}
	
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	
	public void init(Context context){
		// The context must be an Activity, or this cast throws.
		activity=(Activity)context;
		// Rotation is kept only while img is still the bitmap it was applied to; a newly set
		// picture starts at 0.
		if(img!=rotimg) rotation=0;
		dotWidth=MainData.dip2px(COM_UINT_WID*4, context);
		outTag=MainData.dip2px(COM_UINT_WID*2, context);
		inTag=MainData.dip2px(COM_UINT_WID*5, context);
		resetInitData();
		// When MainFun.ecwbean.data is taller than wide and the picture is wider than tall, the
		// picture is turned 90 degrees; if that fails the picture stays as it is.
		if(MainFun.ecwbean.data.width<MainFun.ecwbean.data.height && img!=null && img.getWidth()>img.getHeight()){
			Bitmap tmpImg = adjustPhotoRotation(img, 90);
			if(tmpImg !=null) {img=tmpImg; rotation=(rotation+90)%360;}
		}
		// Recording img here keeps the rotation on the next init.
		rotimg=img;
	}

	private void resetInitData(){
		// Zero edges make the next onDraw build a default box, and a null rect makes it reread the
		// view bounds.
		left=right=top=bottom=0;
		scale=1;
		imgPosx=imgPosy=0;
		rect=null;
	}
	
	/**
	 * Corner grab zones are a sixth of the box size but never below dotWidth; with dotWidth 80, a
	 * 600 px box gives 100 and a 300 px box gives 50, raised to 80.
	 */
	private int getDotCtrWidth(){
		int dotCtrWidth=(right-left)/6;
		return (dotCtrWidth<dotWidth)? dotWidth:dotCtrWidth;
	}
	private int getDotCtrHeight(){
		int dotCtrHeight=(bottom-top)/6;
		return (dotCtrHeight<dotWidth)? dotWidth:dotCtrHeight;
	}
	public boolean isPosInTopLeft(int x, int y){
		return (Math.abs(x-left)<=getDotCtrWidth() && Math.abs(y-top)<=getDotCtrHeight());
	}
	public boolean isPosInTopRight(int x, int y){
		return (Math.abs(x-right)<=getDotCtrWidth() && Math.abs(y-top)<=getDotCtrHeight());
	}
	public boolean isPosInBottomLeft(int x, int y){
		return (Math.abs(x-left)<=getDotCtrWidth() && Math.abs(y-bottom)<=getDotCtrHeight());
	}
	public boolean isPosInBottomRight(int x, int y){
		return (Math.abs(x-right)<=getDotCtrWidth() && Math.abs(y-bottom)<=getDotCtrHeight());
	}
	
	/**
	 * An edge is grabbed from outTag outside to inTag inside it, and only within the middle two
	 * thirds of its length, since the distance from the centre may be at most a third of the span.
	 */
	public boolean isPosInLeft(int x, int y){
		return (x-left<=inTag && x-left>=-outTag 
			&& Math.abs(y-(bottom+top)/2)<=(bottom-top)/3 );
	}
	public boolean isPosInRight(int x, int y){
		return (x-right<=outTag && x-right>=-inTag 
				&& Math.abs(y-(bottom+top)/2)<=(bottom-top)/3 );
	}
	public boolean isPosInTop(int x, int y){
		return (y-top<=inTag && y-top>=-outTag 
				&& Math.abs(x-(right+left)/2)<=(right-left)/3 );
	}
	public boolean isPosInBottom(int x, int y){
		return (y-bottom<=outTag && y-bottom>=-inTag 
				&& Math.abs(x-(right+left)/2)<=(right-left)/3 );
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
	
		super.onDraw(canvas);	
		
		if(rect==null) 	rect=new RectF(canvas.getClipBounds());
		float imgRatio,imgCtlRatio = rect.width() / rect.height();	 
		Bitmap resizeBmp = null;  
		// Reset on each draw, so after the stretch branch they stay 1 and 0 and the stretched
		// picture maps to the view one to one.
		scale=1;
		imgPosx=imgPosy=0;
		
		if(img!=null){
			//拉伸模式下按控件的长宽比计算
			imgRatio=imgCtlRatio;
			 if(!needAdjust){
				RectF imgRect=new RectF();
				imgRect.left=0;imgRect.right=img.getWidth();
				imgRect.top=0;	imgRect.bottom=img.getHeight();
				imgRatio= imgRect.width() / imgRect.height(); 
				 //控件比图片宽，按高度缩放
				 if(imgCtlRatio>imgRatio){
					imgPosx=(rect.width()- rect.height() * imgRatio)/2 ;
					scale=rect.height() / imgRect.height();
				//控件比图片高，按宽度缩放
				 }else{
					imgPosy=(rect.height()- rect.width() / imgRatio)/2;
					scale=rect.width() / imgRect.width();
				 }
				 Matrix matrix = new Matrix(); 
				 matrix.setScale(scale,scale); 
		    
				 // A new scaled copy is built on every draw, while img stays at its own size.
				 resizeBmp = Bitmap.createBitmap(img,0,0,img.getWidth(), img.getHeight(),matrix,true);  
				 canvas.drawBitmap(resizeBmp,imgPosx, imgPosy,null);
			 }else{
				 //重新设定了图片，并且拉伸了长宽
					Matrix matrix = new Matrix();
					// Each axis is scaled on its own, so the picture's ratio changes to the
					// view's; the flag is cleared after this so it happens once.
					matrix.setScale(rect.width()/img.getWidth(), rect.height()/img.getHeight());
					img = Bitmap.createBitmap(img,0,0,img.getWidth(), img.getHeight(),matrix,true);  
					rotimg=img;
				  canvas.drawBitmap(img,imgPosx, imgPosy,null);
				  needAdjust=false;
			}
			
			  // The default box is inset by 15 dp from the picture's drawn area.
			  if(right==0 &&bottom==0){
				  	 int p=MainData.dip2px(15, getContext());
					 left = (int)(rect.left + imgPosx+p);
					 right = (int)(rect.right - imgPosx-p);
					 top = (int)(rect.top + imgPosy+p);
					 bottom = (int)(rect.bottom - imgPosy-p);

					//限定框长宽比
					if(lockRate>0.05){
						preleft=left;preright=right;pretop=top;prebottom=bottom;
						if(lockRate>imgRatio) {
							bottom = (int) (top +(right-left)/lockRate);
							int d=(int)((prebottom-pretop)/2-(bottom-top)/2);
							top+=d;bottom+=d;
						}else if(lockRate<imgRatio){
							right= (int)(left+(bottom-top)*lockRate);
							int d=(int)((preright-preleft)/2-(right-left)/2);
							left+=d;right+=d;
						}
					}
		  	 }
		}
			  
			 // 画虚线框
			 Paint paint=new Paint();
			 paint.setStyle(Paint.Style.STROKE);
			 paint.setStrokeWidth(2);
			 paint.setColor(Color.BLACK);
			 paint.setAlpha(0xc8);
			 paint.setPathEffect(new DashPathEffect(new float[]{10,10},1));
			 canvas.drawRect(left,top,right, bottom, paint); 

			   //四周蒙版
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xffffffff);  
				paint.setAlpha(0x96);
			
				// The veil is four rectangles: full-height strips left and right of the box, and
				// strips above and below it limited to the box's width so none overlap.
				canvas.drawRect(rect.left,rect.top, left,rect.bottom,paint);
				canvas.drawRect(right,rect.top, rect.right,rect.bottom,paint); 
				canvas.drawRect(left,rect.top, right,top,paint); 
				canvas.drawRect(left,bottom, right,rect.bottom,paint); 
				
				
			 // 画四角
			 paint.setStyle(Paint.Style.FILL);
			 paint.setColor(Color.BLACK);
			 paint.setAlpha(0x96);
			
			 
			 MainData.dip2px(30, getContext());
			 // Dots of radius dotWidth/4 are centred on each corner of the box.
			 int dotRadius=dotWidth/4;
			 RectF	rectTL=new RectF();
			 rectTL.left=left-dotRadius;rectTL.top=top-dotRadius;
			 rectTL.right=left+dotRadius;rectTL.bottom=top+dotRadius;
			 canvas.drawOval(rectTL, paint);

			 RectF rectTR=new RectF();
			 rectTR.left=right-dotRadius;rectTR.top=top-dotRadius;
			 rectTR.right=right+dotRadius;rectTR.bottom=top+dotRadius;
			 canvas.drawOval(rectTR, paint);

			 RectF rectBL=new RectF();
			 rectBL.left=left-dotRadius;rectBL.top=bottom-dotRadius;
			 rectBL.right=left+dotRadius;rectBL.bottom=bottom+dotRadius;
			 canvas.drawOval(rectBL, paint);
			 
			 RectF rectBR=new RectF();
			 rectBR.left=right-dotRadius;rectBR.top=bottom-dotRadius;
			 rectBR.right=right+dotRadius;rectBR.bottom=bottom+dotRadius;
			 canvas.drawOval(rectBR, paint);

	}



	
	
	/**
	 * Clearing every grab flag makes moves do nothing until the next touch down picks a handle.
	 */
	private void resetDrag(){
		dragLeft=false;dragRight=false;
		dragTop=false;dragBottom=false; 
		dragTL=false;dragTR=false;
		dragBL=false;dragBR=false; 
		dragCenter=false;
	}
	
	
	
  
	/**
	 * Returns the smallest argument, or Long.MAX_VALUE when given none.
	 */
	private long minval(long... values) {
        long min = Long.MAX_VALUE;
        for (long value : values)
            if (value < min)
                min = value;
        return min;
    }
	
	/**
	 * Takes squared distances from the touch to nine handles (four corners, four edge midpoints,
	 * the centre) and grabs the nearest only if the touch is also in that handle's zone, corners
	 * tested first on ties. Otherwise a touch inside the box drags the whole box and one outside
	 * grabs nothing.
	 */
	private void checkDrawDirect(int x,int y){
		 //X-left  X-TOP
		 long disP1=(x-left)*(x-left)+(y-top)*(y-top);
		 //X-right  X-TOP
		 long disP2=(x-right)*(x-right) +(y-top)*(y-top);
		 //X-left  X-BOTTOM
		 long disP3=(x-left)*(x-left)+ (y-bottom)*(y-bottom);
		//X-left  X-centerY
		long disP4=(x-left)*(x-left) + (y-(top+bottom)/2)*(y-(top+bottom)/2);
		//X-right  X-BOTTOM
		long disP5=(x-right)*(x-right)	+ (y-bottom)*(y-bottom);
		//X-right  X-centerY
		long disP6=(x-right)*(x-right)	+	(y-(top+bottom)/2)*(y-(top+bottom)/2);
		//X-centerX  X-top
		long disP7=(x-(left+right)/2)*(x-(left+right)/2)+ (y-top)*(y-top);
		//X-centerX  X-BOTTOM
		long disP8=(x-(left+right)/2)*(x-(left+right)/2)+ (y-bottom)*(y-bottom);
		//centerX  centerY
		long disP9=(x-(left+right)/2)*(x-(left+right)/2) +(y-(top+bottom)/2)*(y-(top+bottom)/2);
		
		long minus=minval(disP1,disP2,disP3,disP4,disP5,disP6,disP7,disP8,disP9);
		if(minus==disP1 && isPosInTopLeft(x, y)) this.dragTL=true;
		else if(minus==disP2 && isPosInTopRight(x, y)) this.dragTR=true;
		else if(minus==disP3 && isPosInBottomLeft(x, y)) this.dragBL=true;
		else if(minus==disP5 && isPosInBottomRight(x, y)) this.dragBR=true;
		else if(minus==disP4 && isPosInLeft(x,y) ) this.dragLeft=true;
		else if(minus==disP6 && isPosInRight(x, y)) this.dragRight=true;
		else if(minus==disP7 && isPosInTop(x, y)) this.dragTop=true;
		else if(minus==disP8 && isPosInBottom(x, y)) this.dragBottom=true;
		else {		
			RectF rect=new RectF(left,top,right, bottom);
			if(rect.contains(x, y))
				this.dragCenter=true;
		}
		// Saved so each ACTION_MOVE offsets from the box as it was at touch down.
		preleft=left;preright=right;
		pretop=top;prebottom=bottom;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x= event.getX();
		float y= event.getY();
		switch (event.getAction()) { 
		case MotionEvent.ACTION_DOWN:  
			checkDrawDirect((int)x, (int)y);
			dragx=x;dragy=y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Total travel since touch down, not since the last move.
			float rx=x-dragx;
			float ry=y-dragy;
			boolean lock=lockRate>0.05;

			// With the ratio locked, each corner drives one edge (bottom-left the left, top-right
			// the right, top-left the top, bottom-right the bottom) and the partner edge follows
			// lockRate; unlocked, a corner drives both its edges.
			boolean lbLeft=false,lbTop=false,lbRight=false,lbBottom=false,lbCenter=false;
			if(dragCenter) lbCenter=true;
			else if(dragLeft || (dragBL && lock)
					) lbLeft=true;
			else if(dragRight ||  (dragTR && lock)
					) lbRight=true;
			else if(dragTop || (dragTL && lock)
					) lbTop=true;
			else if(dragBottom || (dragBR && lock)
					) lbBottom=true;
			else if(dragTL && !lock) {lbLeft=true;lbTop=true;} 					
			else if(dragTR && !lock){lbRight=true;lbTop=true;}
			else if(dragBL&& !lock) {lbLeft=true;lbBottom=true;}
			else if(dragBR&& !lock) {lbRight=true;lbBottom=true;}
			
			// Left is kept between the view's left and the current right. Example with lock:
			// lockRate 2, top 100, right 600, left dragged to 200 gives bottom = 100 + 400/2 =
			// 300.
			if(lbLeft){
				float tx=preleft+rx;
				if(tx<rect.left) tx=rect.left;
				else if(tx>right)tx=right;
				left=(int)tx;
				if(lockRate>0.05) bottom = (int)(top + (right - left) /lockRate);
			}
			if(lbRight){
				float tx=preright+rx;
				if(tx>rect.right) tx=rect.right;
				else if(tx<left)tx=left;
				right=(int)tx;
				// Top moves instead of bottom, so the dragged right edge keeps the bottom fixed.
				if(lockRate>0.05)top =(int) (bottom - (right-left) /lockRate);
			}
			
			if(lbTop){
				float ty=pretop+ry;
				if(ty<rect.top) ty=rect.top;
			 	else if(ty>bottom) ty=bottom;
			 	top=(int)ty;
				// Left is derived from right, so the box grows leftward as the top moves.
				if(lockRate>0.05) left =(int) (right - (bottom - top) * lockRate);
			}
			if(lbBottom){
				float ty=prebottom+ry;
				if(ty>rect.bottom) ty=rect.bottom;
			 	else if(ty<top) ty=top;
				bottom=(int)ty;
				if(lockRate>0.05) right =(int) (left + (bottom - top) * lockRate);
			}
			
			// All four edges shift by the finger travel from their saved places, so the box keeps
			// its size.
			if(lbCenter){
				left	=(int) (preleft+rx);
				right=(int) (preright+rx);
				top	=(int) (pretop+ry);
				bottom=(int) (prebottom+ry);
			}
		
			invalidate(); 
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			resetDrag();
			break;
		
		} 
		// Returning true keeps this view receiving the rest of the gesture's events.
		return true;
	}

	/**
	 * Maps the box from view pixels to picture pixels: edges are first pulled inside the drawn
	 * picture, which also changes the box shown, then the offset is removed and the result divided
	 * by scale. Example: imgPosx 250, scale 0.625, left 300, right 550 gives sx 80 and wid 400.
	 * rect must have been set by a draw.
	 */
	private static Bitmap getclipImage(Bitmap bitmap){
		 if(bitmap!=null){	 
			if(left<imgPosx) left=(int)imgPosx;
			 if(top<imgPosy) top=(int)imgPosy;
			 
			if(right>rect.right-imgPosx) right= (int)(rect.right-imgPosx);
			 if(bottom>rect.bottom-imgPosy) bottom=(int)(rect.bottom-imgPosy);
			 
			 int sx=(int)((left-imgPosx)/scale);
			 int sy=(int)((top-imgPosy)/scale);
			 int wid=(int)((right-left)/scale);
			 int hei=(int)((bottom-top)/scale);
			
			 // A box with no area on the picture (shrunk to nothing or dragged off it) cuts nothing.
			 if(wid<=0 || hei<=0) return null;
			 if(sx<0) sx=0;
			 if(sy<0) sy=0;
			 // Width and height are trimmed so the cut never runs past the bitmap's right or
			 // bottom edge.
			 int realwid = sx + wid>bitmap.getWidth() ? bitmap.getWidth() - sx : wid; 
			 int realhei = sy + hei>bitmap.getHeight()? bitmap.getHeight() - sy : hei; 
			 return Bitmap.createBitmap(bitmap, sx,sy,realwid, realhei);
		 }else{
			 return null;
		 }
	}
	
	public static Bitmap createClipImage(){return getclipImage(img);}
	/**
	 * Applies the saved rotation to the given bitmap before cutting; the box is still mapped with
	 * img's scale, so bmp should match img's size after rotation to cut the same area. A failed
	 * rotation yields null.
	 */
	public static Bitmap createClipImage(Bitmap bmp){
		Bitmap result=bmp;
		int degree=rotation%360;
 	    if(degree==0) result=bmp;
 	    else result=adjustPhotoRotation(result,degree);
 	    return getclipImage(result);
	}
	
	
	/**
	 * Rotates about the centre; createBitmap sizes the result to the rotated bounds, so 90 degrees
	 * swaps width and height. Returns null when memory runs out.
	 */
	private static Bitmap  adjustPhotoRotation(Bitmap bm, final int orientationDegree){
		 Matrix m = new Matrix();  
		 m.setRotate(orientationDegree, (float) bm.getWidth() / 2,  (float) bm.getHeight() / 2); 
		 try {  
			 return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);  
		 } catch (OutOfMemoryError ex){   
		 }  
		 return null;  
	}
	
	/**
	 * Turns img another 90 degrees; only on success are rotation (270 wraps to 0) and the box
	 * reset and a redraw requested.
	 */
	public void doRatotion(){
		int newrotation=(rotation+90)%360;
		Bitmap tmpImg = adjustPhotoRotation(img, 90);
		if(tmpImg !=null) {
			img=tmpImg;
			rotimg=img;
			rotation=newrotation;
			resetInitData();
			this.postInvalidate();   
		}
	}
	
	/**
	 * Sets the box to the whole drawn picture using the last draw's offset and scale; img must not
	 * be null.
	 */
	public void doMaxsize(){
		left = (int)(imgPosx);
		top=(int)(imgPosy);
		right = (int)(left+img.getWidth()*scale);
		bottom = (int)(top+img.getHeight()*scale);
		this.postInvalidate();    
	}

}
