/*
 * Holds one file entry in public string fields, and is Serializable with a fixed version id.
 */
package com.lanravo.ecxlib.data;

import java.io.Serializable;

/**
 * 文件列表中的一项（本地ecx文件或云端文件），字段名与服务器返回的JSON一致；
 * 按发布时间排序，新的在前（pubtime格式为yyyy-MM-dd HH:mm:ss，按文本比较即可）
 */
public class ItemInfo implements Serializable, Comparable<ItemInfo> {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String showname;
    public String path;
    public String url;
    public String suffix;
    public String imgpath;
    public String pubtime;
    public String hostUrl;

    @Override
    public int compareTo(ItemInfo another) {
        // Items with a null pubtime sort after all others, and two null times compare equal.
        if (pubtime == null) return another.pubtime == null ? 0 : 1;
        if (another.pubtime == null) return -1;
        // The arguments are reversed, so the larger, later time string comes first.
        return another.pubtime.compareTo(pubtime);
    }
}
