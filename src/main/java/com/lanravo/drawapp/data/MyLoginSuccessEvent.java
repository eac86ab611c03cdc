/*
 * Event pairing a login type code with a JSON string, both set at construction.
 */
package com.lanravo.drawapp.data;

public class MyLoginSuccessEvent {
	public int type=0;
	public String strJson=null;
	public MyLoginSuccessEvent(int tp,String json){type=tp;strJson=json;}
}
