/*
 * Abstract callback that receives a map of values keyed by string.
 */
package com.lanravo.ecxlib.network;

import java.util.Map;

public abstract class AttrCallback {
	public abstract void callback(Map<String,Object> obj);
}
