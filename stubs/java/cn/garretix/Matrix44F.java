// Stand-in for the AR engine's 4x4 float matrix: 16 floats in OpenGL column-major order.
package cn.garretix;

public class Matrix44F {

    public float[] data;

    public Matrix44F(float data0, float data1, float data2, float data3,
                     float data4, float data5, float data6, float data7,
                     float data8, float data9, float data10, float data11,
                     float data12, float data13, float data14, float data15) {
        data = new float[]{data0, data1, data2, data3, data4, data5, data6, data7,
                data8, data9, data10, data11, data12, data13, data14, data15};
    }
}
