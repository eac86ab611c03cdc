/*
 * Shows a drawing document in a SurfaceView, using two offscreen bitmaps and a background thread
 * that copies them to the surface. The back layer is as large as the letterboxed document area,
 * and the front layer fills the whole view. The thread composes the back layer, MainFun's drawing
 * and the current item into the front layer, then posts it. Touch and hover events are converted
 * to document-area coordinates and handed to MainFun under the MainFun.class lock, and they set
 * flags that the thread polls. onSizeChanged must build the caches before anything is drawn,
 * surfaceCreated starts the thread and surfaceDestroyed stops it.
 */
package com.lanravo.ecxlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.lanravo.ecxlib.Mp4Utils.EcxToMP4;
import com.lanravo.ecxlib.api.MainAPI;
import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.EcwBean;
import com.lanravo.ecxlib.data.EcwDrawObj;
import com.lanravo.ecxlib.data.POINT;
import com.lanravo.ecxlib.eventbus.CommonMsg;

import de.greenrobot.event.EventBus;

public class MainView extends SurfaceView implements SurfaceHolder.Callback  {

	private SurfaceHolder surfaceHolder ;
	/**
	 * When set, the thread does a cheap pass that only draws the current item over the cached
	 * front bitmap; isRedraw asks for a full rebuild instead.
	 */
	private boolean isDrawFrontCurve = false;
	private boolean isRedraw = false;
	private TimerTask chekcThread = null;  
	/**
	 * Defaults until onSizeChanged stores the real view size; being static, the values are shared
	 * by every instance.
	 */
	public  static int screenWidth=1280;
	public  static int screenHeight=720; 
	boolean isclientOk = false;
	/**
	 * The area inside the view where the document is drawn, letterboxed to the document's aspect
	 * ratio. It stays null until updateDrawCache runs, and the touch handler ignores input until
	 * then.
	 */
	private static Rect clientrect;// 客户矩形

	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; the draw loop checks it on every
	 * pass.
	 */
	volatile boolean mRunning = false;
	public TimeTipsView  timetips = null;	
	public MySeekBar   barPlayPos = null;
	
	/**
	 * Static so that the static snapshot methods can read it; it covers the whole view, letterbox
	 * margins included.
	 */
	private  static 	Bitmap  cacheBitmapFront;			//前景层
	private  Bitmap  		cacheBitmapBack  = null;	//底层
	private  Canvas  		cacheCanvasBack  = null;
	private  Canvas  		cacheCanvasFront = null;

	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MainView(Context context) {
		super(context);
		init();
	}

	//获取当前分辨率的窗口截图
	public static Bitmap  getCurrentBitmap(){
		if(  clientrect!=null && cacheBitmapFront!=null ){
			Bitmap resbmp = 	Bitmap.createBitmap(clientrect.width(), clientrect.height(), Bitmap.Config.ARGB_8888);
			Canvas cav = new Canvas();
			cav.setBitmap(resbmp);
			Rect srcrc = clientrect;
			RectF dstrc= new RectF(0,0,clientrect.width(),clientrect.height());
			cav.drawBitmap(cacheBitmapFront, srcrc, dstrc , null);
			return  resbmp;
		}
		else
			return  null;
	}
	//获取当前锁定宽高比， 自动居中裁切的 截图
	public static  Bitmap  getCurrentLocksizeBitmap(){
		return getCurrentLocksizeBitmap( 1.3333f);
	}
	//锁定尺寸， 自动居中裁切
	public static Bitmap  getCurrentLocksizeBitmap(float scaley ){
		if(  clientrect!=null && cacheBitmapFront!=null ){
			
			float imgw = cacheBitmapFront.getWidth();
			float imgh = cacheBitmapFront.getHeight();
			float fimgscale = imgw/imgh;
			int  nw = 0;
			int  nh	= 0;
			int  nx = 0;
			int  ny = 0;
			// Target is wider than the bitmap, so full width is kept and height is trimmed; e.g.
			// scaley 2.0 on 1280x720 gives nh=640, ny=40.
			if( scaley > fimgscale  ){//根据图片宽度计算裁切高度
				nw = cacheBitmapFront.getWidth();
				nh = (int) (nw/scaley);
				nx = 0 ;
				ny = (cacheBitmapFront.getHeight()-nh)/2;
				
			}else{
				nh = cacheBitmapFront.getHeight();
				nw = (int)(nh*scaley);
				nx = (cacheBitmapFront.getWidth()-nw)/2;
				ny = 0;				
			}
			Bitmap resbmp = 	Bitmap.createBitmap(nw, nh, Bitmap.Config.ARGB_8888);
			Canvas cav = new Canvas();
			cav.setBitmap(resbmp);//src: Rect(left,top,right,bottom)
			Rect srcrc = new Rect(nx,ny,nx+nw, ny+nh );
			RectF dstrc= new RectF(0,0,nw,nh);
			cav.drawBitmap(cacheBitmapFront, srcrc  , dstrc , null );
			return  resbmp;
		}
		else
			return  null;
	}
	
	

