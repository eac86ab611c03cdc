/*
 * Event with just an int type code, supplied when it is created.
 */
package com.lanravo.ecxlib.eventbus;

public class UpdateCheckMsg {
    public int type = 0;

    public UpdateCheckMsg(int t){
        type = t;
    }
}
