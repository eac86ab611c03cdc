/*
 * General-purpose event message combining a numeric type, a numeric code, a text field, an
 * arbitrary payload object and an optional Activity. The constructors fill these fields left to
 * right, and any field not passed stays null or zero. Only the five-argument form sets the
 * Activity. The int constants split into top-level types (the less-indented ones) and per-type
 * sub-codes meant for the code field, so receivers read type first and then code.
 */
package com.lanravo.ecxlib.eventbus;

import android.app.Activity;

public class CommonMsg {
    public int type = 0;
    public int code = 0;
    public String info = null;
    public Activity activity = null;
    public Object obj = null;

    /**
     * Form for signals with no detail: code becomes 0, and info and obj stay null.
     */
    public CommonMsg(int type){
        this.type = type;
        this.code = 0;
        this.info = null;
        this.obj = null;
    }
    public CommonMsg(int type,int code){
        this.type = type;
        this.code = code;
        this.info = null;
        this.obj = null;
    }

    public CommonMsg(int type,int code,String info){
        this.type = type;
        this.code = code;
        this.info = info;
        this.obj = null;
    }

    public CommonMsg(int type,int code,String info,Object obj){
        this.type = type;
        this.code = code;
        this.info = info;
        this.obj = obj;
    }

    public CommonMsg(int type,int code,String info,Object obj,Activity act){
        this.type = type;
        this.code = code;
        this.info = info;
        this.obj = obj;
        this.activity = act;
    }

    /**
     * Sub-code values repeat across groups, so a code means something only together with its type.
     * For example, 100 is show under TYPE_INFO and download start under TYPE_FILE_TYPE.
     */
    public static final int TYPE_EXIT = -1;
    public static final int TYPE_INFO = 1;
        public static final int TYPE_INFO_SHOW = 100;
        public static final int TYPE_INFO_HIDE = 101;
    public static final int TYPE_FILE_TYPE = 2;
        public static final int TYPE_COMMOM_TYPE_ERR = -1;
        public static final int TYPE_FILE_TYPE_DOWNLOAD_START = 100;
        public static final int TYPE_FILE_TYPE_DOWNLOAD_PROCESS = 101;
        public static final int TYPE_FILE_TYPE_DOWNLOAD_END = 102;
        public static final int TYPE_FILE_TYPE_PREPARED = 200;
        public static final int TYPE_FILE_TYPE_SAVE_START = 300;
        public static final int TYPE_FILE_TYPE_SAVE_PROCESS = 301;
        public static final int TYPE_FILE_TYPE_SAVE_END = 302;
        public static final int TYPE_FILE_TYPE_UPLOAD_START = 400;
        public static final int TYPE_FILE_TYPE_UPLOAD_PROCESS = 401;
        public static final int TYPE_FILE_TYPE_UPLOAD_END = 402;
    public static final int TYPE_DOC_SIZE = 10;
        public static final int TYPE_DOC_SIZE_CHANGED = 100;
    public static final int TYPE_SELECT_DATACHANGED = 100;
    public static final int TYPE_DOC_DATACHANGED = 101;

    public static final int TYPE_ECXBEAN_TYPE = 5;
    public static final int TYPE_SWT_DATACHANGED = 102;

    public static final int TYPE_SOUND = 6;
        public static final int TYPE_SOUND_STATUS_CHANGED = 100;

    public static final int TYPE_TOOL = 7;
        public static final int TYPE_TOOL_CHANGED = 100;
}
