/*
 * Event whose only content is an int type code passed at construction.
 */
package com.lanravo.ecxlib.eventbus;

public class StopEvent {
    public int type = 0;

    public StopEvent(int t){
        type = t;
    }
}
