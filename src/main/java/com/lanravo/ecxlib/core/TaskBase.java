/*
 * Keeps the run and pause state and the frame position for the audio tasks. The absolute position
 * is prepos+pos, and getLen returns only pos. Subclasses change the flags through the setters and
 * then call the base start, pause, resume or stop. Those calls post a CommonMsg on EventBus when a
 * flag differs from its recorded previous value. skiptopos carries a seek request from moveTo to
 * the worker thread, with -1 meaning no request.
 */
package com.lanravo.ecxlib.core;

import com.lanravo.ecxlib.data.EcwSwt;
import com.lanravo.ecxlib.eventbus.CommonMsg;

import de.greenrobot.event.EventBus;

public class TaskBase {
	public EcwSwt swt=null;
	public int prepos=0;
	public int pos=0;
	public volatile int skiptopos=-1;
	
	private volatile boolean mIsRunning;
	private volatile boolean mIsPause;

	private boolean preIsRunning;
	private boolean preIsPause;
	
	public TaskBase(){
		super();
		init();
	}
	
	public void addpos(){
		this.pos++;
	}
	
	public synchronized void moveTo(int ap){
		this.skiptopos=ap;
	}
	
	/**
	 * The setters store the old flag in the pre fields, so the next check posts once after a real
	 * change; copying the current flags back keeps repeated calls from posting again.
	 */
	private void checkStatusChanged(){
		if(preIsRunning!=mIsRunning||
				preIsPause!=mIsPause){
			preIsRunning=mIsRunning;
			preIsPause=mIsPause;
			EventBus.getDefault().post(new CommonMsg(CommonMsg.TYPE_SOUND,CommonMsg.TYPE_SOUND_STATUS_CHANGED,"音频状态发生变化",this,null));
		}
	}
	
	private void init() {
		prepos = 0;
		pos = 0;
	}
	
	public boolean IsRunning() {
		return mIsRunning;
	}
	
	public boolean IsPause() {
		return mIsPause;
	}
	
	public void setRuningStatus(boolean rs) {
		this.preIsRunning = this.mIsRunning;
		this.mIsRunning = rs;
	}
	
	public void setPauseStatus(boolean rs) {
		this.preIsPause = this.mIsPause;
		this.mIsPause = rs;
	}
	
	public void setpos(int ap) {
		this.pos = ap;
	}
	
	public void setprepos(int ap) {
		this.prepos = ap;
	}
	
	public int getpos() {
		return this.prepos + this.pos;
	}
	
	public int getLen() {
		return this.pos;
	}
	
	void start() {
		this.checkStatusChanged();
	}
	
	void pause() {
		this.checkStatusChanged();
	}
	
	void resume() {
		this.checkStatusChanged();
	}
	
	void stop() {
		this.checkStatusChanged();
	}

	/**
	 * Clears both positions but leaves the running and pause flags as they are.
	 */
	void reset() {
		this.init();
		this.checkStatusChanged();
	}
	
}
