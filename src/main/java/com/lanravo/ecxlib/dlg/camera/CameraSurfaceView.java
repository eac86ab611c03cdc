/*
 * SurfaceView that registers itself as its own holder's callback and, when the surface is
 * destroyed, stops the camera through the CameraInterface singleton. Surface creation and size
 * changes do nothing here.
 */
package com.lanravo.ecxlib.dlg.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The camera preview surface. The camera is released when the surface goes away.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	Context mContext;
	SurfaceHolder mSurfaceHolder;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The holder is captured once, so getSurfaceHolder returns this same instance on every
		// call.
		mSurfaceHolder = getHolder();
		mSurfaceHolder.addCallback(this);
	}

	public void init(Context context) {
		mContext = context;
	}

	public SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		CameraInterface.getInstance().doStopCamera();
	}
}
