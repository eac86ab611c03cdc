/*
 * Event carrying only an int type code, set when it is constructed.
 */
package com.lanravo.ecxlib.eventbus;

public class CancelUpdate {
    public int type = 0;

    public CancelUpdate(int t) {
        type = t;
    }
}
