/*
 * Encoder timing in microseconds, offset by 132; e.g. video frame 50 at 25 fps gives 2000132,
 * audio sample 882 gives 10132.
 */
package com.lanravo.ecxlib.Mp4Utils;

public abstract  class Mp4Base
{
    public final int TIMEOUT_USEC=10000;
    public long generateIndex=0;
    public int mFrameRate;
    public  long computeVideoPresentationTime(long frameIndex) {
        return  132 + frameIndex * 1000000 / mFrameRate;
    }
    public  long computeAudioPresentationTime(long sampleIndex) {
        return  132+ sampleIndex * 10000/882;
    }
}
