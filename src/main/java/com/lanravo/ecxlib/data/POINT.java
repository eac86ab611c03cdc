/*
 * Holds a mutable point as two public float coordinates, X and Y.
 */
package com.lanravo.ecxlib.data;

public class POINT {
    public float X;
    public float Y;

    public POINT(float x, float y) {
        X = x;
        Y = y;
    }
}
