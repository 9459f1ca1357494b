// Stand-in for the AR engine's image tracker: it holds the loaded targets and, through the
// streamer it is attached to, reports them tracked in each frame (at most simultaneousNum).
package cn.garretix;

import java.util.ArrayList;

public class ImageTracker {

    private final ArrayList<Target> targets = new ArrayList<Target>();
    private int simultaneousNum = 1;

    public synchronized boolean setSimultaneousNum(int num) {
        simultaneousNum = num;
        return true;
    }

    public boolean attachStreamer(CameraFrameStreamer streamer) {
        streamer.trackers.add(this);
        return true;
    }

    public boolean start() {
        return true;
    }

    public boolean stop() {
        return true;
    }

    public void loadTarget(Target target, FunctorOfVoidFromPointerOfTargetAndBool callback) {
        boolean status;
        synchronized (this) {
            status = target.ready && !targets.contains(target);
            if (status) {
                targets.add(target);
            }
        }
        if (callback != null) {
            callback.invoke(target, status);
        }
    }

    public void unloadTarget(Target target, FunctorOfVoidFromPointerOfTargetAndBool callback) {
        boolean status;
        synchronized (this) {
            status = targets.remove(target);
        }
        if (callback != null) {
            callback.invoke(target, status);
        }
    }

    /** A copy, so callers may unload while they walk it. */
    public synchronized ArrayList<Target> targets() {
        return new ArrayList<Target>(targets);
    }

    public void dispose() {
    }

    synchronized void track(ArrayList<TargetInstance> instances) {
        for (int i = 0; i < targets.size() && i < simultaneousNum; i += 1) {
            instances.add(new TargetInstance(targets.get(i)));
        }
    }
}
