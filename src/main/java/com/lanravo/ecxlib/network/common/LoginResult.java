/*
 * Mutable pair of a login success flag and its JSON, defaulting to false and null.
 */
package com.lanravo.ecxlib.network.common;

public class LoginResult {
	public boolean isok=false;
	public String strJson=null;
}
