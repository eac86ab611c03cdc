/*
 * Holds the file header signatures, a recording time offset and the audio channel settings;
 * getFiveType maps a header to its version number.
 */
package com.lanravo.ecxlib.data.base;

import android.media.AudioFormat;

import java.util.Arrays;

public class Constants {
    //文件头，三个版本长度相同
    public static final byte[] FILE_VERSION_V0 = {'E', 'C', 'W', '0', '0'};
    public static final byte[] FILE_VERSION_V1 = {'E', 'C', 'W', '0', '1'};
    public static final byte[] FILE_VERSION_V2 = {'E', 'C', 'W', '0', '2'};
    //重录时暂存后面数据的时间偏移（帧），大于任何实际时长，且加上时间后仍小于50000000
    public static int MAX_TAG_TIME = 20000000;
    //单声道：2048字节为1024个采样，正好一个AAC帧
    public static int CHANNEL_IN_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    public static int CHANNEL_OUT_CONFIG = AudioFormat.CHANNEL_OUT_MONO;

    public static boolean isEcwfile(byte[] head) {
        return getFiveType(head) >= 0;
    }

    public static int getFiveType(byte[] head) {
        // Arrays.equals compares whole arrays, so head must be exactly the five header bytes; a
        // longer or shorter array returns -1.
        if (Arrays.equals(head, FILE_VERSION_V0)) return 0;
        if (Arrays.equals(head, FILE_VERSION_V1)) return 1;
        if (Arrays.equals(head, FILE_VERSION_V2)) return 2;
        return -1;
    }
}
