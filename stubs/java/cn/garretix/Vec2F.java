// Stand-in for the AR engine's 2-float vector.
package cn.garretix;

public class Vec2F {

    public float[] data;

    public Vec2F(float data0, float data1) {
        data = new float[]{data0, data1};
    }
}
