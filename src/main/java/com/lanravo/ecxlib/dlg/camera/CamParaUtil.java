package com.lanravo.ecxlib.dlg.camera;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks picture and preview sizes from what the camera supports and logs the supported values.
 */
public class CamParaUtil {
	private static final String TAG = "yanzi";
	private static CamParaUtil myCamPara = null;

	private CamParaUtil() {
	}

	/**
	 * Lazy singleton, synchronized so two threads can't each create an instance.
	 */
	public static synchronized CamParaUtil getInstance() {
		if (myCamPara == null) {
			myCamPara = new CamParaUtil();
		}
		return myCamPara;
	}

	/**
	 * The smallest size at least minWidth wide, else the widest one.
	 */
	public Camera.Size getPropPictureSize(List<Camera.Size> list, int minWidth) {
		List<Camera.Size> sorted = sortByWidth(list);
		for (Camera.Size s : sorted) {
			if (s.width >= minWidth) return s;
		}
		// If nothing is wide enough, the widest size is used; an empty list throws here.
		return sorted.get(sorted.size() - 1);
	}

	/**
	 * The smallest size at least minWidth wide whose width/height ratio is rate, else the widest one.
	 */
	public Camera.Size getPropPictureSize(List<Camera.Size> list, float rate, int minWidth) {
		List<Camera.Size> sorted = sortByWidth(list);
		for (Camera.Size s : sorted) {
			// A ratio within 0.03 counts as a match: 1920x1080 gives 1.778, which matches rate
			// 1.777, while 1280x960 gives 1.333 and does not.
			if (s.width >= minWidth && Math.abs(((float) s.width) / s.height - rate) <= 0.03f) return s;
		}
		// This fallback ignores rate.
		return sorted.get(sorted.size() - 1);
	}

	private List<Camera.Size> sortByWidth(List<Camera.Size> list) {
		// Sorts a copy by ascending width, so the caller's list keeps its order.
		List<Camera.Size> sorted = new ArrayList<Camera.Size>(list);
		Collections.sort(sorted, new Comparator<Camera.Size>() {
			@Override
			public int compare(Camera.Size a, Camera.Size b) {
				return a.width - b.width;
			}
		});
		return sorted;
	}

	public void printSupportPictureSize(Camera.Parameters params) {
		for (Camera.Size s : params.getSupportedPictureSizes()) {
			Log.i(TAG, "pictureSizes:width = " + s.width + " height = " + s.height);
		}
	}

	public void printSupportPreviewSize(Camera.Parameters params) {
		for (Camera.Size s : params.getSupportedPreviewSizes()) {
			Log.i(TAG, "previewSizes:width = " + s.width + " height = " + s.height);
		}
	}

	public void printSupportFocusMode(Camera.Parameters params) {
		for (String mode : params.getSupportedFocusModes()) {
			Log.i(TAG, "focusModes--" + mode);
		}
	}
}
