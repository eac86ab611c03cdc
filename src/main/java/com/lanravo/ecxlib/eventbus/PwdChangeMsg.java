/*
 * Event that carries only an int type code, set by its constructor.
 */
package com.lanravo.ecxlib.eventbus;

public class PwdChangeMsg {
    public int type = 0;

    public PwdChangeMsg(int t){
        type = t;
    }
}
