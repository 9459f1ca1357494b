// Stand-in for the AR engine's video status callback type (0: ready, 1: completed).
package cn.garretix;

public interface FunctorOfVoidFromVideoStatus {

    void invoke(int status);
}
