/*
 * Holds one video bitmap and its PCM bytes in public, mutable fields for the encoders.
 */
package com.lanravo.ecxlib.Mp4Utils;

import android.graphics.Bitmap;

/**
 * 一帧要编码的数据：画面和对应的一包PCM声音（EcxToMP4每帧重用同一个对象）
 */
public class DataFrame
{
    public Bitmap bitmap;
    public byte[] data;

    public DataFrame(Bitmap bitmap, byte[] data)
    {
        this.bitmap = bitmap;
        this.data = data;
    }
}
