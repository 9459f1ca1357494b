/*
 * Stores a mesh's scale, position and rotation, and changes them from touch events. One finger
 * drags the angle in rotation[3], and two fingers pinch a uniform scale. The constructor registers
 * an observer for LiveSignal's TouchSignals.ALL signal, and finalize removes it; both steps are
 * posted to the main looper. The observer does nothing unless touchesEnabled is set. updateM44
 * rebuilds the m44 matrix from the current values, and while no press is active it calls
 * tickInertia, which keeps turning the angle by a shrinking step after a drag ends.
 */
package ru.elvofen.app.ddd;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import androidx.lifecycle.Observer;

import com.sun.jna.Pointer;

import ru.elvofen.app.Signals.LiveSignal;
import ru.elvofen.app.ddd.constants.TouchSignals;

    public class GLMeshTransform {
        /**
         * Created once and then rebuilt in place by every updateM44 call, so the same pointer
         * stays valid for the object's lifetime.
         */
        Pointer m44 = abc3d.i.m44_identity(null);
        Observer scrollObserver;
        float[] scale = {1f, 1f, 1f};
        float[] position = {0f, 0f, 0f};
        /**
         * The angle is kept in element 3 and is the only element the touch code changes; updateM44
         * passes it first to m44_rotate, followed by elements 0 to 2.
         */
        float[] rotation = {0f, 0f, 1f, 0f};
        float[] bounds = {0f, 0f, 0f, 0f, 0f, 0f};

        /**
         * Starts false, so the observer drops every event until this is set.
         */
        boolean touchesEnabled = false;

        boolean needUpdateM44 = true;

        /**
         * Set on a press and cleared on release; while it is true, updateM44 skips the inertia
         * step.
         */
        boolean pressDetected = false;

        /**
         * Scale at the moment the second finger lands, so a pinch multiplies the scale the gesture
         * started from instead of resetting it.
         */
        float zoomTouchDown = 1f;
        /**
         * Two pointers are packed as x0, y0, x1, y1; touchPrevious holds the previous sample,
         * touchDown the sample at press.
         */
        float[] touchDown = {0f, 0f, 0f, 0f};
        float[] touchPrevious = {0f, 0f, 0f, 0f};
        /**
         * Change since the previous sample, with x taken as previous minus current; element 0 also
         * carries the spin that tickInertia decays.
         */
        float[] touchDelta = {0f, 0f, 0f, 0f};

        GLMeshTransform() {
            Log.w("alloc", "GLMeshTransform " + this);
            initScrollEvent();
        }

        @Override
        protected void finalize() throws Throwable {
            Log.w("dealloc", "GLMeshRenderer " + this);
            deinitScrollEvents();
            super.finalize();
        }

        void deinitScrollEvents() {
            // Copied to a local because the field is cleared below before the posted runnable
            // runs.
            Observer obs = scrollObserver;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LiveSignal.Companion.get(TouchSignals.ALL.getValue()).removeObserver(obs);
                }
            });
            scrollObserver = null;
        }

        void initScrollEvent() {
            // Kept both in the final local, for the registration runnable, and in the field, so
            // deinitScrollEvents can remove it later.
            final Observer observer = scrollObserver = new Observer<MotionEvent>() {
                @Override
                public void onChanged(MotionEvent event) {
                    if (!touchesEnabled) return;

                    Log.w("TOUCH EVENT", "action: " + event.getAction() + " touches: " + event.getPointerCount() +
                            " actionIndex: " + event.getActionIndex() + ", pointerId[0, 1]: " + "[" + event.getPointerId(0) + ", " + (event.getPointerCount() > 1 ? event.getPointerId(1) : "-") + "]");

                    // Worked example: a move from x=300 to x=250 gives touchDelta[0]=50 and adds
                    // 50/500*π ≈ 0.314 to the angle, so dragging left increases the angle.
                    if (event.getPointerCount() == 1) { //rotate
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                pressDetected = true;

                                touchPrevious[0] = touchDown[0] = event.getX();
                                touchPrevious[1] = touchDown[1] = event.getY();

                                // Zeroing here means a tap with no movement leaves no spin after
                                // release.
                                touchDelta[1] = touchDelta[0] = 0;
                                break;
                            case MotionEvent.ACTION_UP:
                                // touchDelta[0] keeps the last move's value, which tickInertia
                                // then decays.
                                pressDetected = false;
                                break;
                            case MotionEvent.ACTION_MOVE:
                                touchDelta[0] = -event.getX() + touchPrevious[0];
                                touchDelta[1] = event.getY() - touchPrevious[1];

                                touchPrevious[0] = event.getX();
                                touchPrevious[1] = event.getY();

                                rotation[3] += touchDelta[0] / 500f * Math.PI;
                                break;
                        }
                    } else if (event.getPointerCount() == 2) { //scale
                        // getAction() is compared without masking, so the pointer index is part of
                        // the value: ACTION_POINTER_2_DOWN matches index 1 going down,
                        // ACTION_POINTER_UP matches index 0 lifting, and ACTION_POINTER_2_UP
                        // matches index 1 lifting.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_POINTER_2_DOWN:
                                pressDetected = true;

                                zoomTouchDown = scale[0];//last scale

                                touchPrevious[0] = touchDown[0] = event.getX(0);
                                touchPrevious[1] = touchDown[1] = event.getY(0);

                                touchPrevious[2] = touchDown[2] = event.getX(1);
                                touchPrevious[3] = touchDown[3] = event.getY(1);

                                touchDelta[1] = touchDelta[0] = 0;
                                touchDelta[3] = touchDelta[2] = 0;
                                break;
                            case MotionEvent.ACTION_POINTER_UP:
                            case MotionEvent.ACTION_POINTER_2_UP:
                                // Zeroing the x delta means a pinch that ends this way spins
                                // nothing unless the remaining finger moves.
                                touchDelta[1] = touchDelta[0] = 0;
                                // The finger that stays gives the previous sample for the
                                // one-finger turn that follows.
                                touchPrevious[0] = event.getX(1 - event.getActionIndex());
                                touchPrevious[1] = event.getY(1 - event.getActionIndex());
                                break;
                            case MotionEvent.ACTION_MOVE:
                                touchDelta[0] = -event.getX(0) + touchPrevious[0];
                                touchDelta[1] = event.getY(0) - touchPrevious[1];

                                touchDelta[2] = -event.getX(1) + touchPrevious[2];
                                touchDelta[3] = event.getY(1) - touchPrevious[3];

                                touchPrevious[0] = event.getX(0);
                                touchPrevious[1] = event.getY(0);

                                touchPrevious[2] = event.getX(1);
                                touchPrevious[3] = event.getY(1);

                                // The scale compares the current finger distance with the distance
                                // at press, not with the previous sample. Example: fingers 200 px
                                // apart at press and 300 px now, with zoomTouchDown 1.5, give
                                // 1.5*300/200 = 2.25.
                                float dx = touchDown[2] - touchDown[0];
                                float dy = touchDown[3] - touchDown[1];
                                float touchDownDistance = (float) Math.sqrt(dx * dx + dy * dy);

                                dx = touchPrevious[2] - touchPrevious[0];
                                dy = touchPrevious[3] - touchPrevious[1];
                                float touchPreviousDistance = (float) Math.sqrt(dx * dx + dy * dy);

                                float postScale = zoomTouchDown * (touchPreviousDistance / touchDownDistance);
                                scale[2] = scale[1] = scale[0] = postScale;
                                break;
                        }
                    }
                }
            };

            // Registration goes through the main looper, as removal does, so the two run in the
            // order they were posted on that thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    LiveSignal.Companion.get(TouchSignals.ALL.getValue()).observeForever(observer);
                }
            });
        }

        /**
         * Calls are made in this order: m44_identity, m44_rotate, m44_translate, m44_scale,
         * m44_transpose. Only m44_scale's return value is checked for an error.
         */
        void updateM44() {
            needUpdateM44 = false;

            abc3d.i.m44_identity(m44);

            abc3d.i.m44_rotate(m44, rotation[3], rotation[0], rotation[1], rotation[2]);
            abc3d.i.m44_translate(m44, position[0], position[1], position[2]);
            int error = abc3d.i.m44_scale(m44, scale[0], scale[1], scale[2]);
            abc3d.i.m44_transpose(m44);

            if (error != 0) {
                Log.e("transform", "--GLMeshTransform-- updateM44 fail m44 is nil error: " + error);
            }

            // This runs after the matrix is built, so the angle it changes first shows up in the
            // next updateM44 call.
            if (!pressDetected) {
                tickInertia();
            }
        }

        /**
         * Each call multiplies the delta by 0.85 until it falls below the threshold. A release at
         * delta 50 takes about 104 calls to stop and adds about 50*0.85/0.15/500*π ≈ 1.78 radians
         * in total.
         */
        void tickInertia() {
            float threshold = 0.000001f;

            if (Math.abs(touchDelta[0]) > threshold) {
                touchDelta[0] *= 0.85f;
                rotation[3] += touchDelta[0] / 500f * Math.PI;
            }
        }

        /**
         * Logs a 16-element array as four rows of four values, with indices 0 to 3 on the first
         * row, each shown with its sign and two decimals.
         */
        void printM44(String title, float[] m44) {
            String s = String.format(title + "-\n");
            s += String.format("---------------------------------\n");
            s += String.format("| %+2.2f | %+2.2f | %+2.2f | %+2.2f |\n", m44[0], m44[1], m44[2], m44[3]);
            s += String.format("| %+2.2f | %+2.2f | %+2.2f | %+2.2f |\n", m44[4], m44[5], m44[6], m44[7]);
            s += String.format("| %+2.2f | %+2.2f | %+2.2f | %+2.2f |\n", m44[8], m44[9], m44[10], m44[11]);
            s += String.format("| %+2.2f | %+2.2f | %+2.2f | %+2.2f |\n", m44[12], m44[13], m44[14], m44[15]);
            s += String.format("---------------------------------\n");
            Log.w("render", s);
        }
    }
