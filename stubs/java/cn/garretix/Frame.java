// Stand-in for the AR engine's camera frame: its index, tracked target instances and the text of
// the QR code read in it ("" for none).
package cn.garretix;

import java.util.ArrayList;

public class Frame {

    private final int index;
    private final ArrayList<TargetInstance> targetInstances;
    private final String text;

    Frame(int index, ArrayList<TargetInstance> targetInstances, String text) {
        this.index = index;
        this.targetInstances = targetInstances;
        this.text = text;
    }

    public int index() {
        return index;
    }

    public String text() {
        return text;
    }

    public ArrayList<TargetInstance> targetInstances() {
        return targetInstances;
    }

    public void dispose() {
    }
}
