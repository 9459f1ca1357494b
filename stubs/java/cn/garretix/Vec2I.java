// Stand-in for the AR engine's 2-int vector.
package cn.garretix;

public class Vec2I {

    public int[] data;

    public Vec2I(int data0, int data1) {
        data = new int[]{data0, data1};
    }
}
