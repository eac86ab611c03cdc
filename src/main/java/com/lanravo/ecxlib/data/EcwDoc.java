/*
 * Represents one page: optional background and thumbnail bitmaps, a time-ordered list of mouse
 * samples, and a list of draw objects kept ordered by start time. While recording, addMouseData
 * stores samples in unscaled coordinates and insertDrawObj places items by start time and marks
 * the owning EcwBean changed. During playback, getNextPlayMousePos finds the latest sample at or
 * before a time, starting from a cached index. updateTime cuts a time range out of both lists and
 * shifts later times, and rollbackTime moves tagged times back onto the timeline. Saving writes
 * the mouse data as one length-prefixed block, then a count and each draw object length-prefixed.
 * Loading rebuilds each draw object as a concrete item class chosen by its type.
 */
package com.lanravo.ecxlib.data;

import android.graphics.Bitmap;

import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.core.MainFun;
import com.lanravo.ecxlib.data.base.BaseData;
import com.lanravo.ecxlib.data.base.BaseWrite;
import com.lanravo.ecxlib.data.base.Constants;
import com.lanravo.ecxlib.data.base.TimeObj;
import com.lanravo.ecxlib.item.XItemImage;
import com.lanravo.ecxlib.item.XItemLine;
import com.lanravo.ecxlib.item.XItemPen;
import com.lanravo.ecxlib.item.XItemShapeError;
import com.lanravo.ecxlib.item.XItemShapeRect;
import com.lanravo.ecxlib.item.XItemShapeRight;
import com.lanravo.ecxlib.item.XItemShapeRound;
import com.lanravo.ecxlib.item.XItemShapeRoundRect;
import com.lanravo.ecxlib.item.XItemYGPen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EcwDoc extends BaseWrite {

    /**
     * Only the two bitmaps go through the shared field save; mouse data and draw objects are
     * written separately in afterCommonWrite.
     */
    public static String[] saveids = new String[]{"backImage", "thumb"};

    private int size;

    /**
     * Playback cursor state. playmouseidx caches the last matched sample so the next lookup scans
     * from there instead of from the start.
     */
    public int playmousex = 0, playmousey = 0, playmousetype = 0, playmouseidx = 0;//播放时当前画笔光标

    private EcwBean ecw = null;
    public EcwDoc.Data data = new Data();

    public EcwDoc(EcwBean ewc) {
        this.ecw = ewc;
        this.rest();
    }

    /**
     * Matches by reference, not equals; returns -1 when there is no owner or the page is not in
     * the owner's list.
     */
    public int getDocIdx() {
        if (ecw != null) {
            int i = 0;
            for (i = 0; i < ecw.data.docs.size(); i++) {
                if (this == ecw.data.docs.get(i)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void rest() {
        this.data.reset();
    }


    public class Data extends BaseData {
        public Bitmap backImage, thumb;//背景图，缩略图

        public List<EcwDrawObj> drawobjs;
        public List<TimeObj> mousedata;//鼠标光标数据

        @Override
        public String[] getSaveIds(int fileversion) {
            return saveids;
        }

        public void reset() {
            backImage = null;
            thumb = null;
            mousedata = new ArrayList<TimeObj>();
            drawobjs = new ArrayList<EcwDrawObj>();
        }


        @Override
        public void afterCommonWrite(ByteArrayOutputStream optfile, int version) {

            byte bytes[];
            bytes = getWriteTimeObjBytes(mousedata, version);
            try {
                // Empty mouse data is written as length 0, which the reader turns back into an
                // empty list.
                if (bytes == null || bytes.length == 0) {
                    writeIntValue(optfile, 0);
                } else {
                    writeIntValue(optfile, bytes.length);
                    optfile.write(bytes);
                }
                writeIntValue(optfile, data.drawobjs.size());
                for (EcwDrawObj drawobj : drawobjs) {
                    bytes = drawobj.data.getWriteTimeObjBytes(version);
                    writeIntValue(optfile, bytes.length);
                    optfile.write(bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterCommonRead(ByteArrayInputStream optfile, int version) {
            byte[] bytes;
            try {
                int len = readIntValue(optfile);
                // A mouse block longer than the bytes left clears both lists and stops. A length
                // of 0 or below gives empty mouse data and reading continues.
                if (len > optfile.available()) {
                    mousedata = new ArrayList<TimeObj>();
                    drawobjs = new ArrayList<EcwDrawObj>();
                    return;
                }
                if (len > 0) {
                    bytes = new byte[len];
                    optfile.read(bytes);
                    mousedata = readTimeObjs(bytes, version);
                } else mousedata = new ArrayList<TimeObj>();

                int drawobjNum = readIntValue(optfile);
                drawobjs = new ArrayList<EcwDrawObj>();
                if (drawobjNum > 0) {
                    for (int i = 0; i < drawobjNum; i++) {
                        len = readIntValue(optfile);
                        if (len > 0) {
                            // Object blocks of 32000000 bytes or more, or longer than what
                            // remains, end the read, keeping objects already restored.
                            // Non-positive lengths are skipped without reading any bytes.
                            if (len >= 32000000 || len > optfile.available()) {
                                return;
                            }
                            bytes = new byte[len];
                            optfile.read(bytes);
                            EcwDrawObj drawobj = new EcwDrawObj(0);
                            drawobj.data.readFromBytes(bytes, version);
                            // The generic read only gives the type and fields. The concrete item
                            // class is rebuilt from the type so the right drawing subclass holds
                            // the data. If the type is unknown, createNewItem returns null and
                            // that object is skipped.
                            EcwDrawObj docdrawobj = EcwDoc.createNewItem(drawobj.data.type, drawobj.data.start);
                            if (docdrawobj == null) continue;
                            docdrawobj.data.setData(drawobj.data);
                            // insertDrawObj also calls change on the owner, so a freshly loaded
                            // page leaves its bean reporting isChanged until the status is reset.
                            EcwDoc.this.insertDrawObj(docdrawobj);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据类型编号创建对应的绘制项，未知类型返回null
     */
    public static EcwDrawObj createNewItem(int num, int starttime) {
        // Type codes map to item classes. 505, 507, 506, 1001 and 1002 build the same class as 5,
        // 7, 6, 1003 and 1004 but with the fill colour set from MainData.g_color. 500 builds a
        // line with linestyle 1 and sets type to 500 itself. Any code not listed returns null.
        EcwDrawObj item = null;
        if (num == 9) {
            item = new XItemPen(starttime);
        } else if (num == 2) {
            item = new XItemLine(starttime);
        } else if (num == 200) {
            item = new XItemYGPen(starttime);
        } else if (num == 5) {
            item = new XItemShapeRect(starttime);
        } else if (num == 7) {
            item = new XItemShapeRound(starttime);
        } else if (num == 6) {
            item = new XItemShapeRoundRect(starttime);
        } else if (num == 505) {
            item = new XItemShapeRect(starttime);
            item.data.fillcolor = MainData.g_color;
        } else if (num == 507) {
            item = new XItemShapeRound(starttime);
            item.data.fillcolor = MainData.g_color;
        } else if (num == 506) {
            item = new XItemShapeRoundRect(starttime);
            item.data.fillcolor = MainData.g_color;
        } else if (num == 500) {
            item = new XItemLine(starttime);
            item.data.linestyle = 1;
            item.data.type = 500;
        } else if (num == 1001) {
            item = new XItemShapeRight(starttime);
            item.data.fillcolor = MainData.g_color;
        } else if (num == 1003) {
            item = new XItemShapeRight(starttime);
        } else if (num == 1002) {
            item = new XItemShapeError(starttime);
            item.data.fillcolor = MainData.g_color;
        } else if (num == 1004) {
            item = new XItemShapeError(starttime);
        } else if (num == 12) {
            item = new XItemImage(starttime, null);
        }
        return item;
    }


    /**
     * 重新更新一下文档的时间
     *
     * @param starttime
     * @param endtime   时间范围在（startime，endtime]之间的数据会被删除
     * @param newtime   比endtime大的数据的时间会变成(原时间-(endtime-starttime)+newtime)
     */
    public void updateTime(int starttime, int endtime, int newtime) {
        // With an empty range and no offset, nothing would change, so both passes and the sort are
        // skipped.
        if (starttime == endtime && (newtime == 0)) return;
        // Example with starttime 10, endtime 15, newtime 0: a sample at 12 is removed and one at
        // 20 becomes 15; with newtime 3 it becomes 18 instead.
        int delcount = endtime - starttime;
        Iterator<TimeObj> iterator = this.data.mousedata.iterator();

        while (iterator.hasNext()) {
            TimeObj obj = iterator.next();
            if (obj.time > starttime && obj.time <= endtime) {
                iterator.remove();
            } else if (obj.time > endtime) {
                obj.time -= delcount;
                obj.time += newtime;
            }
        }

        Iterator<EcwDrawObj> iterator2 = this.data.drawobjs.iterator();
        while (iterator2.hasNext()) {
            EcwDrawObj item = iterator2.next();
            // Objects that start inside (starttime, endtime] are removed whole; every other object
            // adjusts its own times through its data's updateTime.
            if (item.data.start > starttime && item.data.start <= endtime) {
                iterator2.remove();
            } else {
                item.data.updateTime(starttime, endtime, newtime);
            }
        }
        // Re-sorting puts the list back in order after the shifts; this needs EcwDrawObj to be
        // Comparable, and insertDrawObj depends on the order.
        Collections.sort(this.data.drawobjs);
    }

    public void updateTime(int starttime, int endtime) {
        updateTime(starttime, endtime, 0);
    }

    public void rollbackTime(int curfrom) {
        //将带标记时间的数据移回到curfrom之后


        for (TimeObj obj : this.data.mousedata) {
            // Times above MAX_TAG_TIME count as tagged and are moved to curfrom plus their offset;
            // e.g. MAX_TAG_TIME + 7 with curfrom 100 becomes 107.
            if (obj.time > Constants.MAX_TAG_TIME) {
                obj.time -= Constants.MAX_TAG_TIME;
                obj.time += curfrom;
            }
        }
        for (EcwDrawObj item : this.data.drawobjs) {
            item.data.rollbackTime(curfrom);
        }
    }


    @Override
    public BaseData getData() {
        return data;
    }

    /**
     * 增加鼠标数据
     *
     * @param time 当前时间
     * @param type 鼠标指针形状等type
     * @param x
     * @param y
     */
    public void addMouseData(int time, char type, float x, float y) {
        // Samples are only stored while MainFun reports that recording is on.
        if (!MainFun.JKBIsRecoding())
            return;
        float g_scale = MainData.g_scale;
        // The returned index is used as the sample after which the new one goes, with -1 meaning
        // the front. If that sample already has this exact time, it is updated in place rather
        // than a second one being added.
        int pos = this.getNextInsertPos(this.data.mousedata, time, 0);
        if (pos >= 0 && this.data.mousedata.get(pos).time == time) {
            TimeObj obj = this.data.mousedata.get(pos);
            obj.time = time;
            // A type of 0 keeps the existing pointer type and only moves the position.
            if (type > 0) obj.type = type;
            // Positions are stored divided by the global scale; e.g. x 300 at scale 1.5 is stored
            // as 200.
            obj.x = (int) (x / g_scale);
            obj.y = (int) (y / g_scale);
        } else {
            //插入当前数据。
            TimeObj obj = new TimeObj();
            obj.time = time;
            obj.type = type;
            obj.x = (int) (x / g_scale);
            obj.y = (int) (y / g_scale);
            this.data.mousedata.add(pos + 1, obj);
        }

    }

    /**
     * 将课件中的一项加到当前画布，用于鼠标、笔等添加新内容的操作
     *
     * @param item
     * @return 插入的位置
     */
    public int insertDrawObj(EcwDrawObj item) {
        // A null item returns -1 and does not mark the bean changed.
        if (item == null) return -1;
        int ret = -1;
        int len = this.data.drawobjs.size();
        if (len > 0) {
            // Walks back from the end and inserts after the last item whose start is at most the
            // new one's start. If none matches, the item goes to the front.
            for (len -= 1; len >= 0; len--) {
                EcwDrawObj drawObj = this.data.drawobjs.get(len);
                if (drawObj.data.start <= item.data.start) {
                    // Inserting after the match puts an item whose start equals an existing one
                    // after it, so equal-time items keep the order they were added in.
                    this.data.drawobjs.add(len + 1, item);
                    ret = len + 1;
                    break;
                }
            }
            if (len < 0) {
                ret = 0;
                this.data.drawobjs.add(0, item);
            }
        } else {
            ret = this.data.drawobjs.size();
            this.data.drawobjs.add(item);
        }
        // Every inserted item has its draw state reset, and the owner's change counter goes up.
        item.resetDraw();
        if (this.ecw != null) {
            this.ecw.change();//标记文件有变更
        }
        return ret;
    }


    /**
     * Always clears the cursor first. resetflag makes the search start at index 0; otherwise it
     * starts just after the cached index, clamped to the last sample.
     */
    public void getNextPlayMousePos(int time, boolean resetflag) {
        this.playmousetype = 0;
        this.playmousey = 0;
        this.playmousex = 0;
        if (resetflag) this.playmouseidx = -1;
        int i = this.playmouseidx + 1;
        if (i < 0) i = 0;
        //------------
        int len = this.data.mousedata.size();
        if (len > 0) {
            if (i >= len) {
                i = len - 1;
            }
            // If the start sample is at or before time, the scan goes forward to the last sample
            // at or before time. Otherwise it goes backward. Example with times 0, 10, 20: a
            // cached index of 0 and a time of 15 moves forward to index 1. A later time of 5 then
            // scans back from index 2 to index 0.
            if (this.data.mousedata.get(i).time <= time) {
                for (; i < len; i++) {
                    if (this.data.mousedata.get(i).time > time) {
                        this.playmouseidx = i - 1;
                        break;
                    }
                }
                if (i >= len) this.playmouseidx = len - 1;
            } else {
                this.playmouseidx = -1;
                for (; i >= 0; i--) {
                    if (this.data.mousedata.get(i).time <= time) {
                        this.playmouseidx = i;
                        break;
                    }
                }
            }

            // With no sample at or before time the cursor stays at (0,0) with type 0.
            if (this.playmouseidx >= 0) {
                this.playmousex = Math.round(this.data.mousedata.get(this.playmouseidx).x);
                this.playmousey = Math.round(this.data.mousedata.get(this.playmouseidx).y);
                this.playmousetype = this.data.mousedata.get(this.playmouseidx).type;
            }
        }
    }
}
