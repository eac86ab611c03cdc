/*
 * Event carrying a single int type code supplied by the constructor.
 */
package com.lanravo.ecxlib.eventbus;

public class GetLoginSuccessEvent {
    public int type = 0;

    public GetLoginSuccessEvent(int t){
        type = t;
    }
}
