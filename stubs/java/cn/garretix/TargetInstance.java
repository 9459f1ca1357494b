// Stand-in for the AR engine's target instance: a tracked target (status 3) at a fixed pose
// 2 units in front of the camera, facing it.
package cn.garretix;

public class TargetInstance {

    private static final int STATUS_TRACKED = 3;

    private final Target target;

    TargetInstance(Target target) {
        this.target = target;
    }

    public Target target() {
        return target;
    }

    public int status() {
        return STATUS_TRACKED;
    }

    /** Column-major OpenGL pose: no rotation, moved 2 along -z (the camera looks down -z). */
    public Matrix44F poseGL() {
        return new Matrix44F(
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, -2, 1);
    }
}
