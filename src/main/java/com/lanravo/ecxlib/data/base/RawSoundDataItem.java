/*
 * Pairs a recorded PCM chunk with its EcwSwt, and len must not exceed the source buffer's length.
 */
package com.lanravo.ecxlib.data.base;

import com.lanravo.ecxlib.data.EcwSwt;

/**
 * 录音得到的一帧PCM数据，复制一份，因录音缓冲会被重用
 */
public class RawSoundDataItem {
    public EcwSwt swt;
    public byte[] data;

    public RawSoundDataItem(EcwSwt swt, byte[] buffer, int len) {
        this.swt = swt;
        this.data = new byte[len];
        System.arraycopy(buffer, 0, this.data, 0, len);
    }
}
