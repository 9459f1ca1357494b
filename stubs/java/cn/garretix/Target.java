// Stand-in for the AR engine's target: a name and a runtime id unique in the process.
package cn.garretix;

import java.util.concurrent.atomic.AtomicInteger;

public class Target {

    private static final AtomicInteger nextRuntimeID = new AtomicInteger(1);

    private final int runtimeID = nextRuntimeID.getAndIncrement();
    String name = "";
    // Set once setup succeeded; trackers load only such targets.
    boolean ready = false;

    Target() {
    }

    public String name() {
        return name;
    }

    public int runtimeID() {
        return runtimeID;
    }
}
