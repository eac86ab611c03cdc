/*
 * Event object for a logout; its type starts at zero until the poster sets it.
 */
package com.lanravo.drawapp.data;

//注销事件
public class LogoutEvent {
	public int type=0;
}
