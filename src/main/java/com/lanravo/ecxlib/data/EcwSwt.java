/*
 * Buffers a sequence of length-prefixed byte chunks in memory, together with start, end and frame
 * count, tied to one document of a bean. writeAACcode appends a chunk as an int length followed by
 * its bytes. afterCommonWrite copies the whole buffer out and adds a zero length, which
 * afterCommonRead uses as its stop mark when it rebuilds the buffer chunk by chunk.
 */
package com.lanravo.ecxlib.data;

import com.lanravo.ecxlib.data.base.BaseData;
import com.lanravo.ecxlib.data.base.BaseWrite;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

public class EcwSwt extends BaseWrite{
	public static String saveids[] = new String[]{"start","end","frames"};
	
	public ByteArrayOutputStream enbyteout = null;
    public DataOutputStream dataout = null;
    
    /**
     * Finds doc by identity in the bean's document list; returns -1 when it is not found or when
     * there is no bean.
     */
    public int getDocIdx(){
    	if(ecw != null){
    		for(int i=0;i<ecw.data.docs.size();i++){
        		if(doc == ecw.data.docs.get(i)){
        			return i;
        		}
        	}
    	}
    	return -1;
    }
    
	public class Data extends BaseData{
		public int start;
		public int end;
		public int frames;
		
		@Override
		public String[] getSaveIds(int version) {
			return saveids;
		}

		public void reset(){
			start = 0;
			end = 0;
			frames = 0;
		}

		@Override
		public void afterCommonWrite(ByteArrayOutputStream outstream, int version) {
			try {
				// The chunks are written only when frames is positive; the zero length is written
				// either way.
				if(data.frames > 0){
					outstream.write(enbyteout.toByteArray());
				}
				BaseData.writeIntValue(outstream, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Copies chunks into the buffer until a zero length, a length of 1000000 or more, or a
		 * running total of 256000000 bytes is reached.
		 */
		@Override
		public void afterCommonRead(ByteArrayInputStream instream, int version) {
			try {
	    		int maxBufLen = 256000000;
	    		int len = BaseData.readIntValue(instream);
	    		int tlen = 0;
	    		while (len>0 && len<1000000 && tlen<maxBufLen){  
	    			byte[] bs = new byte[len];
					instream.read(bs);
					tlen += len;
	    			writeAACcode(bs);
	    			len = BaseData.readIntValue(instream);
	    		}  
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Appends one chunk; frames is not changed here.
	 */
	public void writeAACcode(byte[] bs){
    	try {
			BaseData.writeIntValue(dataout, bs.length);
			dataout.write(bs);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
	private EcwBean ecw;
	private EcwDoc doc;
	/**
	 * Works like getDocIdx but returns 0 when doc is not found.
	 */
	public int getDocPos(){
		for(int i=0;i<ecw.data.docs.size();i++){
    		if(doc == ecw.data.docs.get(i)){
    			return i;
    		}
    	}
    	return 0;
	}
	public EcwDoc getDoc(){
		return doc;
	}
	public int getFrames(){
		return data.frames;
	}
	
	public Data data = new Data();
	@Override
	public BaseData getData() {
		return data;
	}
	
	public EcwSwt(EcwBean ecw, EcwDoc doc){
		enbyteout = new ByteArrayOutputStream();
		dataout = new DataOutputStream(enbyteout);
		this.ecw = ecw;
		this.doc = doc;
		reset();
	}
	
	/**
	 * The constructor calls this only after the streams exist, since it clears enbyteout.
	 */
	public void reset(){
		data.reset();
    	enbyteout.reset();
	}

}
