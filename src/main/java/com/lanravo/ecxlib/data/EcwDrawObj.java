/*
 * Records a timed drawing stroke as a list of steps and replays it onto an Android canvas up to
 * any given time. Touch calls insert 'M' steps (replayed with moveTo) and 'L' steps (replayed with
 * lineTo) at their ordered place, dividing coordinates by the global scale. 'T' steps move and
 * resize the stroke from their time on, and 'D' steps remove it. show rebuilds the path on each
 * call, applies the transform that checkTransPara finds against the bounds from initOrgrect, and
 * leaves the drawn points in drawpts, where isTouched later hit-tests them. The nested Data holds
 * what is saved, writes its steps after the common fields, and can shift its times when a span of
 * the timeline is cut.
 */
package com.lanravo.ecxlib.data;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.base.BaseData;
import com.lanravo.ecxlib.data.base.BaseWrite;
import com.lanravo.ecxlib.data.base.Constants;
import com.lanravo.ecxlib.data.base.TimeObj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EcwDrawObj extends BaseWrite implements Comparable<EcwDrawObj> {
	/**
	 * Bounds of the stroke's own steps, set by initOrgrect with left<=right and top<=bottom; wid
	 * and hei are their differences.
	 */
	public float left = 0;//当前绘制轨迹
	public float top = 0;
	public float right = 0;
	public float bottom = 0;
	public float wid = 0;
	public float hei = 0;
	/**
	 * Copies of data.start and data.end taken by resetDraw; a dwEnd of 50000000 means the stroke
	 * has no end time.
	 */
	public int dwBegin = 0;//绘制控制
	public int dwEnd;
	/**
	 * Set to 50000000 by setDelete, which checkDelete reads as already removed.
	 */
	public int dwNextDraw = 0;//下次绘制开始时间
	public boolean isRemove = false;//本次需要删除
	/**
	 * Offset and scale from checkTransPara that map a step point to its transformed place, as
	 * x*scalex+dx.
	 */
	public float dx = 0;//偏差
	public float dy = 0;
	public float scalex = 1;//缩放比率
	public float scaley = 1;
	/**
	 * Filled by show: entries 0 and 1 are the min and max corners of what was drawn, and the rest
	 * are the drawn points in stroke coordinates, before show's own scale and offset.
	 */
	public List<POINT> drawpts = new ArrayList<POINT>();//绘制路径
	/**
	 * Counts touchdown calls; only resetForReUse clears it.
	 */
	public int segment = 0;//子段
	
	/**
	 * Field names the base class saves and loads for every version; the step list pts is not among
	 * them and goes through afterCommonWrite and afterCommonRead instead.
	 */
	public static String saveids[] = new String[]{"type","start","end","pensize","color","fillcolor","linestyle","alpha","orgheight","orgwidth","bitmap"};
	
	/**
	 * reset sets data.start to 0 and copies it into dwBegin, so the given time lands only in data;
	 * dwBegin follows it at the next resetDraw.
	 */
	public EcwDrawObj(int creatime){
		drawpts.clear();
		reset();
		data.start = creatime;
	}
	
	/**
	 * Rebuilds the playback state from data: the bounds come from initOrgrect over the current
	 * steps, so it must run after steps are loaded or changed.
	 */
	public void resetDraw()//初始化绘制参数,播放某段时间不用初始化
	{
		//动态绘制
		hei = 0;
		wid = 0;
		bottom = 0;
		top = 0;
		right = 0;
		left = 0;
		dy = 0;
		dx = 0;
		scaley = 1;
		scalex = 1;
		isRemove = false;
		
		dwBegin = data.start;
		dwEnd = data.end;
		dwNextDraw = dwBegin;
		initOrgrect();
		
		drawpts.clear();
	}
	
	/**
	 * Returns the saved data to defaults, including a new empty step list, but leaves the bounds,
	 * the transform and drawpts as they are.
	 */
	public void resetForReUse(){
		data.reset();
		segment = 0;
	}
	
	/**
	 * Data is reset first because resetDraw reads start, end and the steps.
	 */
	public void reset(){
		resetForReUse();
		resetDraw();
	}
	
	public void insertDrawPoint(int index,POINT pt)
	{
		drawpts.add(index, pt);
	}
	
	public void addDrawPoint(float x,float y)
	{
		POINT pt = new POINT(x,y);
		drawpts.add(pt);
	}
	
	/**
	 * Widens the min/max corner pair, changing the given objects in place, so that it includes
	 * (x,y), and appends the point to drawpts when add is set.
	 */
	public void adjustDrawRect(POINT minpt,POINT maxpt,float x,float y,boolean add)
	{
		if(minpt.X>x)
			minpt.X = x;
		if(maxpt.X<x)
			maxpt.X = x;
		if(minpt.Y>y)
			minpt.Y = y;
		if(maxpt.Y<y)
			maxpt.Y = y;
		if(add)
		{
			POINT pt = new POINT(x,y);
			drawpts.add(pt);
		}
	}
	/**
	 * Averages the pen size scaled on each axis; pensize 2 with scales 1.5 and 0.5 gives (3+1)/2 =
	 * 2.
	 */
	public float getScalePensize(float scalex,float scaley)
	{
		float nwid = data.pensize * scalex;
		float nhei = data.pensize * scaley;
		return (nwid+nhei)/2;
	}
	
	/**
	 * Saved state of a stroke; start and end share one timeline with the step times in pts.
	 */
	public class Data extends BaseData{
		public int type;
		public int start;
		public int end;
		public int pensize;
		public int fillcolor;
		public int color;
		public int linestyle;
		public int alpha;
		public float orgheight;//保存原始路径的实际大小,需要计算出来
		public float orgwidth;
		public Bitmap bitmap;
		public List<TimeObj> pts;
		
		@Override
		public String[] getSaveIds(int version) {
			return saveids;
		}
		
		/**
		 * Returns a new set on each call, naming only the two size fields.
		 */
		@Override
		public Set<String> getMutiRateIds(int version){
			Set<String> ids = new HashSet<String>();
			ids.add("orgheight");
			ids.add("orgwidth");
			return ids;
		}
		
		/**
		 * Copies the fields one by one; bitmap and pts are shared by reference, so later edits to
		 * the step list show in both objects.
		 */
		public void setData(Data dt){
			this.type = dt.type;
			this.start = dt.start;
			this.end = dt.end;
			this.pensize = dt.pensize;
			this.color = dt.color;
			this.fillcolor = dt.fillcolor;
			this.linestyle = dt.linestyle;
			this.alpha = dt.alpha;
			this.orgheight = dt.orgheight;
			this.orgwidth = dt.orgwidth;
			this.bitmap = dt.bitmap;
			this.pts = dt.pts;
		}
		
		/**
		 * An end of 50000000 is the open end that isFinish and setDelete also test for.
		 */
		public void reset(){
			type = 9;
			start = 0;
			end = 50000000;
			pensize = 2;
			fillcolor = 0;
			color  = Color.BLACK;
			linestyle = 0;
			alpha = 256;
			bitmap = null;//保存图形才有
			orgheight = 1;//保存原始路径的实际大小,需要计算出来
			orgwidth = 1;
			pts = new ArrayList<TimeObj>();//保存用户绘制路径
		}

		/**
		 * Writes the steps as an int length followed by their bytes, or a lone 0 when there are
		 * none, so the reader can always read one length.
		 */
		@Override
		public void afterCommonWrite(ByteArrayOutputStream outstream, int version) {
			byte[] bytes = getWriteTimeObjBytes(pts,version);
			try {
				if(bytes != null && bytes.length != 0){
					BaseData.writeIntValue(outstream,bytes.length);
					outstream.write(bytes);
				}else{
					BaseData.writeIntValue(outstream,0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * A length that is not positive or is larger than the bytes left gives an empty step list
		 * instead of a read.
		 */
		@Override
		public void afterCommonRead(ByteArrayInputStream instream, int version) {
			try {
				int len = BaseData.readIntValue(instream);
				if(len > 0 && len <= instream.available()){
					byte[] bytes = new byte[len];
					instream.read(bytes);
					pts = readTimeObjs(bytes,version);
				}else{
					pts = new ArrayList<TimeObj>();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Cuts the span (fromtime, totime] from this stroke's timeline and moves what follows by
		 * addtime - (totime - fromtime). Example: fromtime 100, totime 300 and addtime 50 move a
		 * time of 400 to 250 and drop a step at 200. A stroke that starts inside the span is left
		 * untouched.
		 */
		public void updateTime(int fromtime, int totime, int addtime) {
			int subtime = totime - fromtime;
			
			if(start>fromtime && start<=totime){//删除不显示
				return;
			}
			
			// A start equal to totime was already caught above, so only later starts are shifted
			// here.
			if(start>=totime)
			{
				start = start - subtime + addtime;
			}
				
			if(end<=totime && end>=fromtime)
			{
				//修改旧的结束时间为无穷大,不再删除
				end = 50000000;
			}else if(end>totime && end<Constants.MAX_TAG_TIME)
			{
				end = end - subtime + addtime;
			}
			
			// Steps inside the cut are removed through the iterator, so the list can shrink during
			// the loop.
			Iterator<TimeObj> pit = pts.iterator();
			while(pit.hasNext())
			{
				TimeObj obj = pit.next();
				if(obj.time>fromtime && obj.time<=totime)
				{
					pit.remove();
				}else if(obj.time>totime)
					obj.time = obj.time - subtime + addtime;
			}
		}

		public void updateTime(int fromtime, int totime) {
			updateTime(fromtime,totime,0);
		}

		/**
		 * Maps each time at or above Constants.MAX_TAG_TIME to fromTime plus its distance from
		 * that mark; the open end 50000000 is left as it is.
		 */
		public void rollbackTime(int fromTime) {
			if(start>=Constants.MAX_TAG_TIME){
				start = start - Constants.MAX_TAG_TIME + fromTime;
			}
				
			if(end>=Constants.MAX_TAG_TIME && end<50000000)
			{
				end =end - Constants.MAX_TAG_TIME + fromTime;
			}
			
			for(TimeObj obj:pts)
			{
				if(obj.time>=Constants.MAX_TAG_TIME){
					obj.time = obj.time - Constants.MAX_TAG_TIME + fromTime;
				}
			}
		}
	}
	
	public Paint paint = null;
	
	public EcwDrawObj.Data data = new EcwDrawObj.Data();
	@Override
	public BaseData getData() {
		return data;
	}

	@Override
	public int compareTo(EcwDrawObj another) {
		if(this.data.start > another.data.start)
			return 1;
		
		if(this.data.start < another.data.start)
			return -1;
		
		return 0;
	}

	public void clearPaint(){
		paint = null;
	}
	
	/**
	 * Builds the paint once and caches it; call clearPaint after changing the color, pen size,
	 * line style or alpha, or the old paint stays. Any positive linestyle gives an equal dash and
	 * gap of pensize*10/2 in integer math, such as 15 for pensize 3.
	 */
	public Paint getPaint()
	{
		if(paint==null)
		{
			// 设置画笔
			paint = new Paint();
			float g_scale = MainData.g_scale;
			paint.setColor(data.color);
			paint.setStyle(Paint.Style.STROKE);
			if (data.linestyle > 0) {
				DashPathEffect effects = new DashPathEffect(new float[] { data.pensize*10/2,
						data.pensize*10/2 }, 1);
				paint.setPathEffect(effects);
			}
			paint.setStrokeWidth(data.pensize * g_scale);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setAntiAlias(true);
			if (data.alpha > 0) {
				paint.setAlpha(data.alpha);
			}
		}
		return paint;
	}
	
	/**
	 * Returns {dx, dy, sx, sy}, which map rect onto the place set by the last 'T' step at or
	 * before time. Returns null when there is no such step, when a 'D' step is reached first, or
	 * when rect is empty. Example: rect at 10,20 sized 100x200 and a step with x 30, y 40, w 50, h
	 * 400 give sx 0.5, sy 2, dx 25, dy 0. A zero w or h keeps the rect's own size on that side.
	 */
	public float[] getTransPara(Rect rect,int time){
		if(rect == null|| rect.width() <= 0 || rect.height() <= 0) return null;
		
		float left = rect.left;
		float top = rect.top;
		float right = rect.width();
		float bottom = rect.height();
		
		boolean istran = false;
		for(TimeObj obj:data.pts)
		{
			if(obj.time>time)
				break;
			if(obj.type=='T'){
				left = obj.x;
				top = obj.y;
				if(obj.h>0)
					bottom = obj.h;
				if(obj.w>0)
					right = obj.w;
				istran = true;
			}else if(obj.type=='D'){
				istran = false;
				break;
			}
		}
		if(istran)
		{
			float para[] = new float[4];
			para[2] = right / rect.width();
			para[3] = bottom / rect.height();
			para[0] = left - para[2] * rect.left;
			para[1] = top - para[3] * rect.top;
			
			return para;
		}else{
			return null;
		}
	}
	
	/**
	 * 创建转换操作节点,然后按照时间和节点位置插入到相应位置,当大小比例不变,只有位置变化时候,left,top为需要变换的位置,right,bottom为需要变换的比例大小
	 */
	public void insertTransAction(int time,float left,float top,float right,float bottom)
	{
		List<TimeObj> pts = data.pts;
		
		float g_scale = MainData.g_scale;
		
		// Unlike insertDrawStep, the values are stored without dividing by MainData.g_scale.
		TimeObj tobj = new TimeObj();
		tobj.time = time;
		tobj.type =  'T';
		tobj.x = left;
		tobj.y = top;
		tobj.w = right;
		tobj.h = bottom;
		
		/*执行数据插入*/
		int idx = getNextInsertPos(pts,time,0);
		TimeObj lastobj = null;
		if(idx>=0){
			lastobj = pts.get(idx);
		}
		
		// A step of the same type at the same time is replaced, so repeated calls within one tick
		// keep only the latest; otherwise the step goes right after the returned index, or at the
		// front when that index is -1.
		if(lastobj!=null && lastobj.time == time && lastobj.type == tobj.type)
		{
			pts.remove(idx);
			pts.add(idx,tobj);
		}else
			pts.add(idx+1,tobj);
	}
	
	/**
	 * Stores screen coordinates divided by MainData.g_scale, so the steps do not depend on the
	 * display scale; for example, x 300 at scale 1.5 is saved as 200.
	 */
	public void insertDrawStep(int time, char type,float x,float y){
		List<TimeObj> pts = data.pts;
		
		float g_scale = MainData.g_scale;
		
		TimeObj tobj = new TimeObj();
		tobj.time = time;
		tobj.type =  type;
		tobj.x = x / g_scale;
		tobj.y = y / g_scale;
		
		/*执行数据插入*/
		int idx = getNextInsertPos(pts,time,0);
		TimeObj lastobj = null;
		if(idx>=0){
			lastobj = pts.get(idx);
		}
		
		if(lastobj!=null && lastobj.time == time && lastobj.type == tobj.type)
		{
			pts.remove(idx);
			pts.add(idx,tobj);
		}else
			pts.add(idx+1,tobj);
	}
	
	/**
	 * Each press starts a new 'M' step and counts one more segment.
	 */
	public void touchdown(int time, float x, float y)
	{
		segment++;
		insertDrawStep(time,'M',x,y);
	}
	
	/**
	 * A stroke needs at least two steps, such as a move and one line, to count.
	 */
	public boolean isAvailable()
	{
		return data.pts.size()>1;
	}
	
	public void touchmove(int time, float x, float y)
	{
		insertDrawStep(time, 'L', x, y);
	}
	
	/**
	 * Appends a fixed 100 by 100 diagonal centred on the scaled point, straight to the end of the
	 * list, with no ordered insert or same-time replacement; x 200 at scale 2 gives steps at 50
	 * and 150.
	 */
	public void touchsetdown(int time, float x, float y)
	{
		float g_scale = MainData.g_scale;
		
		TimeObj tobj = new TimeObj();
		tobj.time = time;
		tobj.type = 'M';
		tobj.x = x / g_scale - 50;
		tobj.y = y / g_scale - 50;
		data.pts.add(tobj);
		
		tobj = new TimeObj();
		tobj.time = time;
		tobj.type = 'L';
		tobj.x = x / g_scale + 50;
		tobj.y = y / g_scale + 50;
		data.pts.add(tobj);
	}
	
	public void touchend(int time, float x, float y)
	{
		
	}
	
	/**
	 * 路径是否被删除，
	 *
	 * @return boolean
	 */
	public boolean isDelete()
	{
		return isRemove;
	}
	
	public void setDelete(){
		//采用一个标志位，设置为true了进不了绘制函数了
		dwNextDraw = 50000000;
		isRemove = true;
	}
	
	// 判断是否已经绘制完成
	public boolean isFinish(int time) {
		if (time >= dwEnd)
			return true;// 已经绘制完成
		else {
			if (dwEnd == 50000000) {
				if (data.pts.size() > 0) {
					TimeObj to = data.pts.get(data.pts.size() - 1);
					return time >= to.time;
				} else {
					return time >= data.start;// 刚创建对象
				}
			} else {
				return false;// 还没绘制
			}
		}
	}
	
	/**
	 * For type 200 or 9, the bounds cover every leading 'M' and 'L' step, and the first point's w
	 * and h, when both are positive, give its starting size; any other step type ends the scan.
	 * For other types, the last 'M' gives one corner and the last 'L' the other. The corners are
	 * then put in order, and orgwidth and orgheight are updated only when both sides are positive.
	 */
	public void initOrgrect(){
		float k;
		boolean hasdata = false;
		//获取实际路径框图的大小
		if(this.data.type == 200 || this.data.type == 9){
			for(int i=0;i<this.data.pts.size();i++){
				TimeObj obj = this.data.pts.get(i);
				if(obj.type!='M' && obj.type!='L')
					break;
				
				if(!hasdata){
					hasdata = true;
					this.left = this.right = obj.x;
					this.top = this.bottom = obj.y;
					if(obj.w>0 && obj.h>0){//使用原始大小旋转
						this.right = this.left + obj.w;
						this.bottom = this.top + obj.h;
					}
					continue;
				}
				
				if(obj.x<this.left)
					this.left = obj.x;
				if(obj.x>this.right)
					this.right = obj.x;
				if(obj.y<this.top)
					this.top = obj.y;
				if(obj.y>this.bottom)
					this.bottom = obj.y;
			}
		}else{
			for(int i=0;i<this.data.pts.size();i++){
				TimeObj obj = this.data.pts.get(i);
				if(obj.type=='M'){
					this.left = obj.x;
					this.top = obj.y;
				}else if(obj.type=='L'){
					hasdata = true;
					this.right = obj.x;
					this.bottom = obj.y;
				}else
					break;
			}
		}
		
		if(hasdata){
			if(this.left>this.right)
			{
				k = this.left;
				this.left = this.right;
				this.right = k;
			}
			
			if(this.top>this.bottom)
			{
				k = this.top;
				this.top = this.bottom;
				this.bottom = k;
			}
			
			this.wid = this.right - this.left;
			this.hei = this.bottom - this.top;
		}
		
		if(this.wid>0 && this.hei>0){
			this.data.orgwidth = this.wid;
			this.data.orgheight = this.hei;
		}
	}
	
	/**
	 * Runs the same scan as getTransPara but against the stroke's own bounds, and stores the
	 * result in scalex, scaley, dx and dy. When no transform applies it returns false and leaves
	 * those fields as they were. Example: left 10, wid 100 and a step with x 50, w 200 give scalex
	 * 2 and dx 30, so x 10 maps to 50.
	 */
	public boolean checkTransPara(int time){
		if(this.data.orgheight > 0 && this.data.orgwidth >0){
			float tleft = this.left;
			float ttop = this.top;
			float twidth = this.wid;
			float theight = this.hei;
			
			boolean istran = false;
			for(int i=0;i<this.data.pts.size();i++){
				TimeObj obj = this.data.pts.get(i);
				if(obj.time>time)
					break;
				if(obj.type=='T'){
					istran = true;
					tleft = obj.x;
					ttop = obj.y;
					if(obj.h>0)
						theight = obj.h;
					if(obj.w>0)
						twidth = obj.w;
				}else if(obj.type=='D'){
					istran = false;
					break;
				}
			}
			
			if(istran){
				// Scales are taken against wid/hei; a side of 0 (a level or upright line, a dot)
				// keeps scale 1, so the item is only moved along it.
				this.scalex = this.wid>0 ? twidth / this.wid : 1;
				this.scaley = this.hei>0 ? theight / this.hei : 1;
				this.dx = tleft - this.left * this.scalex;
				this.dy = ttop - this.top * this.scaley;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Once the stroke is removed, it answers from isRemove without scanning. Otherwise the stroke
	 * is removed when time reaches dwEnd or when a 'D' step lies at or before time; setDelete
	 * keeps it removed until resetDraw.
	 */
	public boolean checkDelete(int time){
		if(isRemove || this.dwNextDraw==50000000) return isRemove;
		
		if(time >= this.dwEnd){
			setDelete();
			return true;
		}else{
			for(int i=0;i<this.data.pts.size();i++){
				TimeObj obj = this.data.pts.get(i);
				if(obj.time>time)
					break;
				if(obj.type=='D'){
					setDelete();
					return true;
				}
			}
		}
		
		return isRemove;
	}
	
	public boolean isTouched(int fx,int fy,int tx,int ty){
		return isTouched(fx,fy,tx,ty,false);
	}
	
	/**
	 * Hit-tests the rectangle spanned by (fx,fy) and (tx,ty) against the last shown stroke: first
	 * against the drawn bounds in drawpts entries 0 and 1, then against each segment between the
	 * points that follow. The coordinates must be in the space show used for drawpts.
	 */
	public boolean isTouched(int fx,int fy,int tx,int ty,boolean touched3){
		if(isRemove || this.drawpts.size()<2)
			return false;
		RectF r1 = new RectF(),r2 = new RectF();
		r1.left = Math.min(fx,  tx);
		r1.right = Math.max(fx, tx);
		r1.top = Math.min(fy, ty);
		r1.bottom = Math.max(fy, ty);
		MainFun.adjustrect(r1);
		
		POINT pt0 = this.drawpts.get(0),pt1 = this.drawpts.get(1);
		r2.left = Math.min(pt0.X, pt1.X);
		r2.right = Math.max(pt0.X, pt1.X);
		r2.top = Math.min(pt0.Y, pt1.Y);
		r2.bottom = Math.max(pt0.Y, pt1.Y);
		MainFun.adjustrect(r2);
		
		if(this.CrossRect(r1, r2)){
			// With fewer than four entries there are no segments, so a hit on the bounds is
			// enough.
			if(this.drawpts.size()<4)
				return true;
			
			pt0 = this.drawpts.get(2);
			boolean isfirst = true;
			for(int pi=3;pi<this.drawpts.size();){
				pt1 = this.drawpts.get(pi);
				boolean istouch = false;
				//重复的点跳过,第一段除外
				if(isfirst || !(pt0.X==pt1.X && pt0.Y==pt1.Y)){
					// Each segment is passed with its smaller x first.
					if(pt0.X<pt1.X){
						istouch = isLineIntersectRectangle(pt0.X, pt0.Y, pt1.X, pt1.Y, r1.left, r1.top, r1.right, r1.bottom);
					}else{
						istouch = isLineIntersectRectangle(pt1.X, pt1.Y, pt0.X, pt0.Y, r1.left, r1.top, r1.right, r1.bottom);
					}
					isfirst = false;
				}
				
				if(istouch){
					return true;
				}
				
				pt0 = pt1;
				pi++;
			}
			
			return false;
		}else{
			return false;
		}
	}
	
	/**
	 * Treats the rectangles as overlapping when a horizontal edge of one crosses a vertical edge
	 * of the other, or when one lies strictly inside the other.
	 */
	private boolean CrossRect(RectF r1,RectF r2){
		if(CrossLine(r1.left,  r1.right, r1.top,    r2.top, r2.bottom, r2.left)) return true;
		if(CrossLine(r1.left,  r1.right, r1.top,    r2.top, r2.bottom, r2.right)) return true;
		if(CrossLine(r1.left,  r1.right, r1.bottom, r2.top, r2.bottom, r2.left)) return true;
		if(CrossLine(r1.left,  r1.right, r1.bottom, r2.top, r2.bottom, r2.right)) return true;
		
		if(CrossLine(r2.left,  r2.right, r2.top,    r1.top, r1.bottom, r1.left)) return true;
		if(CrossLine(r2.left,  r2.right, r2.top,    r1.top, r1.bottom, r1.right)) return true;
		if(CrossLine(r2.left,  r2.right, r2.bottom, r1.top, r1.bottom, r1.left)) return true;
		if(CrossLine(r2.left,  r2.right, r2.bottom, r1.top, r1.bottom, r1.right)) return true;
		
		if(r1.left<r2.left && r1.top<r2.top && r1.right>r2.right && r1.bottom>r2.bottom) return true;
		if(r1.left>r2.left && r1.top>r2.top && r1.right<r2.right && r1.bottom<r2.bottom) return true;
		
		return false;
	}
	
	/**
	 * True when the horizontal edge from x1 to x2 at height y1 meets the vertical edge from y2 to
	 * y3 at x, ends included.
	 */
	private boolean CrossLine(float x1,float x2,float y1,float y2,float y3,float x){
		if(y2<=y1 && y3>=y1){
			if(x1<=x && x2>=x) return true;
		}
		
		return false;
	}
	
	/**
	 * First rejects when the infinite line leaves both ends of each diagonal on one side, judged
	 * by the sign of a*x+b*y+c. It then rejects when both ends of the segment lie beyond the same
	 * side of the box; anything left counts as a hit.
	 */
	public static boolean isLineIntersectRectangle(float lineHeadX, float lineHeadY, float lineTailX, float lineTailY, float left, float top, float right, float bottom) {
	  float temp;
	  
	  // 直线方程 a*x + b*y + c = 0
	  float a = lineHeadY - lineTailY;
	  float b = lineTailX - lineHeadX;
	  float c = lineHeadX * lineTailY - lineTailX * lineHeadY;
	  
	  // 直线必须分开矩形的某一条对角线的两个顶点
	  float lefttop = a * left + b * top + c;
	  float rightbottom = a * right + b * bottom + c;
	  if (!((lefttop >= 0 && rightbottom <= 0) || (lefttop <= 0 && rightbottom >= 0))) {
	    float leftbottom = a * left + b * bottom + c;
	    float righttop = a * right + b * top + c;
	    if (!((leftbottom >= 0 && righttop <= 0) || (leftbottom <= 0 && righttop >= 0))) {
	      return false;
	    }
	  }
	  
	  if (left > right) {
	    temp = left; left = right; right = temp;
	  }
	  if (!(top < bottom)) {
	    temp = top; top = bottom; bottom = temp;
	  }
	  
	  // 线段两端都在矩形同一侧之外则不相交
	  if (lineHeadX < left && lineTailX < left) {
	    return false;
	  }
	  if (lineHeadX > right && lineTailX > right) {
	    return false;
	  }
	  if (lineHeadY > bottom && lineTailY > bottom) {
	    return false;
	  }
	  if (lineHeadY < top && lineTailY < top) {
	    return false;
	  }
	  
	  return true;
	}

	public void drawPath(Canvas canvas,Path path)
	{
		canvas.drawPath(path, getPaint());
	}
	
	/**
	 * Replays the steps up to time into a new path and draws it with the cached paint. Each point
	 * gets the stroke's transform first, then scalex/scaley and offx/offy. The loop also stops at
	 * any step that is neither 'M' nor 'L', so points after a 'T' or 'D' step are not drawn; it
	 * returns true only once an 'M' step was reached.
	 */
	public boolean show(Canvas canvas, int time, float scalex,float scaley,int offx,int offy) {
		drawpts.clear();
		if(isRemove)
			return false;

		int ptsize = data.pts.size();
		// maxpt starts at 0, so the bounds are stored in drawpts only when some drawn point has a
		// positive x or y.
		POINT minpt = new POINT(9000000, 9000000);
		POINT maxpt = new POINT(0, 0);
		boolean show = false;
		Path drawPath = new Path();
		float x,y;
		boolean istran = checkTransPara(time);
		for (int i = 0; i < ptsize; i++) {
			TimeObj obj = this.data.pts.get(i);
			
			if(istran){
				x = obj.x * this.scalex + this.dx;
				y = obj.y * this.scaley + this.dy;
			}else{
				x = obj.x;
				y = obj.y;
			}
			
			if (obj.time > time) {
				break;
			}
			else if (obj.type == 'L') {
				drawPath.lineTo(x * scalex + offx, y * scaley + offy);
				adjustDrawRect(minpt, maxpt, x, y, true);
			}
			else if (obj.type == 'M') {
				drawPath.moveTo(x * scalex + offx, y * scaley + offy);
				adjustDrawRect(minpt, maxpt, x, y, true);
				show = true;
			}
			else
				break;
		}

		if (show)
			drawPath(canvas, drawPath);
		if (maxpt.X > 0 || maxpt.Y > 0) {
			// Inserting max and then min at 0 leaves min at entry 0 and max at entry 1, the layout
			// isTouched reads.
			insertDrawPoint(0, maxpt);
			insertDrawPoint(0, minpt);
		}
		return show;
	}

}
