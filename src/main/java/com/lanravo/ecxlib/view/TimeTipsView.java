/*
 * TextView showing MainFun.curAudio's position as minutes and seconds; the value is computed on
 * the calling thread and only setText is posted to the main looper.
 */
package com.lanravo.ecxlib.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanravo.ecxlib.core.MainFun;

import java.util.Locale;

/**
 * 显示当前录制或播放的时间（分:秒）；doUpdate由MainView的绘图线程每秒调用
 */
public class TimeTipsView extends TextView {
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public TimeTipsView(Context context) {
        super(context);
    }

    public TimeTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void doUpdate() {
        //一帧1024个采样，44100Hz
        final long sec = MainFun.curAudio.getpos() * 1024L / 44100;
        // Example: pos 431 gives 431*1024/44100 = 10 s, shown as 00:10; the 1024L keeps the
        // product in long.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                setText(String.format(Locale.US, "%02d:%02d", sec / 60, sec % 60));
            }
        });
    }
}
