/*
 * A seek bar that listens to its own changes: isPosDraging is true while the user holds the thumb,
 * and on release the thumb's progress is sent to curAudio through moveTo. Other code can read
 * isPosDraging to tell a user drag from other progress updates.
 */
package com.lanravo.ecxlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.lanravo.ecxlib.core.TaskBase;

public class MySeekBar extends SeekBar implements
		SeekBar.OnSeekBarChangeListener{
	
	public boolean isPosDraging=false;
	private TaskBase curAudio=null;
	
	public MySeekBar(Context context) {
		super(context);
		setOnSeekBarChangeListener(this);
	}
	
	public MySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnSeekBarChangeListener(this);
	}
	
	public MySeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnSeekBarChangeListener(this);
	}
	
	public MySeekBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setOnSeekBarChangeListener(this);
	}
	
	/**
	 * Until this is set, releasing the thumb moves nothing.
	 */
	public void setCurAudio(TaskBase tb){curAudio=tb;}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		isPosDraging=true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if(curAudio!=null)
			curAudio.moveTo(seekBar.getProgress());
		isPosDraging=false;
	}
}
