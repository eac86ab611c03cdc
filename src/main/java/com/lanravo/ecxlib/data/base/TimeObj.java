/*
 * Holds one timed step, which BaseData stores as six big-endian ints.
 */
package com.lanravo.ecxlib.data.base;

/**
 * 带时间的一步数据：绘制步骤（'M','L','T','D'）或鼠标轨迹（type为光标类型）
 */
public class TimeObj {
    public int time;
    public char type;
    public float x, y;
    public float w, h;
}
