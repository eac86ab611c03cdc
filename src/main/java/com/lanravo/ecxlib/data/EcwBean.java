/*
 * Holds a document made of pages (EcwDoc) and a timeline of segments (EcwSwt), where each segment
 * points at one page and carries a frame count plus start and end times. Segments are laid end to
 * end by updateAllSwtData. Removing a page first removes every segment that uses it. Removing or
 * clearing a segment tells each page to drop content inside that segment's old time range. The
 * inner Data object is what gets saved. After the shared fields, it appends each page's bytes and
 * then each segment's page index and bytes, and it reads them back in the same order using docnum
 * and swtnum. A counter records edits, so callers can ask whether there are unsaved changes.
 */
package com.lanravo.ecxlib.data;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanravo.ecxlib.core.MainData;
import com.lanravo.ecxlib.data.base.BaseData;
import com.lanravo.ecxlib.data.base.BaseWrite;
import com.lanravo.ecxlib.data.base.Constants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class EcwBean extends BaseWrite {
    /**
     * Field names saved for old (version 0) and newer files; version 1 adds bitrate after version,
     * which changes the field order on disk.
     */
    public static String[] saveidsv0 = new String[]{"version",  "width", "height", "backColor", "docnum", "swtnum", "name", "info", "backImage"};
    public static String[] saveidsv1 = new String[]{"version", "bitrate", "width", "height", "backColor", "docnum", "swtnum", "name", "info", "backImage"};

    private int changestatus = 0;//保存的时候用，记录是否有数据变化,
    public Data data = new Data();
    public int filetype = 2;//文件类型

    public EcwBean() {
        reset();
    }

	/*
	 * 一些基本函数
	 */

    public void change() {
        // A counter rather than a flag, so any number of edits keeps isChanged true until
        // resetChangestatus or reset sets it back to zero.
        changestatus++;
    }

    public boolean isChanged() {
        return (changestatus > 0);
    }

    public void resetChangestatus() {
        changestatus = 0;
    }

    public void reset() {
        this.resetChangestatus();
        this.data.reset();
    }

    public int getDocNum() {
        return this.data.docs.size();
    }

    public int getSwtNum() {
        return this.data.swts.size();
    }

    /**
     * Total length in frames is the sum of all segment frame counts; e.g. segments of 10 and 5
     * frames give 15, and with no segments the result is 0.
     */
    public int getTime() {
        int frames = 0;
        for (EcwSwt s : this.data.swts) {
            frames += s.data.frames;
        }
        return frames;
    }

    public int getFiletype() {
        return filetype;
    }

    public void setFiletype(int filetype) {
        this.filetype = filetype;
    }

    /**
     * 将一个文档插入pos位置
     *
     * @param pos
     * @param doc
     * @return 返回操作的位置
     */
    public int addDoc(int pos, EcwDoc doc) {
        // Any pos outside 0..size-1, including -1, appends; e.g. with 3 pages and pos 5 the page
        // goes to index 3 and 3 is returned. docnum is kept equal to the list size.
        int ret = -1;
        if (pos >= 0 && pos < data.docs.size()) {
            data.docs.add(pos, doc);
            ret = pos;
        } else {
            ret = data.docs.size();
            data.docs.add(doc);
        }
        data.docnum = data.docs.size();
        return ret;
    }

    /**
     * 加入一个切换，可以指定插入到pos位置
     *
     * @param pos
     * @param nswt
     * @return 返回操作的位置
     */

    public int addSwt(int pos, EcwSwt nswt) {
        // Same placement rule as addDoc; swtnum is kept equal to the list size.
        int ret = -1;
        if (pos >= 0 && pos < data.swts.size()) {
            data.swts.add(pos, nswt);
            ret = pos;
        } else {
            ret = data.swts.size();
            data.swts.add(nswt);
        }
        data.swtnum = data.swts.size();
        return ret;
    }

    /**
     * 更新切换的起始时间
     */
    public void updateAllSwtData() {
        // Recomputes start and end from list order and frame counts; e.g. frames 10 then 5 give
        // [0,10] and [10,15], so it must run after any insert, removal or frame change.
        int st = 0;
        for (EcwSwt swt : this.data.swts) {
            swt.data.start = st;
            st += swt.data.frames;
            swt.data.end = st;
        }
        data.swtnum = data.swts.size();
    }

    /**
     * The removed segment's start and end are read after removal, and each page drops content in
     * (start, end] and shifts later content back by the segment length.
     */
    public void delSwt(EcwSwt swt) {
        data.swts.remove(swt);
        int x = swt.data.start;
        int y = swt.data.end;
        for (EcwDoc doc : data.docs) {
            doc.updateTime(x, y);
            updateAllSwtData();
        }
    }

    public void delDoc(EcwDoc docdel) {
        // The list is scanned again from the top after each removal, because delSwt changes the
        // list being searched; the loop stops once a full pass finds no segment that uses this
        // page.
        boolean found = true;
        while (found) {
            EcwSwt foundswt = null;
            found = false;
            for (int i = 0; i < data.swts.size(); i++) {
                if (docdel == data.swts.get(i).getDoc()) {
                    foundswt = data.swts.get(i);
                    found = true;
                    break;
                }
            }
            if (foundswt != null)
                delSwt(foundswt);
        }
        // The page is removed only after its segments are gone, so no segment is left pointing at
        // a removed page.
        data.docs.remove(docdel);
        data.docnum = data.docs.size();
    }

    /**
     * Out-of-range positions are ignored without error.
     */
    public void delDoc(int pos) {
        if (pos >= 0 && pos < data.docs.size())
            delDoc(data.docs.get(pos));
    }

    public void delSwt(int pos) {
        if (pos >= 0 && pos < data.swts.size())
            delSwt(data.swts.get(pos));
    }

    public void clearSwt(int pos) {
        if (pos >= 0 && pos < data.swts.size())
            clearSwt(data.swts.get(pos));
    }

    /**
     * Unlike delSwt, the segment stays in the list but is reset; pages still drop content in its
     * old (start, end] range, and the timeline is then rebuilt from the reset frame count.
     */
    public void clearSwt(EcwSwt swt) {
        int x = swt.data.start;
        int y = swt.data.end;
        swt.reset();
        for (EcwDoc doc : data.docs) {
            doc.updateTime(x, y);
            updateAllSwtData();
        }
    }

    @Override
    public BaseData getData() {
        return data;
    }


    public class Data extends BaseData {
        public int version;
        public int bitrate;
        public int width, height;
        public Bitmap backImage;
        public int backColor;
        public String name, info;

        //--------------------------
        public int docnum;
        public int swtnum;

        public List<EcwDoc> docs;
        public List<EcwSwt> swts;

        @Override
        public String[] getSaveIds(int fileversion) {
            // Any file version above 0 uses the list with bitrate; 0 or negative uses the older
            // list.
            if (fileversion > 0) {
                return saveidsv1;
            }
            return saveidsv0;
        }
        /**
         * Writes a version marker and then the body through the base class's writeBytes. Version 2
         * and version 1 have their own markers, and any other value gets the version 0 marker. On
         * an exception the stack trace is printed and whatever was written so far is returned.
         */
        public byte[] getVersionWriteBytes(int version) {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                if (version == 2) {
                    out.write(Constants.FILE_VERSION_V2);
                } else if (version == 1) {
                    out.write(Constants.FILE_VERSION_V1);
                } else {
                    out.write(Constants.FILE_VERSION_V0);
                }
                writeBytes(out, version);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return out.toByteArray();
        }

        public void reset() {
            // Defaults: bitrate 32000, size from the MainData globals, white background, and empty
            // page and segment lists.
            bitrate = 32000;
            width = MainData.g_doc_width;
            height = MainData.g_doc_height;
            name = null;
            info = null;
            backColor = Color.WHITE;
            backImage = null;
            docs = new ArrayList<EcwDoc>();
            swts = new ArrayList<EcwSwt>();
            swtnum = 0;
            docnum = 0;
        }

        @Override
        public void afterCommonWrite(ByteArrayOutputStream optfile,int version) {
            // Layout after the shared fields: each page as [length][bytes], then each segment as
            // [page index][length][bytes]. The page index is what links a segment back to its page
            // on read.
            for (EcwDoc doc : docs) {
                byte temp[] = doc.data.getWriteTimeObjBytes(version);
                try {
                    writeIntValue(optfile, temp.length);
                    optfile.write(temp);
                } catch (Exception e) {
                    e.toString();
                }
            }
            for (EcwSwt swt : swts) {
                byte temp[] = swt.data.getWriteTimeObjBytes(version);
                try {
                    writeIntValue(optfile, swt.getDocPos());
                    writeIntValue(optfile, temp.length);
                    optfile.write(temp);
                } catch (Exception e) {
                    e.toString();
                }
            }

        }

        @Override
        public void afterCommonRead(ByteArrayInputStream optfile, int version) {
            try {
                byte[] temp;
                //读取文档
                docs = new ArrayList<EcwDoc>();
                // docnum must already hold the count from the shared read. A length that is
                // negative or larger than the bytes left stops reading, keeping the pages read so
                // far.
                for (int i = 0; i < docnum; i++) {
                    int len = readIntValue(optfile);
                    if (len < 0 || len > optfile.available()) {
                        return;
                    }
                    temp = new byte[len];
                    optfile.read(temp);
                    // Each page is built with this bean as owner, so getDocIdx and change marking
                    // work on it.
                    EcwDoc doc = new EcwDoc(EcwBean.this);
                    doc.data.readFromBytes(temp,version);
                    docs.add(doc);
                }
                //读取切换
                swts = new ArrayList<EcwSwt>();
                for (int i = 0; i < swtnum; i++) {
                    // A page index outside the pages actually read stops reading, so every
                    // restored segment refers to an existing page.
                    int pos = readIntValue(optfile);
                    if (pos < 0 || pos >= docs.size()) {
                        return;
                    }
                    EcwDoc doc = docs.get(pos);
                    int len = readIntValue(optfile);
                    if (len < 0 || len > optfile.available()) {
                        return;
                    }
                    temp = new byte[len];
                    optfile.read(temp);
                    EcwSwt swt = new EcwSwt(EcwBean.this, doc);
                    swt.data.readFromBytes(temp,version);
                    swts.add(swt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
