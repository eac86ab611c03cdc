/*
 * Event wrapping an untyped map of attributes supplied by whoever posts it.
 */
package com.lanravo.drawapp.data;

import java.util.Map;

public class SiteAttrEvent {
	public Map attr=null;
	
	public SiteAttrEvent(Map mapv)
	{
		attr=mapv;
	}
}
