// Stand-in for the AR engine's 4-int vector.
package cn.garretix;

public class Vec4I {

    public int[] data;

    public Vec4I(int data0, int data1, int data2, int data3) {
        data = new int[]{data0, data1, data2, data3};
    }
}
