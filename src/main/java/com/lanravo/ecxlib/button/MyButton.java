package com.lanravo.ecxlib.button;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Tool button with a selected state. updateToolsStatus sets the next status of the active tool
 * only, then commits every tool, so committing resets the pending status to 0.
 */
@SuppressLint("AppCompatCustomView")
public class MyButton extends Button {
	private int status = 0;
	private int nextStatus = 0;

	public MyButton(Context context) {
		super(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setNextStatus(int status) {
		// The value is only stored, and nothing changes on screen until updateStatus().
		nextStatus = status;
	}

	public void updateStatus() {
		status = nextStatus;
		// The pending value is consumed, so a second call without setNextStatus resets status to
		// 0. Only status 1 shows as selected.
		nextStatus = 0;
		setSelected(status == 1);
	}
}
