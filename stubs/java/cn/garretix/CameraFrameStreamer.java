// Stand-in for the AR engine's frame streamer: while started, each peeked frame has the next
// index, tracks the targets loaded into the trackers attached to this streamer and carries the
// text that an attached QR scanner reads (QRCodeScanner.inFrontOfCamera).
package cn.garretix;

import java.util.ArrayList;

public class CameraFrameStreamer {

    final ArrayList<ImageTracker> trackers = new ArrayList<ImageTracker>();
    QRCodeScanner qrScanner;
    private CameraDevice camera;
    private boolean started = false;
    private int index = 0;

    public boolean attachCamera(CameraDevice camera) {
        this.camera = camera;
        return true;
    }

    public boolean start() {
        started = camera != null;
        return started;
    }

    public boolean stop() {
        started = false;
        return true;
    }

    public Frame peek() {
        ArrayList<TargetInstance> instances = new ArrayList<TargetInstance>();
        String text = "";
        if (started) {
            index += 1;
            for (ImageTracker tracker : trackers) {
                tracker.track(instances);
            }
            if (qrScanner != null) {
                text = qrScanner.read();
            }
        }
        return new Frame(index, instances, text);
    }

    public void dispose() {
        started = false;
        trackers.clear();
        qrScanner = null;
    }
}
