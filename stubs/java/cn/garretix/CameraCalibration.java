// Stand-in for the AR engine's camera calibration: the stand-in camera is not rotated.
package cn.garretix;

public class CameraCalibration {

    public int rotation() {
        return 0;
    }
}
