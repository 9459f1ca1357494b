/*
 * Point-in-triangle test whose state lives in static fields. setup precomputes edge terms and det
 * from three vertices, and each setup replaces the triangle that contains tests. contains forms
 * scaled barycentric weights s, t and det−s−t, and accepts the point when all three lie between 0
 * and det inclusive.
 */
package cn.garretix.samples.helloarvideo;

public class Triangle {
    public static float x3;
    public static float y3;
    public static float y23;
    public static float x32;
    public static float y31;
    public static float x13;
    public static float det;
    public static float minD;
    public static float maxD;

    static void setup(float x1, float y1, float x2, float y2, float x3, float y3) {
        Triangle.x3 = x3;
        Triangle.y3 = y3;
        y23 = y2 - y3;
        x32 = x3 - x2;
        y31 = y3 - y1;
        x13 = x1 - x3;
        det = y23 * x13 - x32 * y31;
        // minD and maxD accept either vertex winding. For (0,0),(1,0),(0,1), det=1 and the range
        // is [0,1]. The point (0.25,0.25) gives s=0.5, t=0.25 and a remainder of 0.25, so it is
        // inside.
        minD = Math.min(det, 0.0f);
        maxD = Math.max(det, 0.0f);
    }

    static boolean contains(float x, float y) {
        float dx = x - x3;
        float dy = y - y3;
        float s = y23 * dx + x32 * dy;
        float t = y31 * dx + x13 * dy;
        return !((s < minD) || (s > maxD) || (t < minD) || (t > maxD) || (det - s - t < minD) || (det - s - t > maxD));
    }
}
