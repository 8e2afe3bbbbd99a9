/*
 * Plain holder for an index and R, G, B values; the no-argument constructor leaves all four at
 * zero.
 */
package com.braralor.meshlamp.model;

public class CustomBreath {
    public int index;
    public int R;
    public int G;
    public int B;
    public CustomBreath() {

    }
    public CustomBreath( int index,int r, int g, int b) {
        this.index = index;
        R = r;
        G = g;
        B = b;
    }
}
