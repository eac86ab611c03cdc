/*
 * Event holding a user id, a file id and a file path, all passed together at construction.
 */
package com.lanravo.ecxlib.eventbus;

public class EcxSaveQuitEvent {

    public String userid = null;
    public String fileid = null;
    public String filepath = null;

    public EcxSaveQuitEvent(String uid,String fid,String fpath){
        userid = uid;
        fileid = fid;
        filepath = fpath;
    }
}
