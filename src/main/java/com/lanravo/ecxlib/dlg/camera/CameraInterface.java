/*
 * Wraps the legacy android.hardware.Camera in one process-wide instance that opens the back
 * camera, sets picture, preview, focus and flash parameters, starts the preview, toggles the torch
 * and captures a JPEG. The calls must come in order: doOpenCamera, which calls back so the caller
 * can run doStartPreview (this stores the activity), then doTakePicture, whose
 * mJpegPictureCallback decodes the bytes into MyImageView.img, sets the activity's result and
 * finishes it; doStopCamera releases the device. The static flags isLightON and isPlayPhoto are
 * shared with CameraActivity and outlive any one activity.
 */
package com.lanravo.ecxlib.dlg.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;

import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.view.MyImageView;

import java.io.IOException;
import java.util.List;

public class CameraInterface {

    private final static String TAG = "yanzi";

    private Camera mCamera;
    private Camera.Parameters mParams;
    /**
     * Set once startPreview has been attempted; only doStopCamera clears it.
     */
    private boolean isPreviewing = false;
    /**
     * Set by doStartPreview and cleared after a picture has been delivered to it.
     */
    private CameraActivity activity = null;
    private static CameraInterface mCameraInterface;
    /**
     * Record the focus mode that was chosen; either one makes doTakePicture autofocus before
     * capturing.
     */
    private boolean isSupportContinousPicture = false;
    private boolean isSupportAuto = false;

    /**
     * 闪光灯是否开启
     */
    public static boolean isLightON = false;

    /**
     * 是否正在拍照
     */
    public static boolean isPlayPhoto = false;

    public interface CamOpenOverCallback {
        public void cameraHasOpened();
    }

    private CameraInterface() {

    }