	/**
	 * Either argument may be null; the draw thread checks both for null before its once-a-second
	 * refresh.
	 */
	public void setTimetips(TimeTipsView pTips, MySeekBar pBar) {
		timetips = pTips;
		barPlayPos = pBar;
		if (barPlayPos != null) {
			barPlayPos.setCurAudio(MainFun.jkbPlayer);
		}
	}

	/**
	 * Each started thread takes a new generation number, so any thread started earlier leaves its
	 * loop.
	 */
	private void startDraw() {
		if (mRunning) {
			chekcThread = new TimerTask();
			int priority = 10;
			chekcThread.setPriority(priority);
			chekcThread.start();
		}
	}
	/**
	 * Generation counter; a thread runs only while the value it took at start is still the newest.
	 */
	private static volatile int threadidx = 0;
	static int xidx;
	
	public class TimerTask extends Thread {
		long curtime = System.currentTimeMillis();
		long pretime = curtime;

		public void run() {
			// 只有最新启动的绘图线程继续运行
			int i = ++threadidx;
			while (mRunning && i==threadidx) {
				int nsleep = 10;
				
				// While converting to MP4 nothing is drawn to the surface; only the sleep and the
				// per-second refresh run.
				if( EcxToMP4.isconvertiong )
					nsleep = 10;
				else if( MainAPI.JKBIsPlaying() ||  isRedraw   || isDrawFrontCurve ){
					
					// Playback frames sleep 20 ms; all other passes sleep 10 ms.
					if(  MainAPI.JKBIsPlaying()  ){
						nsleep = 20;
					}
										
					// lockCanvas can return null when the surface is not ready, and that frame is
					// then skipped.
					Canvas c = surfaceHolder.lockCanvas();
				    if (c != null) {
							try {

								// During playback the flags are left set, so the full redraw still
								// runs once playback stops.
								if( MainAPI.JKBIsPlaying()  ){
									synchronized ( MainFun.class ){
										MainFun.checkUpdate();
										doUpdate(c);
									}
									
								} else if (isRedraw) {
									// Full pass: rebuilds the front layer, then overlays selection
									// handles, the delete rectangle and the edit cursor. doUpdate
									// already draws the current item, so both flags are cleared.
									synchronized ( MainFun.class ){
										MainFun.checkUpdate();
										doUpdate(c);
										DrawSelectItem(c);
										DrawDeleteRect(c);
										MainFun.DrawEditMouse(c, clientrect.left, clientrect.top);
										
										isRedraw = false;
										isDrawFrontCurve= false;			
									}
								} else {
									// A front-curve pass only copies the cached front bitmap and
									// draws the current item on top, without rebuilding the
									// caches, which keeps live strokes cheap. It holds the same
									// lock, as the touch handlers add points to that item.
									synchronized ( MainFun.class ){
										EcwDrawObj drw = MainFun.g_curitem;
										if (drw != null) {
											DrawBitmapBuffer(c);
											doDrawCurItem(drw,c);
											MainFun.DrawEditMouse(c, clientrect.left, clientrect.top);
										}
										isDrawFrontCurve = false;
									}
								}
								
							}catch (Exception bug) {
								// Any exception ends this thread; the finally block still posts
								// the canvas, and drawing resumes only when startDraw runs again.
								bug.printStackTrace();
								break;
							}
							finally {
								surfaceHolder.unlockCanvasAndPost(c);
							}
						
					}// end if c!=null

				}

				try {
					curtime = System.currentTimeMillis();
					// Once per second, refreshes the time display and moves the seek bar to the
					// player position, unless the user is dragging it.
					if (curtime - pretime >= 1000) {
						if( timetips!=null ){
							timetips.doUpdate();
						}
						if (MainFun.JKBIsPlaying()  ) {
							if( barPlayPos !=null && barPlayPos.isPosDraging==false ){
								int nposms = MainFun.jkbPlayer.getpos();
								barPlayPos.setProgress( nposms );
							}
						}
						pretime = curtime;
					}

					if( nsleep >0 )
						sleep( nsleep );
				} catch (Exception bug) {
				}
			}
			Log.d("jkbdrawview:", "Thread Exits" );
		}
	}

