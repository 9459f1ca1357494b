/*
 * Hosts the controller's OpenGL ES 2 rendering in a GLSurfaceView and feeds it surface and window
 * lifecycle events. The renderer thread's init, resize and draw calls and the UI thread's
 * initialize/start and stop/dispose all lock the controller object, so none of them overlap. A
 * custom context factory and config chooser are installed before the renderer. Resume and pause
 * are forwarded to Engine around the GL thread, and every touch event is posted to LiveSignal
 * channels keyed by TouchSignals.
 */
package cn.garretix.samples.helloarvideo;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

import cn.garretix.Engine;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import ru.elvofen.app.Signals.LiveSignal;
import ru.elvofen.app.ddd.constants.TouchSignals;

public class GLView extends GLSurfaceView {
    public GarreTixController garreTixController;

    /**
     * Last surface size from onSurfaceChanged. The fields are static, so they are shared by every
     * GLView and hold the size of whichever surface changed most recently.
     */
    public static int width;
    public static int height;


    public GLView(Context context, GarreTixController controller) {
        super(context);
        Log.w("GLView", "GLView {" + getId() + "} onCreate start");

        // GLSurfaceView requires both of these to be set before setRenderer, and throws
        // IllegalStateException otherwise.
        setEGLContextFactory(new ContextFactory());
        setEGLConfigChooser(new ConfigChooser());
        garreTixController = controller;
        setRenderer(new Renderer() {
            public void onDrawFrame(GL10 gl) {
                synchronized (garreTixController) {
                    garreTixController.render();
                }
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
                synchronized (garreTixController) {
                    GLView.width = width;
                    GLView.height = height;
                    garreTixController.resizeGL(width, height);
                }
            }

            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                synchronized (garreTixController) {
                    garreTixController.initGL();
                }
            }
        });
        setZOrderMediaOverlay(true);
        Log.w("GLView", "GLView {" + getId() + "} onCreate end");
    }

    @Override
    protected void onAttachedToWindow() {
        Log.w("GLView", "GLView {" + getId() + "} onAttachedToWindow start");
        super.onAttachedToWindow();
        // Attaching is where the controller is brought up; start runs only when initialize reports
        // success.
        synchronized (garreTixController) {
            if (garreTixController.initialize()) {
                garreTixController.start();
            }
        }
        Log.w("GLView", "GLView {" + getId() + "} onAttachedToWindow end");
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.w("GLView", "GLView {" + getId() + "} onDetachedFromWindow start");
        // Stop and dispose run before super tears down the GL thread. They hold the lock so they
        // cannot interleave with a render call.
        synchronized (garreTixController) {
            garreTixController.stop();
            garreTixController.dispose();
        }
        super.onDetachedFromWindow();
        Log.w("GLView", "GLView {" + getId() + "} onDetachedFromWindow end");
    }

    public void onResume() {
        Log.w("GLView", "GLView {" + getId() + "} onResume start");
        super.onResume();
        // Engine resumes after the GL thread and, in onPause, pauses before it, so the two stop in
        // the reverse order of starting.
        Engine.onResume();
        Log.w("GLView", "GLView {" + getId() + "} onResume end");
    }

    public void onPause() {
        Log.w("GLView", "GLView {" + getId() + "} onPause start");
        Engine.onPause();
        super.onPause();
        Log.w("GLView", "GLView {" + getId() + "} onPause end");
    }

    private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION = 12440;

        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // The attribute list asks for a client version 2 context, matching the ES2 renderable
            // bit the config chooser requires.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attrib_list);
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] num_config = new int[1];
            int[] configSpec = {
                    EGL10.EGL_RED_SIZE, 4,
                    EGL10.EGL_GREEN_SIZE, 4,
                    EGL10.EGL_BLUE_SIZE, 4,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };

            // The first call passes no array and only counts matching configs, so the second call
            // can allocate an array of exactly that size.
            egl.eglChooseConfig(display, configSpec, null, 0, num_config);

            int numConfigs = num_config[0];

            // Throwing here fails GL setup when the display has no ES2 config with at least 4 bits
            // per colour channel.
            if (numConfigs <= 0) {
                throw new IllegalArgumentException("fail to choose EGL configs");
            }

            EGLConfig[] configs = new EGLConfig[numConfigs];
            egl.eglChooseConfig(display, configSpec, configs, numConfigs, num_config);
            for (EGLConfig config : configs) {
                int[] d = new int[1];
                // A failed attribute query counts as 0, so that config cannot pass the depth or
                // colour checks.
                int d_ = egl.eglGetConfigAttrib(display, config, EGL10.EGL_DEPTH_SIZE, d) ? d[0] : 0;
                if (d_ >= 16) {
                    int[] r = new int[1];
                    int r_ = egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, r) ? r[0] : 0;
                    int[] g = new int[1];
                    int g_ = egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, g) ? g[0] : 0;
                    int[] b = new int[1];
                    int b_ = egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, b) ? b[0] : 0;
                    int[] a = new int[1];
                    int a_ = egl.eglGetConfigAttrib(display, config, EGL10.EGL_ALPHA_SIZE, a) ? a[0] : 0;
                    // Prefers a depth buffer of 16 bits or more with exactly 8/8/8 colour and no
                    // alpha. A config with 8 alpha bits is skipped even if everything else
                    // matches.
                    if (r_ == 8 && g_ == 8 && b_ == 8 && a_ == 0) {
                        return config;
                    }
                }
            }
            // With no preferred match, the first config the driver returned is used.
            return configs[0];
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Every event goes to ALL. Extra-finger pointer down/up and cancel match no case below, so
        // they reach only ALL.
        LiveSignal.Companion.get(TouchSignals.ALL.getValue()).setValue(motionEvent);
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                LiveSignal.Companion.get(TouchSignals.DOWN.getValue()).setValue(motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                LiveSignal.Companion.get(TouchSignals.UP.getValue()).setValue(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                LiveSignal.Companion.get(TouchSignals.MOVE.getValue()).setValue(motionEvent);
                break;
        }
        // Returning true consumes the gesture, so the later move and up events keep arriving here.
        return true;
    }
}
