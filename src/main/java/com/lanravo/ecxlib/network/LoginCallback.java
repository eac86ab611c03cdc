/*
 * Abstract login listener with a result callback; qqlogin and cancel default to no-ops.
 */
package com.lanravo.ecxlib.network;

public abstract class LoginCallback {
	public abstract void callback(boolean isok,String strJson);
	
	/**
	 * 执行QQ登陆
	 */
	public void qqlogin(){
		
	};
	
	/**
	 * 点击取消按钮！
	 */
	public void cancel(){
		
	};
}
