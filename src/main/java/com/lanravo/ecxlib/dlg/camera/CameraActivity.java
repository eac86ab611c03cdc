/*
 * Shows the camera screen: after the layout is inflated and the views are looked up, a background
 * thread waits 100 ms and asks the shared CameraInterface to open the camera. If the open
 * succeeds, CameraInterface calls back cameraHasOpened on that same thread, which starts the
 * preview on the surface view's holder; if it fails, the screen finishes. The three buttons take a
 * picture, toggle the torch or close the screen. Delivering the picture, setting the result and
 * finishing after a capture are all done by CameraInterface, which keeps a reference to this
 * activity.
 */
package com.lanravo.ecxlib.dlg.camera;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.lanravo.ecxlib.R;

// 预览
public class CameraActivity extends Activity implements CameraInterface.CamOpenOverCallback {
    private static final String TAG = "camTest";
    /**
     * Assigned in initUI; shutterBtn is also read by CameraInterface to show the shutter again
     * after a failed capture.
     */
    CameraSurfaceView surfaceView = null;
    ImageButton shutterBtn;
    ImageButton lightBtn;
    ImageButton closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        setContentView(R.layout.lib_cam_layout);
        initUI();
        surfaceView.init(this);

        // Opening runs off the main thread after a 100 ms pause; an interrupted sleep is only
        // printed and the open still goes ahead.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // False means Camera.open or the callback threw; on success cameraHasOpened has
                // already run on this thread.
                if (!CameraInterface.getInstance().doOpenCamera(CameraActivity.this)) {
                    CameraActivity.this.finish();
                }
            }
        }.start();

        BtnListeners btnListeners = new BtnListeners();
        shutterBtn.setOnClickListener(btnListeners);
        lightBtn.setOnClickListener(btnListeners);
        closeBtn.setOnClickListener(btnListeners);

    }

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated
     * lib_cam_layout.
     */
    private void initUI() {
        surfaceView = (CameraSurfaceView) findViewById(R.id.mysurface);
        shutterBtn = (ImageButton) findViewById(R.id.comfirm);
        lightBtn = (ImageButton) findViewById(R.id.shanguang);
        closeBtn = (ImageButton) findViewById(R.id.cancel);
    }

    /**
     * 事件监听器、按钮监听器
     */
    private class BtnListeners implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.comfirm) {
                CameraInterface.getInstance().doTakePicture();
                // The shutter is hidden while a picture is being taken. doTakePicture also ignores
                // repeat calls while isPlayPhoto is set.
                if (CameraInterface.isPlayPhoto) v.setVisibility(View.INVISIBLE);
            } else if (id == R.id.cancel) {
                CameraActivity.this.finish();
            } else if (id == R.id.shanguang) {
                // Flips the stored torch state; the flash itself changes only when a camera is
                // open.
                CameraInterface.getInstance().light();
            }
        }

    }

    /**
     * Invoked from doOpenCamera; doStartPreview also records this activity as the one that
     * receives the picture result.
     */
    @Override
    public void cameraHasOpened() {
        SurfaceHolder holder = surfaceView.getSurfaceHolder();
        CameraInterface.getInstance().doStartPreview(CameraActivity.this, holder);
    }


}
