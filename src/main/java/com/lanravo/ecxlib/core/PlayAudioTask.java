/*
 * Plays recorded audio on a background thread as 16-bit PCM at 44100 Hz through a streaming
 * AudioTrack, one 2048-byte frame per position step. The absolute frame position is prepos+pos.
 * MainFun maps a frame position to the segment (EcwSwt) that holds it, and each segment's encoded
 * stream is a series of length-prefixed packets, decoded with MainFun.doDecoder. start sets the
 * flags and player mode and then launches run. run loops until the task is stopped, the last frame
 * is passed or playendpos is reached. Another thread can call moveTo, and the loop applies that
 * seek on its next pass. stop restores the recorder mode.
 */
package com.lanravo.ecxlib.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lanravo.ecxlib.data.EcwSwt;
import com.lanravo.ecxlib.data.base.BaseData;
import com.lanravo.ecxlib.data.base.Constants;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PlayAudioTask extends TaskBase implements Runnable {
	
	/**
	 * Absolute frame at which playback ends; zero or less means play to the last frame.
	 */
	public int playendpos=-1;
	
	@Override
	public void stop() {
		if (IsRunning()) {
			setPauseStatus(false);
			setRuningStatus(false);
		}
		// Recorder mode is restored on every call, even when the task was not running.
		MainFun.JKBSetRecodeMode();
		super.stop();
	}
	
	@Override
	public void pause() {
		if (IsRunning()) {
			if(!IsPause())
				setPauseStatus(true);
		}
		super.pause();
	}
	
	@Override
	public void resume() {
		if (IsRunning()) {
			if(IsPause())
				setPauseStatus(false);
		}
		super.resume();
	}
	
	@Override
	public void start() {
		// A second start while running is ignored, so only one playback thread exists per task.
		if (IsRunning())
			return;
		setPauseStatus(false);
		setRuningStatus(true);
		super.start();
		// The player mode is set before the thread starts, so a thread that ends at once restores
		// the recorder mode after it.
		MainFun.JKBSetPlayerMode();
		new Thread(this).start();
	}
	
	@Override
	public void run() {
		int bufsize=AudioTrack.getMinBufferSize(44100, Constants.CHANNEL_OUT_CONFIG, AudioFormat.ENCODING_PCM_16BIT);
		// The minimum buffer is enlarged: below 4000 bytes it is multiplied by 4, below 8000 by 2;
		// e.g. 3528 becomes 14112.
		if(bufsize<4000)bufsize*=4;
		else if(bufsize<8000)bufsize*=2;
		
		AudioTrack audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC,44100,Constants.CHANNEL_OUT_CONFIG,AudioFormat.ENCODING_PCM_16BIT,bufsize,AudioTrack.MODE_STREAM);
		audioTrack.play();
		
		byte[] byteout=null;
		int curpos=this.prepos+this.pos;
		
		int num=MainFun.getTotalFrames();
		EcwSwt cswt=MainFun.getEcwSwtFromPos(curpos);
		// With no segment at the start position nothing is played, and the thread goes straight to
		// cleanup.
		if(cswt!=null){
			int swtidx = MainFun.getEcwSwtIdxFromPos(curpos);
			// segment whose stream is loaded in arr; null forces a reload
			EcwSwt swt=null;
			MainFun.JKBSetCurSwtIdx(swtidx);
			int dismove=0,dstart=0;
			ByteArrayInputStream arr=null;
			// To start mid-segment, whole packets of 24 frames are skipped, then the packet
			// holding the target is decoded and dismove is set to the target's byte offset; e.g.
			// dstart=50 skips two packets (50 to 26 to 2), decodes the third and sets dismove to
			// 2*2048=4096.
			if(curpos>0){
				swt=MainFun.getEcwSwtFromPos(curpos);
				dstart = curpos-swt.data.start;
				arr=new ByteArrayInputStream(swt.enbyteout.toByteArray());
				dismove=0;
				byteout=null;
				// each encoded packet holds 24 frames of 2048 bytes
				while(dstart>0){
					try {
						int len=BaseData.readIntValue(arr);
						// A length outside 1..999999 is taken as the end of usable data; dropping
						// the stream leaves the later frames of this segment silent.
						if(len>0&&len<1000000){
							byte[] timebuf=new byte[len];
							arr.read(timebuf);  
							if(dstart>=24){
								dstart-=24;
							}else{
								byteout=MainFun.doDecoder(timebuf);
								dismove=dstart*2048;
								dstart=0;
							}							
						}else{
							arr=null;
							byteout=null;
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
						arr=null;
						byteout=null;
						break;
					}
				}
			}
			
			while (IsRunning()&&(curpos<num)) {
				// A seek is honored only if it is not before prepos and not at or past playendpos.
				// Otherwise the request is dropped. A seek to the end of all segments ends playback.
				int skip=this.skiptopos;
				if(skip>=prepos&&(this.playendpos<=0||(skip<this.playendpos))){
					curpos=skip;
					pos=skip-prepos;
					if(curpos<num){
						swt=MainFun.getEcwSwtFromPos(curpos);
						dstart = curpos-swt.data.start;
						arr=new ByteArrayInputStream(swt.enbyteout.toByteArray());
						dismove=0;
						byteout=null;
						while(dstart>0){
							try {
								int len=BaseData.readIntValue(arr);
								if(len>0&&len<1000000){
									byte[] timebuf=new byte[len];
									arr.read(timebuf);  
									if(dstart>=24){
										dstart-=24;
									}else{
										byteout=MainFun.doDecoder(timebuf);
										dismove=dstart*2048;
										dstart=0;
									}							
								}else{
									arr=null;
									byteout=null;
									break;
								}
							} catch (IOException e) {
								e.printStackTrace();
								arr=null;
								byteout=null;
								break;
							}
						}
					}
				}
				// The seek taken is cleared unless moveTo has set a newer one meanwhile.
				synchronized(this){
					if(skip!=-1&&this.skiptopos==skip)this.skiptopos=-1;
				}
				if(curpos>=num)break;
				
				if(!IsPause()){
					
					EcwSwt tswt = MainFun.getEcwSwtFromPos(curpos);
					// On entering another segment, reading restarts at the beginning of that
					// segment's stream.
					if(tswt!=swt){
						swt = tswt;
						arr=new ByteArrayInputStream(tswt.enbyteout.toByteArray());
						dismove=0;
						byteout=null;
					}else{
						swt = tswt;
					}
					
					// A new packet is decoded only when no decoded data is held or the current
					// decoded buffer is used up.
					if(arr!=null&&(byteout==null||(byteout!=null&&dismove>=byteout.length))){
						try {							
							int len=BaseData.readIntValue(arr);
							if(len>0&&len<1000000){
								byte[] tempbuf=new byte[len];
								
								arr.read(tempbuf);  
								byteout=MainFun.doDecoder(tempbuf);
								dismove=0;
							}else{
								arr=null;
								byteout=null;
							}
						} catch (IOException e) {
							e.printStackTrace();
							arr=null;
							byteout=null;
						}						
					}
					// A frame is written only when a full 2048 bytes remain; otherwise the
					// position still advances, so missing data skips frames instead of stalling.
					// The streaming write blocks, which keeps this loop in step with playback.
					if(byteout!=null&&dismove<=byteout.length-2048){
						audioTrack.write(byteout, dismove, 2048);
					}
					dismove+=2048;
					this.addpos();
					curpos++;
					// Playback ends once the absolute position reaches playendpos.
					if(this.playendpos>0&&this.getpos()>=this.playendpos)break;
				}else{
					try {
						// While paused the loop polls every 100 ms without moving the position.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if (IsRunning()) {
			// When the loop ends by itself, stop() clears the flags, restores recorder mode and
			// posts the status change.
			this.stop();
		}
		audioTrack.stop();
		audioTrack.release();
		System.gc();
	}
}
