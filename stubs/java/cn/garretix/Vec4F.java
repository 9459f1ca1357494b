// Stand-in for the AR engine's 4-float vector.
package cn.garretix;

public class Vec4F {

    public float[] data = new float[4];
}
