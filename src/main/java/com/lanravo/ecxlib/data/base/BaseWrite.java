/*
 * Serves as the base for savable objects: subclasses expose their BaseData, and getNextInsertPos
 * walks a time-sorted TimeObj list backwards from its end.
 */
package com.lanravo.ecxlib.data.base;

import java.util.List;

/**
 * 可保存对象的基类
 */
public abstract class BaseWrite {
    public abstract BaseData getData();

    /**
     * 在按时间排序的list中（从from开始）找最后一个time不大于给定时间的位置，没有则返回from-1
     */
    public int getNextInsertPos(List<TimeObj> list, int time, int from) {
        int i = list.size() - 1;
        while (i >= from && list.get(i).time > time) {
            i--;
        }
        return i;
    }
}
