/*
 * Lets a component set and read back an integer color value.
 */
package com.lanravo.ecxlib.api;

public interface SetColorInf {
	//设置颜色的接口函数
	public void setColor(int color);
	public int getColor();
}
