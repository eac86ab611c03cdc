/*
 * Hosts a MyImageView for adjusting an image, with buttons to rotate, maximise, confirm or cancel.
 * Both the layout and the screen orientation come from the width and height in
 * MainFun.ecwbean.data. If the image is wider than tall, it gets the first layout and landscape;
 * otherwise it gets the second layout and portrait. Confirm stores the clipped image in the static
 * MyImageView.img and returns RESULT_OK with no data, so the caller reads the image from that
 * field.
 */
package com.lanravo.ecxlib;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.view.MyImageView;

public class ImageProccessActivity extends Activity {
    ImageButton comfirm,cancel,rotation,maxsize;
    MyImageView myImageView=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // MainFun.ecwbean.data must be populated before this activity starts; equal width and
        // height count as portrait.
        if(MainFun.ecwbean.data.width>MainFun.ecwbean.data.height) {
            setContentView(R.layout.lib_image_layout);
        }else{
            setContentView(R.layout.lib_image_layout_2);
        }
        comfirm=findViewById(R.id.comfirm);
        cancel=findViewById(R.id.cancel);
        rotation=findViewById(R.id.rotation);
        maxsize=findViewById(R.id.maxsize);
        myImageView=findViewById(R.id.myimageview);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult yields RESULT_CANCELED and leaves MyImageView.img
                // unchanged.
                finish();
            }
        });
        comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyImageView.img=MyImageView.createClipImage();
                // The data intent is null; the result travels through the static MyImageView.img
                // set just above.
                setResult(RESULT_OK,null);
                finish();
            }
        });
        rotation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myImageView.doRatotion();
            }
        });
        maxsize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myImageView.doMaxsize();
            }
        });
        if(MainFun.ecwbean.data.width>MainFun.ecwbean.data.height){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
