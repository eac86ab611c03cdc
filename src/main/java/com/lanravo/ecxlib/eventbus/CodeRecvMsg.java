/*
 * Event carrying only an int type code, given to the constructor.
 */
package com.lanravo.ecxlib.eventbus;

public class CodeRecvMsg {
    public int type = 0;

    public CodeRecvMsg(int t) {
        type = t;
    }
}
