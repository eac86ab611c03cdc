/*
 * Event object whose type tells subscribers which third-party login the user accepted.
 */
package com.lanravo.drawapp.data;

public class AgreeEvent {
	public int type=0;	//1:同意QQ登录  2:同意微信登录
	public AgreeEvent(int tp){type=tp;}
}
