/*
 * Progress callback: 0 to 9999 while working, 10000 when done, -1 on failure.
 */
package com.lanravo.ecxlib.Mp4Utils;

public interface ProcessCallBack
{
    public void runpecent(int pecent);
}
