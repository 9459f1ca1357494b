// Stand-in for the AR engine's target load/unload callback type.
package cn.garretix;

public interface FunctorOfVoidFromPointerOfTargetAndBool {

    void invoke(Target target, boolean status);
}
