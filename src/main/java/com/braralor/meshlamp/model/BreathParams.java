/*
 * Plain holder for one indexed set of change and hold step counts plus R, G, B, W and C channel
 * values, all filled by the constructor.
 */
package com.braralor.meshlamp.model;

public class BreathParams {
    public int index;
    public int ChangeStep;
    public int HoldStep;
    public int R;
    public int G;
    public int B;
    public int W;
    public int C;

    public BreathParams(int index, int changeStep, int holdStep, int r, int g, int b, int W, int C) {
        this.index = index;
        this.ChangeStep = changeStep;
        this.HoldStep = holdStep;
        this.R = r;
        this.G = g;
        this.B = b;
        this.W = W;
        this.C = C;
    }
}
