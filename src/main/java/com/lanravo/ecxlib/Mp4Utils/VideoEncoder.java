/*
 * Feeds an H.264 MediaCodec encoder one bitmap at a time. init configures it at the given size,
 * bit rate and frame rate and sizes two work buffers. putImageData copies the bitmap's pixels into
 * argb, toNV12 converts them into yuv, and the frame is queued with a timestamp from the frame
 * counter generateIndex.
 */
package com.lanravo.ecxlib.Mp4Utils;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264视频编码：把ARGB画面转成YUV420SP(NV12)送入编码器，null表示结束；
 * 输出由Mp4Muxer的线程取走，isRunning在release之前一直为真
 */
public class VideoEncoder extends Mp4Base
{
    private MediaCodec videoCodec;
    private int width, height, bitRate;
    private int[] argb;
    private byte[] yuv;
    public volatile boolean isRunning = false;

    public VideoEncoder(int width, int height, int frameRate, int bitRate)
    {
        this.width = width;
        this.height = height;
        this.mFrameRate = frameRate;
        this.bitRate = bitRate;
    }

    public void init()
    {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        // Requests one key frame per second of video.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        videoCodec.start();
        // Both buffers are allocated once and reused for every frame. At 640x480, argb holds
        // 307200 pixels and yuv holds 460800 bytes: 307200 luma plus 153600 interleaved chroma.
        argb = new int[width * height];
        yuv = new byte[width * height * 3 / 2];
        generateIndex = 0;
        isRunning = true;
    }

    public MediaCodec getVideoCodec()
    {
        return videoCodec;
    }

    public void putImageData(Bitmap bitmap)
    {
        int index = -1;
        while (index < 0) {
            index = videoCodec.dequeueInputBuffer(TIMEOUT_USEC);
        }
        // The counter increments on every call, including the end-of-stream call, so frame n gets
        // the timestamp for index n.
        long pts = computeVideoPresentationTime(generateIndex++);
        if (bitmap == null) {
            videoCodec.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }
        // The bitmap must be at least width by height, and rows are read with stride width.
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        toNV12();
        ByteBuffer buffer = videoCodec.getInputBuffer(index);
        buffer.clear();
        buffer.put(yuv);
        videoCodec.queueInputBuffer(index, 0, yuv.length, pts, 0);
    }

    //BT.601：每个像素一个Y，每2x2一对UV
    private void toNV12()
    {
        // Chroma starts right after the full luma plane.
        int uv = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int c = argb[j * width + i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // For example, white (255, 255, 255) gives Y 235, U 128 and V 128, and black gives
                // Y 16 with the same chroma.
                yuv[j * width + i] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                // Chroma is sampled from the top-left pixel of each 2x2 block, not averaged. With
                // even width and height this writes exactly width*height/2 bytes, U before V.
                if ((j & 1) == 0 && (i & 1) == 0) {
                    yuv[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    yuv[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
    }

    public void release()
    {
        isRunning = false;
        videoCodec.stop();
        videoCodec.release();
    }
}
