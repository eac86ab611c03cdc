/*
 * Encodes a stream of bitmaps and PCM blocks into one MP4 file with a video track and an audio
 * track. startConver feeds the provider's frames to both encoders on the calling thread, while two
 * drain threads move the encoded output into the MediaMuxer. The muxer can start only after both
 * tracks are added, so the drain threads meet on sigal: whichever reports its output format second
 * starts the muxer and wakes the other. Null input ends each encoder's stream, and startConver
 * joins both threads before stopping and releasing everything.
 */
package com.lanravo.ecxlib.Mp4Utils;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Mp4Muxer
{

    private VideoEncoder videoEncoder;
    private AudioEncoder audioEncoder;
    private MediaMuxer mediaMuxer;
    private static final String TAG = "MixThread";

    /**
     * Set once both tracks are added and the muxer is started; checkAndStartMuxer writes it, and
     * the drain threads and startConver read it.
     */
    private boolean mMuxerStarted;
    boolean videoLoaded;
    boolean audioLoaded;
    /**
     * Set by trackEnded when a drain thread exits, so a thread waiting for its partner's format
     * stops waiting.
     */
    boolean videoEnded;
    boolean audioEnded;
    /**
     * Blocks until the provider returns null and both drain threads finish; an output path the
     * muxer cannot open, or a track that never reported its format, surfaces as a
     * RuntimeException.
     */
    public void startConver(FrameDataProvider provider, String outPath,int width,int height, int frate, int bitRate)
    {
        try {
            mediaMuxer = new MediaMuxer(outPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        mMuxerStarted=false;
        videoLoaded=false;
        audioLoaded=false;
        videoEncoder = new VideoEncoder(width,height,frate,bitRate);
        audioEncoder = new AudioEncoder(frate);
        videoEncoder.init();
        audioEncoder.init();
        Thread videothread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    processVideo();
                } finally {
                    // Inside finally, so the end mark is set even when draining throws, and the
                    // audio thread is not left waiting.
                    trackEnded(0);
                }
            }
        });
        Thread audiothread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    processAudio();
                } finally {
                    trackEnded(1);
                }
            }
        });
        videothread.start();
        audiothread.start();
        // Frames are pushed in order, one image and one PCM block per pull, until the provider
        // returns null.
        while (true)
        {
            DataFrame nextDataFrame = provider.getNextDataFrame();
            if(nextDataFrame==null)break;
            videoEncoder.putImageData(nextDataFrame.bitmap);
            audioEncoder.putPCMData(nextDataFrame.data);
        }
        // Null is each encoder's end-of-input marker.
        videoEncoder.putImageData(null);
        audioEncoder.putPCMData(null);
        try {
            videothread.join();
            audiothread.join();
            // Encoders are released only after both drain threads have stopped reading from them.
            videoEncoder.release();
            audioEncoder.release();
            videoLoaded=false;
            audioLoaded=false;
            // If a track never reported its format, the muxer was never started: it is released
            // and the conversion fails.
            if (mMuxerStarted) {
                mediaMuxer.stop();
                mediaMuxer.release();
                mMuxerStarted = false;
            } else {
                mediaMuxer.release();
                throw new RuntimeException("a track never reported its format");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }


    }
    /**
     * Drains the video encoder until it gets an end-of-stream buffer, or until no output is ready
     * and the encoder no longer reports running. Output is polled with a 1000 µs timeout, with a
     * 10 ms sleep after each empty poll.
     */
    private void processVideo()
    {
        MediaCodec videoCodec = videoEncoder.getVideoCodec();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Holds 0 until the format is reported; encoded samples arrive only after that, so writes
        // use the index returned by addTrack.
        int videoTrackIndex=0;
        while (true)
        {
            int index = videoCodec.dequeueOutputBuffer(info, 1000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!videoEncoder.isRunning) {
                    break;
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A format change after the muxer has started cannot be applied, because tracks
                // cannot be added to a started muxer.
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat videoFormat = videoCodec.getOutputFormat();
                // MediaMuxer must have every track added before start; the first thread to report
                // its format waits here until the other adds its track and starts the muxer, or
                // ends without one.
                synchronized (sigal)
                {
                    videoTrackIndex = mediaMuxer.addTrack(videoFormat);
                    // True only for the thread whose track completes the pair.
                    if (checkAndStartMuxer(0))
                    {
                        sigal.notifyAll();
                    } else
                    {
                        try
                        {
                            while (!mMuxerStarted && !audioEnded) sigal.wait();
                        } catch (InterruptedException e)
                        {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
            else if (index < 0) {
                Log.i(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + index);
            } else {
                ByteBuffer buffer = videoCodec.getOutputBuffer(index);
                if (buffer == null)
                {
                    throw new RuntimeException("encoderOutputBuffer " + index + " was null");
                }
                // Codec config data is not written as a sample; the muxer takes it from the format
                // added with the track.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    info.size = 0;
                }
                // Position and limit narrow the buffer to the encoded bytes the codec reported.
                if (info.size != 0) {
                    ((Buffer) buffer).position(info.offset);
                    ((Buffer) buffer).limit(info.offset + info.size);
                    Log.d(TAG, "BufferInfo: " + info.offset + "," + info.size + "," + info.presentationTimeUs);
                    try
                    {
                        // A failed write is logged and that sample is dropped; draining goes on.
                        mediaMuxer.writeSampleData(videoTrackIndex, buffer, info);
                    } catch (Exception e) {
                        Log.i(TAG, "Too many frames");
                    }
                }
               // The buffer goes back to the codec in every data case, including empty and dropped
               // samples, so the codec can reuse it.
               videoCodec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    break;
                }
            }
        }
    }
    /**
     * Mirrors processVideo for the audio encoder, but while waiting for the muxer to start it
     * watches videoEnded.
     */
    private void processAudio()
    {
        MediaCodec audioCodec = audioEncoder.getAudioCodec();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int audioTrackIndex=0;
        while (true)
        {
            int index = audioCodec.dequeueOutputBuffer(info,1000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!audioEncoder.isRunning) {
                    break;
                } else {
                    try
                    {
                        Thread.sleep(10);
                    } catch (InterruptedException e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            }
            else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat audioFormat = audioCodec.getOutputFormat();
                synchronized (sigal)
                {
                    audioTrackIndex = mediaMuxer.addTrack(audioFormat);
                    if (checkAndStartMuxer(1))
                    {
                        sigal.notifyAll();
                    } else {
                        try
                        {
                            while (!mMuxerStarted && !videoEnded) sigal.wait();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            }
            else if (index < 0) {
                Log.i(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + index);
            } else {
                ByteBuffer buffer = audioCodec.getOutputBuffer(index);
                if (buffer == null)
                {
                    throw new RuntimeException("encoderOutputBuffer " + index + " was null");
                }
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    info.size = 0;
                }
                if (info.size != 0) {
                    ((Buffer) buffer).position(info.offset);
                    ((Buffer) buffer).limit(info.offset + info.size);
                    Log.d(TAG, "AudioBufferInfo: " + info.offset + "," + info.size + "," + info.presentationTimeUs);
                    try
                    {
                        mediaMuxer.writeSampleData(audioTrackIndex, buffer, info);
                    } catch (Exception e) {
                        Log.i(TAG, "Too many frames");
                    }
                }
                audioCodec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }
    /**
     * Lock and condition shared by both drain threads for track registration and end marks.
     */
    Object sigal = new Object();
    /**
     * Also locks this, so the flag update and the start happen together; e.g. if video comes first
     * it returns false and waits, then audio sets audioLoaded, starts the muxer and returns true.
     */
    private synchronized boolean checkAndStartMuxer(int createtype)
    {
        if(createtype==0) videoLoaded=true;
        else audioLoaded=true;
        if(videoLoaded&&audioLoaded)
        {
            mediaMuxer.start();
            mMuxerStarted = true;
        }
        return mMuxerStarted;
    }
    /** Marks a drain thread ended, so the other stops waiting for a format it will never add. */
    private void trackEnded(int createtype)
    {
        synchronized (sigal)
        {
            if(createtype==0) videoEnded=true;
            else audioEnded=true;
            sigal.notifyAll();
        }
    }
}
