/*
 * Records 16-bit microphone audio at 44100 Hz on a background thread and cuts it into 2048-byte
 * frames. Each frame is put on MainFun.rawDataQueue together with the current segment, and both
 * pos and that segment's frame count are advanced. Once the running flag is cleared, the loop
 * exits and queues a final item holding the leftover bytes and a null segment. The thread then
 * releases the recorder and calls MainFun.doUpdateAllSwtData.
 */
package com.lanravo.ecxlib.core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.lanravo.ecxlib.data.EcwSwt;
import com.lanravo.ecxlib.data.base.Constants;
import com.lanravo.ecxlib.data.base.RawSoundDataItem;
import com.lanravo.ecxlib.eventbus.StopEvent;

import de.greenrobot.event.EventBus;

public class RecorderTask extends TaskBase implements Runnable {

	@Override
	public void stop() {
		if (IsRunning()) {
			setPauseStatus(false);
			setRuningStatus(false);
		}
		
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
		if (IsRunning())
			return;
		setPauseStatus(false);
		setRuningStatus(true);
		super.start();
		new Thread(this).start();
	}

	@Override
	public void run() {
		int bufferRead = 0;
		int bufferSize = AudioRecord.getMinBufferSize(44100,
				Constants.CHANNEL_IN_CONFIG, AudioFormat.ENCODING_PCM_16BIT); 
		 
		AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC, 
				44100,
				Constants.CHANNEL_IN_CONFIG,
				AudioFormat.ENCODING_PCM_16BIT,bufferSize);
		ar.startRecording();  
		int bufsize=2048;
		int num=0;
		// num stays below bufsize before each read, and the extra 2048 bytes let a read of up to
		// bufsize bytes at offset num stay in bounds.
		byte[] buffer = new byte[bufsize+2048]; 
		RawSoundDataItem item;
		
		while (IsRunning()) {
			if(!IsPause()){
				bufferRead = ar.read(buffer,num,bufsize);
				if (bufferRead == AudioRecord.ERROR_BAD_VALUE || bufferRead == AudioRecord.ERROR_INVALID_OPERATION) {
					Log.e("CosDraw", "Read error");
				}else{
					num+=bufferRead;
					if(num>=bufsize){
						try {
							// When 24 or more items are waiting, the frame is dropped without
							// advancing the position, but its bytes are still consumed below.
							if(MainFun.rawDataQueue.size()<24){
								this.addpos();
								EcwSwt swt = MainFun.JKBGetCurSwt();
								item=new RawSoundDataItem(swt,buffer,bufsize);
								MainFun.rawDataQueue.put(item);
								swt.data.frames++;
								// st版本：录制总时长到达限制（秒）时停止录制并提示
								if(MainData.needtimecheck&&MainFun.ecwbean.getTime()*1024L>=MainData.timelimite*44100L){
									MainFun.stop();
									EventBus.getDefault().post(new StopEvent(1));
								}
							}							
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Leftover bytes move to the front; e.g. a fill of 3000 bytes queues one
						// 2048-byte frame and keeps 952 bytes.
						num-=bufsize;
						System.arraycopy(buffer, bufsize, buffer, 0, num);
					}
				}
			}else{
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		try {
			// Queued even when num is 0, carrying a null segment and whatever bytes were left
			// over.
			item=new RawSoundDataItem(null,buffer,num);
			MainFun.rawDataQueue.put(item);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if (IsRunning()) {
			this.stop();
		}
		
		ar.setRecordPositionUpdateListener(null);
		ar.stop();
		ar.release();
		
		// Runs only after the recorder has been released.
		MainFun.doUpdateAllSwtData();
	}
	
}
