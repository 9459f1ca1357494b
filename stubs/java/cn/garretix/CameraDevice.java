// Stand-in for the AR engine's camera: it opens, takes a size and a frame rate, starts and stops,
// gives a perspective projection for its image, and is closed when disposed.
package cn.garretix;

public class CameraDevice {

    private static final float[] SUPPORTED_FRAME_RATES = {15, 24, 30};
    // Vertical field of view of the stand-in camera, in degrees.
    private static final double FIELD_OF_VIEW_Y = 45;

    private boolean opened = false;
    private Vec2I size = new Vec2I(1280, 720);
    private float frameRate = 30;

    public boolean open(int device) {
        opened = true;
        return true;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean setSize(Vec2I size) {
        this.size = size;
        return opened;
    }

    public Vec2I size() {
        return size;
    }

    public boolean setFrameRate(float frameRate) {
        this.frameRate = frameRate;
        return opened;
    }

    public float frameRate() {
        return frameRate;
    }

    public int supportedFrameRateCount() {
        return SUPPORTED_FRAME_RATES.length;
    }

    public float supportedFrameRate(int index) {
        return index < SUPPORTED_FRAME_RATES.length ? SUPPORTED_FRAME_RATES[index] : 0;
    }

    public boolean setFocusMode(int focusMode) {
        return opened;
    }

    public boolean start() {
        return opened;
    }

    public boolean stop() {
        return opened;
    }

    public void dispose() {
        opened = false;
    }

    public CameraCalibration cameraCalibration() {
        return new CameraCalibration();
    }

    /** OpenGL perspective projection (column-major) for the camera image's aspect. */
    public Matrix44F projectionGL(float near, float far) {
        float f = (float) (1 / Math.tan(Math.toRadians(FIELD_OF_VIEW_Y) / 2));
        float aspect = (float) size.data[0] / size.data[1];
        return new Matrix44F(
                f / aspect, 0, 0, 0,
                0, f, 0, 0,
                0, 0, (far + near) / (near - far), -1,
                0, 0, 2 * far * near / (near - far), 0);
    }
}
