// Stand-in for the AR engine's camera frame: its index and tracked target instances; the
// stand-in reads no QR codes, so its text is empty.
package cn.garretix;

import java.util.ArrayList;

public class Frame {

    private final int index;
    private final ArrayList<TargetInstance> targetInstances;

    Frame(int index, ArrayList<TargetInstance> targetInstances) {
        this.index = index;
        this.targetInstances = targetInstances;
    }

    public int index() {
        return index;
    }

    public String text() {
        return "";
    }

    public ArrayList<TargetInstance> targetInstances() {
        return targetInstances;
    }

    public void dispose() {
    }
}
