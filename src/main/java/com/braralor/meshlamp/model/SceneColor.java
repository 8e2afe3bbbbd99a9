/*
 * Plain holder for a scene id with its brightness and red, green, blue, warm and cool values.
 */
package com.braralor.meshlamp.model;

public class SceneColor {
    public int mSceneBrightness;
    public int mSceneRed;
    public int mSceneGreen;
    public int mSceneBlue;
    public int mSceneWarm;
    public int mSceneCool;

    public int mSceneId; //场景号
}
