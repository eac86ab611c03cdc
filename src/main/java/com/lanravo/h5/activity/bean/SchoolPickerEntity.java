/*
 * Holds one school (id, name, url) for the indexed picker and the search list. The indexing
 * library reads the name through getFieldIndexBy and hands back the computed pinyin through
 * setFieldPinyinIndexBy; setName also builds the lowercase initials used by search. The getters
 * turn unset text into empty strings so callers can match without null checks.
 */
package com.lanravo.h5.activity.bean;

import android.text.TextUtils;

import com.github.promeg.pinyinhelper.Pinyin;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableEntity;

public class SchoolPickerEntity implements IndexableEntity {
    public static final int POS_ID = 0;
    public static final int POS_NAME = POS_ID + 1;
    public static final int POS_URL = POS_NAME + 1;
    private static final String SEP_COMMA = ",";
    private String pinyin; // 拼音（用于排序和分类）
    private String fuzzyPinyin; //模糊拼音（用于搜索）
    private String id;
    private String name; // 索引字段
    private String url;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getFieldIndexBy() {
        return name;
    }

    @Override
    public void setFieldIndexBy(String indexField) {
        // Writes the name directly, so it leaves fuzzyPinyin untouched; only setName computes
        // initials.
        this.name = indexField;
    }

    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;

        // An empty name, or one yielding no non-empty pinyin segments, leaves any earlier
        // fuzzyPinyin in place.
        if (!TextUtils.isEmpty(name)) {
            //取每个字拼音的首字母
            String pinyin = Pinyin.toPinyin(name, SEP_COMMA);
            final List<Character> chars = new ArrayList<>();
            if (pinyin.length() > 0) {
                for (String p : TextUtils.split(pinyin, SEP_COMMA)) {
                    // 名称中的逗号会分出空段，跳过
                    if (p.length() > 0) {
                        chars.add(p.charAt(0));
                    }
                }
            }
            if (chars.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (Character c : chars) {
                    sb.append(c);
                }
                // Example: if Pinyin.toPinyin returns BEI,JING, the split gives BEI and JING, the
                // loop keeps B and J, and bj is stored.
                this.fuzzyPinyin = sb.toString().toLowerCase();
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPinyin() {
        return TextUtils.isEmpty(this.pinyin) ? "" : this.pinyin;
    }

    public String getFuzzyPinyin() {
        return TextUtils.isEmpty(this.fuzzyPinyin) ? "" : this.fuzzyPinyin;
    }
}
