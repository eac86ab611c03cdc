/*
 * Wraps the input side of a MediaCodec AAC encoder: init configures and starts it, putPCMData
 * feeds chunks, and release stops it. Output is read elsewhere through getAudioCodec.
 * generateIndex counts the PCM bytes queued so far and sets each chunk's timestamp.
 */
package com.lanravo.ecxlib.Mp4Utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC-LC音频编码：44100Hz单声道16位PCM，null表示结束；时间戳按已送入的字节数计算
 */
public class AudioEncoder extends Mp4Base
{
    private MediaCodec audioCodec;
    public volatile boolean isRunning = false;

    public AudioEncoder(int frameRate)
    {
        this.mFrameRate = frameRate;
    }

    public void init()
    {
        // The format is 44100 Hz with one channel, and each chunk must fit the 16384-byte input
        // limit requested below.
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
        try {
            audioCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        audioCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        audioCodec.start();
        generateIndex = 0;
        isRunning = true;
    }

    public MediaCodec getAudioCodec()
    {
        return audioCodec;
    }

    public void putPCMData(byte[] pcm)
    {
        int index = -1;
        // Spins until the codec frees an input buffer, blocking the calling thread as long as none
        // is free.
        while (index < 0) {
            index = audioCodec.dequeueInputBuffer(TIMEOUT_USEC);
        }
        long pts = computeAudioPresentationTime(generateIndex);
        if (pcm == null) {
            // End of stream is an empty buffer with the EOS flag, and generateIndex is not
            // advanced.
            audioCodec.queueInputBuffer(index, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return;
        }
        ByteBuffer buffer = audioCodec.getInputBuffer(index);
        buffer.clear();
        buffer.put(pcm);
        audioCodec.queueInputBuffer(index, 0, pcm.length, pts, 0);
        // The index advances after queueing, so a chunk's timestamp reflects only the bytes before
        // it; two 2048-byte chunks get indexes 0 and 2048.
        generateIndex += pcm.length;
    }

    public void release()
    {
        isRunning = false;
        // isRunning is already cleared here, so threads polling it see the end before the codec is
        // stopped and released.
        audioCodec.stop();
        audioCodec.release();
    }
}