    /**
     * Synchronized because the activity's opener thread and the main thread both fetch the
     * instance.
     */
    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /**
     * 打开Camera
     *
     * @param callback 打开成功后被通知
     * @return 是否打开成功
     */
    public boolean doOpenCamera(CamOpenOverCallback callback) {
        // An exception from Camera.open (e.g. the camera is busy) or from the callback is printed,
        // and false is returned.
        boolean result = false;
        try {
            // 打开后置摄像头
            mCamera = Camera.open(0);
            callback.cameraHasOpened();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 预览相机
     */
    public void doStartPreview(CameraActivity activityActivity,
                               SurfaceHolder holder) {
        this.activity = activityActivity;
        if (isPreviewing) {
            mCamera.stopPreview();
            return;
        }
        // With no open camera nothing is configured, but the activity has already been recorded.
        if (mCamera != null) {
            mParams = mCamera.getParameters();
            mParams.setPictureFormat(ImageFormat.JPEG); //设置图片格式
            CamParaUtil.getInstance().printSupportPictureSize(mParams);
            CamParaUtil.getInstance().printSupportPreviewSize(mParams);


            // The target passed is 1.2 times MainFun.g_doc_width, truncated; a value of 1000
            // passes 1200.
            Camera.Size pictureSize = CamParaUtil.getInstance().getPropPictureSize(
                    mParams.getSupportedPictureSizes(), (int) (MainFun.g_doc_width * 1.2));
            mParams.setPictureSize(pictureSize.width, pictureSize.height);

            // Uses the chosen picture's aspect ratio and 600; a 4000x3000 picture passes
            // 4000f/3000 = 1.333.
            Camera.Size previewSize = CamParaUtil.getInstance().getPropPictureSize(
                    mParams.getSupportedPreviewSizes(), (((float) pictureSize.width) / pictureSize.height), 600);
            mParams.setPreviewSize(previewSize.width, previewSize.height);
            CamParaUtil.getInstance().printSupportFocusMode(mParams);
            List<String> focusModes = mParams.getSupportedFocusModes();
            for (String str : focusModes) {
                System.out.println("--->focusModes = " + str);
            }
            // Continuous-picture focus is preferred and auto focus is the fallback; if neither is
            // supported, no focus mode is set and both flags keep their values.
            if (focusModes.contains("continuous-picture")) {
                mParams
                        .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                isSupportContinousPicture = true;
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                isSupportAuto = true;
            }
            mCamera.setParameters(mParams);
            // Applied after setParameters(mParams), because that snapshot was taken before any
            // flash change and would otherwise put back the old flash mode.
            if (isLightON) {
                lightOn();
            } else {
                lightOff();
            }
            try {
                // An IOException here is only printed, and isPreviewing is still set to true.
                mCamera.setPreviewDisplay(holder);  //SurfaceView
                mCamera.startPreview();//开启预览
            } catch (IOException e) {
                e.printStackTrace();
            }
            isPreviewing = true;
            // Read again so the log shows the sizes the driver actually accepted.
            mParams = mCamera.getParameters(); //重新get一次
            Log.i(TAG, "最终设置:PreviewSize--With = " + mParams.getPreviewSize().width
                    + "Height = " + mParams.getPreviewSize().height);
            Log.i(TAG, "最终设置:PictureSize--With = " + mParams.getPictureSize().width
                    + "Height = " + mParams.getPictureSize().height);
        }
    }

    /**
     * 停止预览，释放Camera
     */
    public void doStopCamera() {
        // Does nothing when no camera is open; nulling mCamera afterwards lets the other methods
        // see that state.
        if (null != mCamera) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            isPreviewing = false;
            mCamera.release();
            mCamera = null;

        }
    }


    /**
     * Requires an open mCamera; light() leaves the torch to doStartPreview until one is open.
     */
    public void lightOn() { //开启闪光灯
        // Reads fresh parameters so that only the flash mode changes and the rest stay as the
        // driver holds them.
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(parameters);
    }

    public void lightOff() { //关闭闪光灯
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
    }

    /**
     * 单击闪关灯按钮时则执行此函数
     */
    public void light() {
        // The flag flips even without a camera, so doStartPreview can apply it later.
        if (isLightON) {
            isLightON = false;
            if (mCamera != null) lightOff();
        } else {
            isLightON = true;
            if (mCamera != null) lightOn();
        }

    }

    /**
     * 对jpeg图像数据的回调,最重要的一个回调
     */
    Camera.PictureCallback mJpegPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            Log.i(TAG, "myJpegCallback:onPictureTaken...");
            // Cleared first, so null data leaves no earlier image behind.
            MyImageView.img = null;

            if (data != null) {
                MyImageView.img = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (CameraInterface.this.activity != null) {

                    Intent intentcur = CameraInterface.this.activity.getIntent();
                    Intent intent = null;
                    if (intentcur != null) {
                        String ss = intentcur.getStringExtra("operation");
                        // Only the "listview" operation returns the caller's position (default 0);
                        // in every other case RESULT_OK is sent with a null intent.
                        if ("listview".equals(ss)) {
                            int position = intentcur.getIntExtra("position", 0);
                            intent = new Intent();
                            intent.putExtra("position", position);
                        }
                    }

                    CameraInterface.this.activity.setResult(Activity.RESULT_OK, intent);
                    CameraInterface.this.activity.finish();
                    // Dropped so a later picture cannot finish the same activity again.
                    CameraInterface.this.activity = null;
                }
            }
            // Cleared whether or not data arrived, so the next tap is accepted.
            isPlayPhoto = false;
        }
    };

    /**
     * 拍照
     */
    public void doTakePicture() {
        if (isPlayPhoto) {
            return;
        } else {
            isPlayPhoto = true;
        }
        if (isPreviewing && (mCamera != null)) {
            if (isSupportContinousPicture || isSupportAuto) {
                // The success flag is ignored: the picture is taken after the focus attempt
                // whatever its outcome.
                mCamera.autoFocus(new Camera.AutoFocusCallback() {

                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        try {
                            // Preview is restarted just before the capture request.
                            mCamera.startPreview();
                            mCamera.takePicture(null, null, mJpegPictureCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // No picture comes, so the shutter is offered again.
                            isPlayPhoto = false;
                            if (activity != null) activity.shutterBtn.setVisibility(View.VISIBLE);
                        }
                    }

                });
            } else {
                // Without a usable focus mode the capture starts at once.
                mCamera.takePicture(null, null, mJpegPictureCallback);
            }
        } else {
            // No preview yet: nothing is taken, so the next tap is accepted.
            isPlayPhoto = false;
        }
    }
}