	public void init() {

		// Converts 8 dp and 40 dp to pixels for MainFun's hit and handle sizes; this needs the
		// view's Context.
		MainFun.ADJUST_MIN_RECT_TAG = MainFun.dip2px(8, this.getContext());
		MainFun.SELECT_SCALE_BOX_WID = MainFun.dip2px(40, this.getContext());

		MainFun.setMainview(this);
		surfaceHolder = getHolder();
		// Registering the callback is what makes surfaceCreated start the draw thread.
		surfaceHolder.addCallback(this);

		// Hover, from a stylus or mouse, updates MainFun's pointer position in document-area
		// coordinates. While the recorder runs, each move is also appended to the document at the
		// recorder's current position.
		setOnHoverListener(new OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent evt) {
				int action = evt.getAction();
				
				if (v == MainView.this) {
					
					float x = evt.getX()- clientrect.left;
					float y = evt.getY()- clientrect.top;
					MainFun.mousex = (int) x;
					MainFun.mousey = (int) y;
							
					// Read once per event, so each recorded sample carries the recorder time at
					// which it arrived.
					int pos = MainFun.jkbRecoder.getpos();
					switch (action) {
					case MotionEvent.ACTION_HOVER_ENTER:
						break;
					case MotionEvent.ACTION_HOVER_MOVE:
						if( MainFun._drawdoc!=null && MainFun.jkbRecoder.IsRunning() ){
							MainFun._drawdoc.addMouseData(pos, MainFun.mousetype, x, y);
						}

						isRedraw = true;
						break;
					case MotionEvent.ACTION_HOVER_EXIT:
						if(MainFun._drawdoc!=null && MainFun.jkbRecoder.IsRunning()){
							// The default mouse type with 0,0 is what gets recorded when the pointer
							// leaves the view.
							MainFun._drawdoc.addMouseData(pos, MainData.DEFAULT_MOUSE_TYPE, 0, 0 );
						}
						isRedraw = true;
						// Reset so that no cursor is drawn after the pointer leaves.
						MainFun.mousex = MainFun.mousey = 0;
						break;
					default:
						break;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Letterboxes the document into the view and rebuilds both layers. Example: a 1280x720 view
	 * and a 1024x768 document give scalex 1.778 > 1.333, so top 0, bottom 720, temp 960, left 160,
	 * right 1120 and yskale 960/1024=0.9375.
	 */
	public void updateDrawCache(){
		synchronized (MainFun.class) {
			EcwBean doc = MainFun.ecwbean;

			clientrect = new Rect();
			float scalex = (float) screenWidth / (float) screenHeight;
			// 算出绘图区域和图片显示区域的长宽比
			float fdocscale = (float) doc.data.width / (float) doc.data.height;
			float yskale = 1.0f;
			int temp = 0;
			// 图片的实际显示区域
			if (scalex > fdocscale) {

				clientrect.top = 0;
				clientrect.bottom = screenHeight;
				temp = (int) (screenHeight * fdocscale);
				clientrect.left = (screenWidth - temp) / 2;
				clientrect.right = clientrect.left + temp;
				yskale = temp / (float) doc.data.width;
			} else {
				clientrect.left = 0;
				clientrect.right = screenWidth;
				temp = (int) (screenWidth / fdocscale);
				clientrect.top = (screenHeight - temp) / 2;
				clientrect.bottom = clientrect.top + temp;
				yskale = temp / (float) doc.data.height;
			}

			// 绘制和图像比列一致
			if (clientrect.width() > 0 && clientrect.height() > 0) {
				Bitmap backbmp = Bitmap.createBitmap(clientrect.width(), clientrect.height(), Bitmap.Config.ARGB_8888);
				Canvas cavs = new Canvas();
				cavs.setBitmap(backbmp);
				cacheCanvasBack = cavs;
				cacheBitmapBack = backbmp;
				// g_scale maps document coordinates to pixels and is used for both axes.
				MainFun.g_scale = yskale;	

				Bitmap frontbmp = Bitmap.createBitmap( screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
				Canvas  framecav = new Canvas( );
				framecav.setBitmap(frontbmp);
				cacheCanvasFront = framecav;
				cacheBitmapFront = frontbmp;				
				// Grey fill is what shows in the letterbox margins.
				cacheCanvasFront.drawRGB( 200 , 200 , 200 );
				
				
				isclientOk = true;

				CommonMsg msg = new CommonMsg(CommonMsg.TYPE_ECXBEAN_TYPE, CommonMsg.TYPE_SELECT_DATACHANGED);
				EventBus.getDefault().post(msg);

				// Forces the next doUpdate to repaint the back layer into the new bitmap.
				MainFun.isNeedRedraw = true;
				
				
				isRedraw = true;
				doCheckUpdate();
			}
		}
	}
	// 窗口改变时触发
	// 绘图前应该先设置绘图对象
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Also rebuilds when the back layer is still missing, even if the size is unchanged.
		if (w != oldw || h != oldh || cacheBitmapBack == null ) {
			// 窗口尺寸有变化，重设置绘图画布
			screenWidth = w;
			screenHeight = h;
			updateDrawCache();
		}
	}

	/**
	 * Last move coordinates; ACTION_DOWN sets them to -1 so the first move is never skipped as a
	 * duplicate.
	 */
	float prex = 0f, prey = 0f;

	/**
	 * Consumes every event, but acts only once clientrect exists and MainFun is in edit status.
	 * When use_pen_device_status is 1, input whose first pointer is not a stylus is ignored.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (clientrect == null)
			return true;

		if( !MainFun.isEditStatus() ){
			return true;
		}

		int  device =  event.getToolType( 0 ) ;
		if( device != MotionEvent.TOOL_TYPE_STYLUS  && MainData.use_pen_device_status==1 ){
			return true;
		}

		float x = event.getX()- clientrect.left;
		float y = event.getY()- clientrect.top;
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			synchronized (MainFun.class) {
				MainFun.mousedown(x, y);
			}

			prex = -1;
			prey = -1;

			break;
		case MotionEvent.ACTION_MOVE: {
			// Identical repeated move positions are dropped before reaching MainFun.
			if (prex != x || prey != y) {
				prex = x;
				prey = y;
				
				synchronized ( MainFun.class ){
					// Only moves that MainFun reports as changing something request drawing. Tool
					// types 9, 200 and -1 use the cheap current-item pass; every other tool,
					// including 300 while drag-deleting, asks for a full redraw.
					if (MainFun.mousemove(x, y)) {
						if (MainFun.tooltype == 9
								|| MainFun.tooltype == 200) {
							isDrawFrontCurve = true;
						}else if (MainFun.tooltype == -1  ) {			
							isDrawFrontCurve =true;
						}else if (MainFun.tooltype == 300 && MainFun.isDragDelete) {
							isRedraw = true;
						}
						else {
							isRedraw = true;
						}
					}				
				}

			}
		}
			break;

		case MotionEvent.ACTION_UP:
			synchronized (MainFun.class) {
					// Finishing the gesture cancels the cheap pass and asks for a full redraw, so
					// the finished item is drawn into the cached layers.
					MainFun.mouseup(x, y);
					isDrawFrontCurve = false;
					isRedraw = true;
					MainFun.mousey = 0;
					MainFun.mousex = 0;
		
			}
			break;
		}
		return true;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Starting a new thread here retires any previous one through the generation counter.
		mRunning = true;
		startDraw();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// Only requests a redraw; size changes are handled by onSizeChanged.
		isRedraw = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The thread notices this at its next loop check and exits.
		mRunning = false;
	}

	public void doCheckUpdate() {
		doCheckUpdate(false);

	}

	/**
	 * Only sets flags; the draw thread does the work. Passing true also forces the back layer to
	 * be repainted.
	 */
	public void doCheckUpdate( boolean isneedreload ) {
		if( isneedreload )
			MainFun.isNeedRedraw = true;
		
		isRedraw = true;	
	}

	private void doUpdateBackCanvas( int movex  , int movey){//draw background
		// The back layer is reused unchanged unless isNeedRedraw is set.
		if (cacheBitmapBack!=null  && MainFun.isNeedRedraw ) {
			MainFun.drawBack(cacheCanvasBack, movex, movey);
		}
	}
	private void doUpdateCanvas( int movex ,  int movey  ) {

		doUpdateBackCanvas( movex, movey );
		// 绘制图片
		if ( cacheBitmapFront!=null   ){
			
			// Clears the front layer, margins included, only when MainFun asks for it; otherwise
			// earlier content stays under the new back copy.
			if( MainFun.isNeedResetFrontCanvas ){
				cacheCanvasFront.drawRGB( 200 , 200 , 200 );
				MainFun.isNeedResetFrontCanvas = false;
			}		
			
			
			if( cacheBitmapBack != null){
				// The back layer is placed at the clientrect offset because the front layer covers
				// the whole view.
				cacheCanvasFront.drawBitmap(cacheBitmapBack, clientrect.left, clientrect.top, null);
			}
			
			MainFun.drawFront(cacheCanvasFront , clientrect.left , clientrect.top    );
			
			if( MainFun.JKBIsPlaying()   ){
				MainFun.drawPlayMouse( cacheCanvasFront, clientrect.left, clientrect.top );
			}
			
		}	
		

	}

	//绘制到Canvas
	private void doUpdate( Canvas c ){
		
		// No-op until updateDrawCache has built the caches.
		if( isclientOk == false )
			return ;
		
		doUpdateCanvas(0,0);		
		DrawBitmapBuffer( c );

		doDrawCurItem( c );
		
		// Cleared after composing, so later passes reuse the back layer until some caller sets the
		// flag again.
		MainFun.isNeedRedraw = false;
		MainFun.isNeedUpdate = false;
	}

	public void DrawBitmapBuffer( Canvas c){//拷贝前景缓冲到Canvas
		if( cacheBitmapFront!=null  ){
			c.drawBitmap( cacheBitmapFront, 0, 0, null);
		}
	}	
	
	public void doDrawCurItem( Canvas cav  ){
		EcwDrawObj drw = MainFun.g_curitem;
		doDrawCurItem( drw , cav  );
	}
	
	/**
	 * A null item is skipped; coordinates are scaled by g_scale on both axes and offset to
	 * clientrect.
	 */
	public void doDrawCurItem( EcwDrawObj drw ,  Canvas cav  ){
		if( drw!=null )
			drw.show( cav, MainFun.getTimepos(),
					MainFun.g_scale, MainFun.g_scale, clientrect.left, clientrect.top);
	}

	private void DrawSelectItem( Canvas cav){//绘制选择对象
		// The selection is drawn only once the audio position has reached its dwBegin and the item
		// is not deleted at that position.
		EcwDrawObj drw = MainFun.getCurSelectItem();
		int nposms = MainFun.curAudio.getpos();
		if( drw!= null ){
			drw.resetDraw();
			
			if( drw.dwBegin <= nposms   ){
				drw.checkDelete( nposms );
				if( drw.isDelete()==false ){
					drw.show( cav, MainFun.getTimepos(), MainFun.g_scale, MainFun.g_scale,  clientrect.left, clientrect.top);
					drawSelectItemRect( cav , drw  , MainFun.g_scale, MainFun.g_scale, clientrect.left, clientrect.top);
				}			
			}		
		}	
	}
	//绘制框选删除矩形
	private void DrawDeleteRect(Canvas  c){
		
		
		// The delete rectangle is drawn only for tool 300 while a drag-delete is in progress.
		if( MainFun.tooltype !=  300 )
			return  ;
		
		if( MainFun.isDragDelete == false )
			return;
		
		//绘制矩形
		Paint prect = new Paint();
		prect.setColor(Color.BLUE);
		prect.setStrokeWidth(2f);
		prect.setStyle(Paint.Style.STROKE);// 描边模式
		prect.setAlpha(50);
		
		
		
		// Runs from the drag start in deletex/deletey to the current pointer, in document-area
		// coordinates.
		float left= MainFun.deletex;
		float right = MainFun.mousex;
		
		float top = MainFun.deletey;
		float bottom= MainFun.mousey;
		
		// Skipped only when both spans are zero; the corners are swapped first so drawRect gets
		// left <= right and top <= bottom.
		if( (left!=right) || (top!=bottom)  ){
		
		if( right < left  ){
			float t = right;
			right = left;
			left = t;			
		}
		if( bottom< top ){
			float t = bottom;
			bottom = top;
			top = t;
		}		
		
		c.drawRect(left+clientrect.left, top+clientrect.top, right+clientrect.left, bottom+clientrect.top, prect);
		}
	}
	
	/*
	 * 绘制图形块选边框
	 * 矩形拖动缩放功能
	 */ 
	private void drawSelectItemRect( Canvas cav , EcwDrawObj drawitem, float scalex, float scaley, int startx, int starty){//绘制选择对象
		
		
		// The frame comes from the first two points of drawpts, so items with fewer than two
		// points get no frame.
		int  sz = drawitem.drawpts.size();
		if(  sz >1   ){
		    POINT ptf0 = drawitem.drawpts.get( 0 );
		    POINT ptf1 = drawitem.drawpts.get( 1 );
		    
		    Rect rc = new Rect();		
		    rc.left = Math.round(Math.min( ptf0.X, ptf1.X  ));
		    rc.right = Math.round(Math.max( ptf0.X, ptf1.X  ));
		    rc.top = Math.round(Math.min( ptf0.Y, ptf1.Y  ));
		    rc.bottom = Math.round(Math.max( ptf0.Y, ptf1.Y  ));
		    
		    // Half the handle size; e.g. 80 px of SELECT_SCALE_BOX_WID gives boxwid 16, so each
		    // handle is 32 px square.
		    int boxwid = MainFun.SELECT_SCALE_BOX_WID/5;
		   
		    Paint prect = new Paint();
		    prect.setStyle(Paint.Style.STROKE);// 描边模式
		    prect.setColor( Color.rgb(128, 128, 128) );
		    prect.setAlpha(100);
		    prect.setStrokeWidth(2f); 
		    // Points are in document coordinates and are scaled and offset the same way the item
		    // itself is drawn.
		    rc.left= (int) (scalex*rc.left) + startx;
		    rc.right = (int) (scalex*rc.right)+ startx;
		    rc.top = (int) (scaley*rc.top) + starty;
		    rc.bottom= (int) (scaley*rc.bottom)+starty;
		    cav.drawRect( rc, prect );
		    
		    final int  COLOR_BACK = Color.BLACK;
		    //绘制缩放手柄
		    prect.setStyle(Paint.Style.FILL);// 填充模式
		    prect.setColor( COLOR_BACK );
		    prect.setAlpha(128);
		    
		    // Four handles are centred on the corners.
		    Rect  tl = new Rect( rc.left-boxwid, rc.top - boxwid , rc.left + boxwid, rc.top + boxwid );
		    cav.drawRect(tl, prect);
		    Rect  lb = new Rect( rc.left-boxwid, rc.bottom - boxwid , rc.left + boxwid, rc.bottom + boxwid );
		    cav.drawRect(lb, prect);
		    Rect  tr = new Rect( rc.right-boxwid, rc.top - boxwid , rc.right + boxwid, rc.top + boxwid );
		    cav.drawRect(tr, prect);
		    Rect  rb = new Rect( rc.right-boxwid, rc.bottom - boxwid , rc.right + boxwid, rc.bottom + boxwid );
		    cav.drawRect(rb, prect); 
		    
		    // These two sit at the vertical middle of the left and right edges. The middle is
		    // computed as halves summed, which can be one pixel off the exact midpoint when both
		    // values are odd.
		    Rect  midtop = new Rect( rc.left-boxwid, rc.bottom/2 + rc.top/2 - boxwid , rc.left + boxwid, rc.bottom/2 + rc.top/2+boxwid );
		    cav.drawRect(midtop, prect);
		    Rect  midbottom = new Rect( rc.right-boxwid, rc.bottom/2 + rc.top/2 - boxwid , rc.right + boxwid, rc.bottom/2 + rc.top/2+boxwid );
		    cav.drawRect(midbottom, prect);
		    
		    // These two sit at the horizontal middle of the top and bottom edges.
		    Rect  leftmid = new Rect( rc.left/2+rc.right/2-boxwid, rc.top - boxwid , rc.left/2+rc.right/2 + boxwid, rc.top + boxwid );
		    cav.drawRect(leftmid, prect);
		    Rect  rightmid = new Rect( rc.left/2+rc.right/2-boxwid, rc.bottom - boxwid , rc.left/2+rc.right/2 + boxwid, rc.bottom + boxwid );
		    cav.drawRect(rightmid, prect);
		}
	}
}
