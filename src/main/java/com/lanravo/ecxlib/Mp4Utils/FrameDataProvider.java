/*
 * Frame source for Mp4Muxer: init once, then pull frames until null.
 */
package com.lanravo.ecxlib.Mp4Utils;

public interface FrameDataProvider
{
    DataFrame getNextDataFrame();
    void init();
}
