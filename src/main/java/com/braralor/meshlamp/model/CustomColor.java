/*
 * Plain holder pairing an index with a color value and a lum value.
 */
package com.braralor.meshlamp.model;

public class CustomColor {
    public int index;
    public int color;
    public int lum;
}
