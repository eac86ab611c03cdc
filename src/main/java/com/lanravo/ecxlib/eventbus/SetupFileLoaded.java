/*
 * Event carrying a loaded file path; its type field stays 0.
 */
package com.lanravo.ecxlib.eventbus;

public class SetupFileLoaded {
    public int type = 0;
    public String path = null;

    public SetupFileLoaded(String path){
        this.path = path;
    }
}
