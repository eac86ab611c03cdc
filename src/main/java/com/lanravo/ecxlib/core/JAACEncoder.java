/*
 * Binds init, encode and release to native code in the MyLibFaac library, which is loaded once
 * when the class is initialized.
 */
package com.lanravo.ecxlib.core;

public class JAACEncoder {
	   static {
	         System.loadLibrary("MyLibFaac");
	    }
	   
	    public native int init(int sampleRate,int channelNum,int bitRate,int pcmRate);
	    public native byte[] encode(byte[] data, int length);
	    public native int release();
	    
}
