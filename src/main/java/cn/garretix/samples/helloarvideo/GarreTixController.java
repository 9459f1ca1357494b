/*
 * Runs an augmented-reality session on one camera. initialize builds the camera, a frame streamer,
 * one image tracker and a QR scanner, all fed by that streamer, and start and stop run them.
 * render, called once per GL frame, peeks the latest frame, draws the camera background and drives
 * every VideoRenderer whose markerName matches a tracked target. It keeps marker names from frame
 * to frame to spot found and lost markers, and it posts scanning-animation, dot-view and QR-text
 * updates to the UI thread. Expected order: constructor, initialize, initGL, resizeGL, start,
 * render repeatedly, stop, dispose.
 */
package cn.garretix.samples.helloarvideo;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;
import android.view.View;

import cn.garretix.CameraCalibration;
import cn.garretix.CameraDevice;
import cn.garretix.CameraFrameStreamer;
import cn.garretix.Frame;
import cn.garretix.FunctorOfVoidFromPointerOfTargetAndBool;
import cn.garretix.ImageTarget;
import cn.garretix.ImageTracker;
import cn.garretix.QRCodeScanner;
import cn.garretix.Renderer;
import cn.garretix.Target;
import cn.garretix.TargetInstance;
import cn.garretix.Vec2I;
import cn.garretix.Vec4I;

import java.util.ArrayList;

import ru.elvofen.app.QRActivator;
import ru.elvofen.app.R;
import ru.elvofen.app.ScanningAnim;

public class GarreTixController {

    /**
     * initialize adds one tracker per call. Every marker load, unload and list method walks this
     * list, and dispose empties it.
     */
    public ArrayList<ImageTracker> trackers;
    private CameraDevice camera;
    private CameraFrameStreamer streamer;
    public QRCodeScanner qrScanner;
    private Renderer videobg_renderer;
    /**
     * Stays null until initGL creates it. render matches entries to tracked targets by markerName,
     * and dispose releases each entry's video before the renderer itself.
     */
    public ArrayList<VideoRenderer> video_renderers;
    public Context ct;
    private View dotView;
    /**
     * Created lazily by the add and remove methods. render drains it once per frame after the
     * frame is released.
     */
    ArrayList<CanCall> onRenderOnceJobs;
    
    /**
     * Points at the most recently constructed controller. finalize clears it only while it still
     * points at that same instance.
     */
    public static GarreTixController sharedInstance;

    /**
     * Rebuilt on every render that reaches frame processing. It holds the names present in the
     * previous frame but absent from this one, and it stays readable until the next render clears
     * it.
     */
    public ArrayList<String> currentFrameLostMarkers = new ArrayList<String>();
    /**
     * At the end of each render it becomes the list just filled for that frame, and
     * currentFrameMarkers gets a fresh list.
     */
    private ArrayList<String> previousFrameMarkers = new ArrayList<String>();
    private ArrayList<String> currentFrameMarkers = new ArrayList<String>();
    /**
     * Scratch list, refilled for each target instance, of the renderers bound to that target's
     * name.
     */
    private ArrayList<VideoRenderer> markerRenderers = new ArrayList<VideoRenderer>();
    /**
     * Renderers matched during the current frame. After the marker loop they are used to compute
     * raycastState, then cleared.
     */
    private ArrayList<VideoRenderer> currentFrameRenderers = new ArrayList<VideoRenderer>();

    /**
     * Set by resizeGL or by a change in camera rotation. It is cleared only once the camera is
     * open, so the viewport keeps being recomputed until the real camera size is known.
     */
    private boolean viewport_changed = false;
    private Vec2I view_size = new Vec2I(0, 0);
    private int rotation = 0;
    public Vec4I viewport = new Vec4I(0, 0, 1280, 720);

    /**
     * Index of the last frame examined for QR text. Any frame whose index differs from it is
     * checked once.
     */
    private int previousQrIndex = -1;
    /**
     * Holds the last QR text that was reported. The same text is not reported again, even on later
     * frames, until a different non-empty text arrives.
     */
    public String previousQrText = "";

    /**
     * Lets render start the scanning animation once. dispose resets it, so the first render after
     * reinitializing starts the animation again.
     */
    public boolean scanAnimationStarted = false;
    public boolean raycastState = false;
    /**
     * Last value read from the QR delegate. render compares against it to detect a change in
     * processing state.
     */
    public boolean qrProcessing = false;
    private boolean isInitialized = false;
    /**
     * Only used to label log lines.
     */
    private int frameCount = 0;

    /**
     * Sets trackers up before initialize, because initialize appends to that list.
     */
    public GarreTixController(Context current) {
        Log.w("GarreTixController", "malloc");
        GarreTixController.sharedInstance = this;

        trackers = new ArrayList<ImageTracker>();
        ct = current;
        qrdelegate = null;
        delegate = null;

        Log.w("GarreTixController", "malloc ok");
    }

    /**
     * Duplicates are judged by equals, so an equal job already queued is not added again. Each job
     * runs once, at the end of the next render that gets past its early returns, and is then
     * removed.
     */
    public void addOnRenderOnceHandler(CanCall job){
        if(this.onRenderOnceJobs == null){
            this.onRenderOnceJobs = new ArrayList<>();
        }
        if(!this.onRenderOnceJobs.contains(job)){
            this.onRenderOnceJobs.add(job);
        }
    }

    /**
     * Creates the list when it is missing, so a later add still works. Only an entry equal to job
     * is removed.
     */
    public void removeOnRenderOnceHandler(CanCall job){
        if(this.onRenderOnceJobs == null){
            this.onRenderOnceJobs = new ArrayList<>();
        }
        if(this.onRenderOnceJobs.contains(job)){
            this.onRenderOnceJobs.remove(job);
        }
    }

    @Override
    public void finalize() {
        Log.w("GarreTixController", " onFinalize start");
        if(GarreTixController.sharedInstance == this){
            GarreTixController.sharedInstance = null;
        }
        this.dispose();
        Log.w("GarreTixController", " onFinalize end");
    }


    /**
     * Builds a one-image JSON description whose name is imageName with every dot removed. For
     * example, "card.jpg" gets the name "cardjpg", and unloadMarker strips dots the same way to
     * find it again. The load callback only logs the outcome; no status reaches the caller.
     */
    public void loadFromImage(ImageTracker tracker, String imageName) {
        final ImageTarget target = new ImageTarget();
        String jstr = "{\n"
            + "  \"images\" :\n"
            + "  [\n"
            + "    {\n"
            + "      \"image\" : \"" + imageName + "\",\n"
            + "      \"name\" : \"" + imageName.replace(".", "") + "\"\n"
            + "    }\n"
            + "  ]\n"
            + "}";
        target.setup(jstr, 257, "");
        tracker.loadTarget(target, new FunctorOfVoidFromPointerOfTargetAndBool() {
            @Override
            public void invoke(Target target, boolean status) {
                Log.i("marker", String.format(" onLoad target (%b): %s (%d)", status, target.name(), target.runtimeID()));
            }
        });
    }
    
    //выводим в лог все загруженные маркеры
    public void listLoadedMarkers(){
        for (ImageTracker tracker:trackers) {
            java.util.List<Target> loadedTargets = tracker.targets();
            
            for(Target loadedMarker : loadedTargets){
                Log.w("arController", "list marker " + loadedMarker.runtimeID() + " name:  " + loadedMarker.name() );
            }
        }
    }
    
    /**
     * Matches target names exactly after removing dots, so "poster.png" unloads targets named
     * "posterpng". The count returned is how many unloadTarget calls were made; the per-target
     * status only reaches the log.
     */
    public int unloadMarker(String markerName) {
        String findMarkerName = markerName.replace(".", "");
        int markersUnloaded = 0;

        for (final ImageTracker tracker:trackers) {
            java.util.List<Target> loadedTargets = tracker.targets();
            
            for(final Target loadedMarker : loadedTargets){
                
                if(loadedMarker.name().equals(findMarkerName)){
                    // The count rises when the request is issued, before the callback reports a
                    // status.
                    markersUnloaded = markersUnloaded + 1;
                    tracker.unloadTarget(loadedMarker, new FunctorOfVoidFromPointerOfTargetAndBool() {
                        @Override
                        public void invoke(Target target, boolean status) {
                            // Exceptions thrown while formatting the log line are swallowed, so
                            // the callback never throws.
                            try {
                                Log.w("marker", String.format(" onUnload target (%b): %s (%d)", status, target.name(), target.runtimeID()));
                            } catch (Throwable throwable) {
                            }
                        }
                    });
                }
            }
        }
        return markersUnloaded;
    }

    //выгружаем все маркеры подходящие под имя контейнера
    public int unloadMarkersForID(String markerName) {
        int markersUnloaded = 0;
        for (final ImageTracker tracker:trackers) {
            java.util.List<Target> loadedTargets = tracker.targets();
            
            for(final Target loadedMarker : loadedTargets){
                
                if(loadedMarker.name().contains(markerName)){
                    markersUnloaded = markersUnloaded + 1;
                    tracker.unloadTarget(loadedMarker, new FunctorOfVoidFromPointerOfTargetAndBool() {
                        @Override
                        public void invoke(Target target, boolean status) {
                            try {
                                Log.w("marker", String.format(" onUnload target (%b): %s (%d)", status, target.name(), target.runtimeID()));
                            } catch (Throwable throwable) {
                            }
                        }
                    });
                }
            }
        }
        return markersUnloaded;
    }

    //загружаем маркеры из json файла
    private void loadAllFromJsonFile(ImageTracker tracker, String fileName) {
        for (final ImageTarget target : ImageTarget.setupAll(fileName, 1)) {
            tracker.loadTarget(target, new FunctorOfVoidFromPointerOfTargetAndBool() {
                @Override
                public void invoke(Target target, boolean status) {
                    try {
                        Log.i("marker", String.format(" onLoad target (%b): %s (%d)", status, target.name(), target.runtimeID()));
                    } catch (Throwable throwable) {
                    }
                }
            });
        }
    }

    /**
     * Issues one unloadTarget request for each target in each tracker, logging the status. The
     * trackers themselves stay alive and attached.
     */
    public void unloadAllMarkers() {
        for (final ImageTracker tracker:trackers) {
            java.util.List<Target> loadedTargets = tracker.targets();
            for(Target target : loadedTargets){
                tracker.unloadTarget(target, new FunctorOfVoidFromPointerOfTargetAndBool() {
                    @Override
                    public void invoke(Target target, boolean status) {
                        try {
                            Log.i("marker", String.format("onUnload target (%b): %s (%d)", status, target.name(), target.runtimeID()));
                        } catch (Throwable throwable) {
                        }
                    }
                });
            }
        }
    }

    /**
     * OnInitialize is called near the end of initialize, and OnInitGL at the end of initGL.
     */
    public interface GarreTixControllerListener {
        void OnInitialize();
        void OnInitGL();
    }
    public GarreTixControllerListener delegate;

    /**
     * Receives each newly seen QR text from render, on the render thread. render also casts
     * qrdelegate to QRActivator, so it must be one before the first frame is processed.
     */
    public interface QRtListener {
        void onQRDetected(String text);
    }
    public QRtListener qrdelegate;

    /**
     * Reuses an existing camera but creates a new streamer on every call. The camera is configured
     * only when it is not already open. If configuration fails, the method returns false before
     * creating the tracker or scanner. Otherwise later failures are ANDed into the result, the
     * remaining steps still run, and a tracker is added to trackers on each call.
     */
    public boolean initialize() {
        Log.w("EaseARController", "EaseARController will become initialize");

        // инициализация Камеры для захвата
        if(this.camera == null){
            Log.w("EaseARController", "EaseARController camera malloc");
            this.camera = new CameraDevice();
            Log.w("EaseARController", "EaseARController camera malloc ok");
        }
        
        Log.w("EaseARController", "EaseARController CameraFrameStreamer malloc");
        this.streamer = new CameraFrameStreamer();
        Log.w("EaseARController", "EaseARController CameraFrameStreamer malloc ok");


        Log.w("EaseARController", "EaseARController streamer.attachCamera(camera)");
        this.streamer.attachCamera(camera);
        Log.w("EaseARController", "EaseARController streamer.attachCamera(camera) ok");

        Log.w("EaseARController", "EaseARController camera configure (isOpen: " + (this.camera.isOpened()? "Yes -> skip" : "No")+ ")");

        boolean ok = true;
        if (!this.camera.isOpened()) {
            Log.w("EaseARController", "EaseARController camera.open");
            // Because &= evaluates its right side even when ok is already false, setSize and
            // setFrameRate still run after a failed open.
            ok &= this.camera.open(0);
            Log.w("EaseARController", "EaseARController camera.open " + (ok? "ok" : "fail"));

            Log.w("EaseARController", "EaseARController camera.setSize "+ (ok? "ok" : "fail"));
            // 1280 by 720 is also the size assumed by the default viewport.
            ok &= camera.setSize(new Vec2I(1280, 720));
            Log.w("EaseARController", "EaseARController camera.setSize "+ (ok? "ok" : "fail"));

            Log.w("EaseARController", "EaseARController camera.setFrameRate(30) "+ (ok? "ok" : "fail"));
            ok &= camera.setFrameRate(30.0f);
            Log.w("EaseARController", "EaseARController camera.setFrameRate(30) "+ (ok? "ok" : "fail"));

            ArrayList<String> frameRates = new ArrayList<String>();
            for (int i = 0; i < camera.supportedFrameRateCount(); i += 1) {
                frameRates.add(String.valueOf(camera.supportedFrameRate(i)));
            }
            Log.w("EaseARController", "EaseARController " + frameRates.toString() + " currentFrameRate: " + camera.frameRate());
            Log.w("EaseARController", "EaseARController streamer.attachCamera(camera) "+ (ok? "ok" : "fail"));
            Log.w("EaseARController", "EaseARController camera configure "+ (ok? "ok" : "fail"));
        }

        // Returns before isInitialized is set and before the tracker and scanner exist.
        if(!ok){
            Log.w("EaseARController", "EaseARController initialize FAIL skip next steps");
            return ok;
        }
        
        // ImageTracker
        Log.w("EaseARController", "EaseARController ImageTracker initialize");
        ImageTracker tracker = new ImageTracker();
        ok &= tracker.setSimultaneousNum(5);
        ok &= tracker.attachStreamer(this.streamer);
        Log.w("EaseARController", "EaseARController ImageTracker initialize "+(ok? "ok" : "fail"));

        // QRCodeScanner
        Log.w("EaseARController", "EaseARController QRCodeScanner initialize");
        qrScanner = new QRCodeScanner();
        // The scanner shares the tracker's streamer, so the frames render peeks carry both target
        // instances and QR text and index.
        ok &= qrScanner.attachStreamer(this.streamer);
        
        this.trackers.add(tracker);

        // The flag is this instance's, so another instance's dispose (e.g. from its finalize) leaves
        // it set and this instance's dispose still releases its camera.
        this.isInitialized = true;

        // The delegate is notified even when a tracker or scanner step reported failure; only the
        // returned ok reflects that.
        if((delegate != null)){
            delegate.OnInitialize();
        }

        Log.w("EaseARController", "EaseARController QRCodeScanner initialize "+(ok? "ok" : "fail"));
        Log.w("EaseARController", "EaseARController did initialized "+(ok? "ok" : "fail"));
        return ok;
    }

    /**
     * Releases resources in this order: marker lists, tracker targets and trackers, each
     * renderer's video then the renderer, the background renderer, the streamer, and finally the
     * camera. The flag and the animation are reset afterwards.
     */
    public void dispose() {
        // The flag makes repeated dispose calls, for example from both explicit use and
        // finalize, do nothing after the first.
        if(!this.isInitialized){
            Log.w("EaseARController", "EaseARController want to be disposed but it disposed allready. skip ");
            return; // already disposed
        }
        Log.w("EaseARController", "EaseARController will become disposed");

        if (previousFrameMarkers != null) {
            previousFrameMarkers.clear();
        }
        if (currentFrameMarkers != null) {
            currentFrameMarkers.clear();
        }

        // ImageTracker
        Log.w("EaseARController", "1. trackers will become disposed");
        if (this.trackers != null) {
            for (ImageTracker tracker:trackers) {
                java.util.List<Target> loadedTargets = tracker.targets();
                for(Target target : loadedTargets){
                    // A null callback is passed, so no unload status is reported during disposal.
                    tracker.unloadTarget(target, null);
                }
                tracker.dispose();
            }
            this.trackers.clear();
        }
        Log.w("EaseARController", "1. trackers did disposed");

        //ARVideo
        Log.w("EaseARController", "2. video_renderers will become disposed");
        if (this.video_renderers != null && this.video_renderers.size() > 0) {
            for (int i = 0; i < this.video_renderers.size(); i += 1) {
                VideoRenderer renderer = this.video_renderers.get(i);
                if (renderer.video != null) {
                    renderer.video.dispose();
                    // Nulling video here also ends the waiting thread that render may have
                    // started, because its loop stops when video becomes null.
                    renderer.video = null;
                }
                renderer.dispose();
            }
            this.video_renderers.clear();
        }
        Log.w("EaseARController", "2. video_renderers did disposed");

        //Renderer
        Log.w("EaseARController", "3. videobg_renderer will become disposed");
        if (this.videobg_renderer != null) {
            this.videobg_renderer.dispose();
            this.videobg_renderer = null;
        }
        Log.w("EaseARController", "3. videobg_renderer did disposed");

        //FrameStreamer
        Log.w("EaseARController", "4. streamer will become disposed");
        if(this.streamer != null){
            this.streamer.dispose();
            this.streamer = null;
        }
        
        Log.w("EaseARController", "4. streamer did disposed");

        //Camera
        if(this.camera != null){
            Log.w("EaseARController", "5. camera will become disposed");
            // Camera disposal exceptions are caught and logged, so the flag reset and the
            // animation cleanup below still run.
            try {
                this.camera.dispose();
            } catch (Exception e) {
                Log.w("EaseARController ", "camera.dispose() " + e.toString());
            }
            this.camera = null;

            Log.w("EaseARController", "5. camera did disposed");
        }


        this.isInitialized = false;
        scanAnimationStarted = false;
        ScanningAnim.Companion.dispose();

        Log.w("EaseARController", "EaseARController did become disposed");
    }

    /**
     * Needs a successful initialize: setFocusMode and qrScanner.start are called without null
     * checks. Every start is attempted, and the result is true only if all of them return true.
     */
    public boolean start() {
        boolean status = true;
        status &= (this.camera != null && this.camera.start());
        status &= (this.streamer != null && this.streamer.start());
        this.camera.setFocusMode(2);
        for (ImageTracker tracker:trackers) {
            status &= tracker.start();
        }

        status &= qrScanner.start();
        return status;
    }

    /**
     * Stops in reverse order of start: trackers first, then the streamer, camera and scanner.
     * Every stop is attempted, and a missing streamer, camera or scanner counts as failure.
     */
    public boolean stop() {
        boolean status = true;
        for (ImageTracker tracker:trackers) {
            status &= tracker.stop();
        }
        status &= (this.streamer != null && this.streamer.stop());
        status &= (this.camera != null && this.camera.stop());
        status &= (qrScanner != null && qrScanner.stop());
        return status;
    }

    /**
     * Reads glGetError until it returns GL_NO_ERROR, which clears all pending errors, and joins
     * their hex codes, for example "500h, 502h". A line is logged only when at least one error was
     * pending. It must run on a thread with a current GL context.
     */
    public static void printGlErrors(String label) {
        String errors = "";
        for (int error = GLES20.glGetError(); error != GLES20.GL_NO_ERROR; error = GLES20.glGetError()) {
            errors += (errors == null || errors.isEmpty() ? "" : ", ") + Integer.toHexString(error) + "h";
        }
        if (errors == null || errors.isEmpty()) {
            return;
        }
        Log.e("glError", errors + " " + label);
    }

    /**
     * Call on the GL thread with an Activity as ct, because it looks up the dot view. Clearing
     * both marker lists makes every marker tracked on the next frame count as newly found. A
     * fresh, empty video_renderers list replaces the old one.
     */
    public void initGL() {
        previousFrameMarkers.clear();
        currentFrameMarkers.clear();

        if (videobg_renderer != null) {
            videobg_renderer.dispose();
        }
        videobg_renderer = new Renderer();
        video_renderers = new ArrayList<VideoRenderer>();

        dotView = ((Activity)ct).findViewById(R.id.dot);

        if((delegate != null)){
            delegate.OnInitGL();
        }

    }

    /**
     * Only records the size. The viewport itself is recomputed in the next render through
     * updateViewport.
     */
    public void resizeGL(int width, int height) {
        view_size = new Vec2I(width, height);
        viewport_changed = true;
    }

    /**
     * Fits the camera image so it fills the view, preserving aspect ratio and centering it, which
     * can give negative offsets. Example: a 1280x720 camera at rotation 90 becomes 720x1280. For a
     * 1080x2340 view the scale is max(1.5, 1.828125) = 1.828125, so the viewport is 1316x2340 at x
     * = (1080-1316)/2 = -118, y = 0.
     */
    private void updateViewport() {
        CameraCalibration calib = camera != null ? camera.cameraCalibration() : null;
        int rotation = calib != null ? calib.rotation() : 0;
        if (rotation != this.rotation) {
            this.rotation = rotation;
            viewport_changed = true;
        }
        if (viewport_changed) {
            // A 1x1 fallback avoids dividing by zero while the camera is closed. viewport_changed
            // then stays true, so the viewport is recomputed once the camera opens.
            Vec2I size = new Vec2I(1, 1);
            if (camera != null && camera.isOpened())
                size = camera.size();
            if (rotation == 90 || rotation == 270) {
                //noinspection SuspiciousNameCombination
                size = new Vec2I(size.data[1], size.data[0]);
            }
            float scaleRatio = Math.max((float) view_size.data[0] / (float) size.data[0], (float) view_size.data[1] / (float) size.data[1]);
            Vec2I viewport_size = new Vec2I(Math.round(size.data[0] * scaleRatio), Math.round(size.data[1] * scaleRatio));
            viewport = new Vec4I((view_size.data[0] - viewport_size.data[0]) / 2, (view_size.data[1] - viewport_size.data[1]) / 2, viewport_size.data[0], viewport_size.data[1]);

            if (camera != null && camera.isOpened())
                viewport_changed = false;
        }
    }

    /**
     * Per frame: start the animation once, clear the screen, possibly draw only an error message,
     * then peek a frame. It then draws targets, detects lost markers, updates the animation, dot
     * and QR state, releases the frame and finally runs the queued one-shot jobs.
     */
    public void render() {
        frameCount++;

        String scanningAnimTag =  "EaseARController";
        // Анимация сканировани маркера
        if(!scanAnimationStarted && (this.ct != null)){
            scanAnimationStarted = true;

            Log.w(scanningAnimTag, "EaseARController start animation");

            ((Activity)ct).runOnUiThread(new Runnable() {
                public void run() {
                        dotView.clearAnimation();
                        dotView.setAlpha(0);
                            
                        // If the animation was already set up with this same context, it is only
                        // restarted; otherwise it is initialized with this activity's views.
                        if((ScanningAnim.Companion.get_c() == ct)) {
                            ScanningAnim.Companion.begin();
                        } else {
                            ScanningAnim.Companion.init((Activity)ct,
                                        ((Activity)ct).findViewById(R.id.scanningFrame),  
                                        ((Activity)ct).findViewById(R.id.vcircle),
                                        ((Activity)ct).findViewById(R.id.leftz),
                                        ((Activity)ct).findViewById(R.id.rightz));
                        }
                    }
            });
            Log.w(scanningAnimTag, "EaseARController start animation ok");
        }


        GLES20.glClearColor(0.f, 0.f, 0.f, 1.f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        if (videobg_renderer != null) {
            Vec4I default_viewport = new Vec4I(0, 0, view_size.data[0], view_size.data[1]);
            GLES20.glViewport(default_viewport.data[0], default_viewport.data[1], default_viewport.data[2], default_viewport.data[3]);
            // When an error message is drawn, the frame is skipped entirely, and the one-shot jobs
            // wait for a later frame.
            if (videobg_renderer.renderErrorMessage(default_viewport))
                return;
        }
        // Also returns before the job queue is drained, for example after dispose.
        if (streamer == null)
            return;
        // The peeked frame is released in the finally block, even if drawing throws.
        Frame frame = streamer.peek();
        
        currentFrameRenderers.clear();
        currentFrameLostMarkers.clear();

        try {
            updateViewport();
            GLES20.glViewport(viewport.data[0], viewport.data[1], viewport.data[2], viewport.data[3]);
            if (videobg_renderer != null) {
                videobg_renderer.render(frame, viewport);
            }

            ArrayList<TargetInstance> targetInstances = frame.targetInstances();
            for (int i = 0; i < targetInstances.size(); i += 1) {
                TargetInstance targetInstance = targetInstances.get(i);
                markerRenderers.clear();
                Target target = targetInstance.target();
                int status  = targetInstance.status();
                // 3 - маркер отслеживается
                if(status == 3){
                    String markerName = target.name();
                    // A name seen twice in one frame is processed only for its first instance.
                    if( !currentFrameMarkers.contains(markerName) ){
                        currentFrameMarkers.add(markerName);

                        // Only on the first frame a name appears does each matching renderer get
                        // foundBehaviour; on later frames the renderers are only collected.
                        if(!previousFrameMarkers.contains(markerName)){

                            Log.w("arController", "MARKER FOUND  [frame: " + frameCount + "] " + target.name());

                            for (int j = 0; j < video_renderers.size(); j += 1) {
                                VideoRenderer videoRenderer = video_renderers.get(j);
                                if(videoRenderer.markerName.equals(markerName)){
                                    markerRenderers.add(videoRenderer);
                                    if( !currentFrameRenderers.contains(videoRenderer) ){
                                        currentFrameRenderers.add(videoRenderer);
                                    }
                                    videoRenderer.foundBehaviour();
                                    
                                }
                            }
                        }else{

                            for (int j = 0; j < video_renderers.size(); j += 1) {
                                VideoRenderer videoRenderer = video_renderers.get(j);
                                if(videoRenderer.markerName.equals(markerName)){
                                    markerRenderers.add(videoRenderer);
                                    if( !currentFrameRenderers.contains(videoRenderer) ){
                                        currentFrameRenderers.add(videoRenderer);
                                    }
                                }
                            }

                        }
                        // Targets that are not ImageTarget still count as present but draw
                        // nothing.
                        ImageTarget imageTarget = target instanceof ImageTarget ? (ImageTarget)target : null;
                        if (imageTarget != null) {

                            if(markerRenderers.size() > 0){
                                for (int j = 0; j < markerRenderers.size(); j += 1) {
                                    VideoRenderer videoRenderer = markerRenderers.get(j);
                                    videoRenderer.updateLayout(imageTarget.size());
                                    videoRenderer.raycast(
                                        camera.projectionGL(0.2f, 500), 
                                        targetInstance.poseGL(), imageTarget.size(), videoRenderer.layoutM44f);

                                    // inBehaviour fires when the raycast turns from miss to hit,
                                    // and outBehaviour when it turns from hit to miss.
                                    if((videoRenderer.previousRaycastResult == false)&&(videoRenderer.raycastResult ==  true)){
                                        videoRenderer.inBehaviour();
                                    } else if((videoRenderer.previousRaycastResult == true)&&(videoRenderer.raycastResult ==  false)){
                                        videoRenderer.outBehaviour();
                                    }
                
                                    // DEFAULT renderers keep drawing while fade is above zero
                                    // after the raycast misses, so they fade out. fade moves 0.05
                                    // per frame and is clamped to [0, 1], so a full fade takes 20
                                    // frames. It changes only on frames where the video texture is
                                    // available.
                                    if(((videoRenderer.raycastResult == true) || (videoRenderer.fade > 0.0f)) && (videoRenderer.tag == VideoRenderer.TAG.DEFAULT)){
                                        if(videoRenderer.video != null){
                                            // Video
                                            videoRenderer.video.update();

                                            if(videoRenderer.video.isRenderTextureAvailable()){

                                                if (videoRenderer.raycastResult == true) {
                                                    videoRenderer.fade = videoRenderer.fade + 0.05f;
                                                } else {
                                                    videoRenderer.fade = videoRenderer.fade - 0.05f;
                                                }
                                                videoRenderer.fade = Math.max(Math.min(videoRenderer.fade, 1.0f), 0.0f);
                                                videoRenderer.render(camera.projectionGL(0.2f, 500), targetInstance.poseGL(), imageTarget.size());
        
                                            }
                                             
                                        }
                                    }else if(videoRenderer.tag == VideoRenderer.TAG.DDD){
                                        // 3D
                                        videoRenderer.render(camera.projectionGL(0.2f, 500), targetInstance.poseGL(), imageTarget.size());
        
                                    }else if(videoRenderer.tag == VideoRenderer.TAG.LAYOUT){
                                        // LAYOUT

                                        if (videoRenderer.raycastResult) {
                                            // LAYOUT renderers always draw, with fade stepping
                                            // 0.05 per frame toward 1 on a hit and toward 0 on a
                                            // miss.
                                            videoRenderer.fade = videoRenderer.fade + 0.05f;
                                        } else {
                                            videoRenderer.fade = videoRenderer.fade - 0.05f;
                                        }
                            
                                        videoRenderer.fade = Math.max(Math.min(videoRenderer.fade, 1.0f), 0.0f);
                                        videoRenderer.render(camera.projectionGL(0.2f, 500), targetInstance.poseGL(), imageTarget.size());
                                    }
                                }
                            }
                            
                        } 
                    }
                } 
            }

            // For example, a previous frame of [a, b] and a current frame of [b] gives [a] as
            // lost.
            for (int j = 0; j < previousFrameMarkers.size(); j += 1) {
                String previousMarker = previousFrameMarkers.get(j);
                if(currentFrameMarkers.contains(previousMarker) == false){
                    currentFrameLostMarkers.add(previousMarker);
                }
            }

            for (int i = 0; i < video_renderers.size(); i += 1) {
                VideoRenderer videoRenderer = video_renderers.get(i);
                if ( currentFrameLostMarkers.contains(videoRenderer.markerName)) {
                    Log.w("arController", "MARKER LOST [frame: "+ frameCount +"] TAG: "+ videoRenderer.tag.toString() + " "+ videoRenderer.markerName);
                    // Lost handling is chosen in this order: a prepared video, then DDD, then
                    // LAYOUT, then a wait. LAYOUT also resets fade, so it fades in from zero when
                    // found again.
                    if (videoRenderer.video != null && videoRenderer.video.prepared) {
                        videoRenderer.lostBehaviour();
                    }else if (videoRenderer.tag == VideoRenderer.TAG.DDD) {
                        videoRenderer.lostBehaviour();
                    }else if (videoRenderer.tag == VideoRenderer.TAG.LAYOUT){
                        videoRenderer.lostBehaviour();
                        videoRenderer.fade = 0.0f;
                    }else{

                        String markerString = videoRenderer.markerName;
                        Log.w("arController", " [frame: "+ frameCount +"] <><><><><><><><><><> not prepared Yet. Wait for preparing. "+markerString);
                        (new Thread() {
                            public void run() {
                                ARVideo savedARVideo = videoRenderer.video;
                                boolean isReady = false;
                                int timeout = 100;
                                while((videoRenderer.video != null) && (isReady != true) && (timeout > 0)) {
                                    try {
                                        sleep(10);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    timeout--;
                                    // dispose may clear the video during the sleep, so it is read once.
                                    ARVideo v = videoRenderer.video;
                                    isReady = (v != null) && v.prepared;
                                }
                                
                                int timeoutMS = 10 * (100 - timeout);
                                Log.w("arController", " [frame: "+ frameCount +"] --------------------> killing videoRenderer after "+ timeoutMS +"ms "+ markerString);
                                if((videoRenderer != null) &&  (videoRenderer.video != null)){
                                    videoRenderer.lostBehaviour();
                                }else{
                                    Object currentVideo = videoRenderer != null ? videoRenderer.video : "null";
                                    Log.w("arController", " [frame: "+ frameCount +"] --------------------> kill videoRenderer after "+ timeoutMS +"ms FAIL (videoRenderer: "+videoRenderer+", videoRenderer.video: "+currentVideo+", savedARVideo: "+savedARVideo+")" + "  "+ markerString);
                                }
                            }
                        }).start();
                    }
                }
            }


            final boolean currentQRProcessing = ((QRActivator)qrdelegate).getQrProcessing();
            boolean qrChangeState = false;

            if(qrProcessing != currentQRProcessing){
                qrChangeState = true;
            }
            
            // For example, previous [a] and current [] gives lostAllMarkers; previous [] and
            // current [a] gives foundSomeMarkers.
            boolean someMarkers = (currentFrameMarkers.size() > 0);
            boolean lostAllMarkers = ((previousFrameMarkers.size() > 0) && (currentFrameMarkers.size() == 0)); // были маркеры теперь их нет
            boolean foundSomeMarkers = ((previousFrameMarkers.size() == 0) && (someMarkers == true)); // небыло маркеров теперь появились

            // UI work is posted only on these transitions, not on every frame.
            if (lostAllMarkers || foundSomeMarkers || qrChangeState) {
                Log.w("garreTixController", " onScanningAnim " +
                    " lostAllMarkers: " + (lostAllMarkers ? "Yes" : "No") + "," +
                    " foundSomeMarkers: " + (foundSomeMarkers ? "Yes" : "No") + "," + 
                    " qrChangeState: " + (qrChangeState ? "Yes" : "No") + "," +
                    " someMarkers: " + (someMarkers ? "Yes" : "No") + "," +
                    " currentQRProcessing: " + (currentQRProcessing ? "Yes" : "No")
                );
                ((Activity)this.ct).runOnUiThread(new Runnable() {
                    public void run() {
                        // While QR processing is on, the animation is hidden. Otherwise it is
                        // shown when no markers are tracked and hidden when some are.
                        if(lostAllMarkers && !currentQRProcessing) { // Если были маркеры, но теперь их нет
                            ScanningAnim.Companion.show();
                        } else if(foundSomeMarkers || currentQRProcessing){ // появились маркеры
                            ScanningAnim.Companion.hide();
                        }   else if((someMarkers != true ) && !currentQRProcessing){ // все еще маркеров нет и небыло, продолжаем искать 
                            ScanningAnim.Companion.show();
                        } else if((someMarkers == true ) && !currentQRProcessing){
                            ScanningAnim.Companion.hide();
                        }else{
                            Log.w("garreTixController", " onScanningAnim "+" NOTHING");
                        }
                    }
                });

            }

            qrProcessing = currentQRProcessing;

            // Hands the list over instead of copying it. The next frame's lost detection reads
            // this reference, and currentFrameMarkers gets a new list.
            previousFrameMarkers = currentFrameMarkers;
            currentFrameMarkers = new ArrayList<String>();

            boolean allState = false;
            for (int i = 0; i < currentFrameRenderers.size(); i += 1) {
                // True when some marker is tracked and at least one renderer matched this frame
                // reported a raycast hit.
                allState = allState || (currentFrameRenderers.get(i).raycastResult && someMarkers);
            }
            currentFrameRenderers.clear();

            boolean raycastChangeState = false;
            
            if(allState != raycastState){
                raycastChangeState = true;
            }

            raycastState = allState;
            // The dot is fully visible (1) only when markers are tracked and no renderer is hit;
            // in every other case its alpha is 0.
            final float visibleDot = (someMarkers ? 1.0f : 0.f) * (raycastState ? 0.f : 1.0f);

            // The 300 ms alpha animation is started only when the hit state or the marker presence
            // changes.
            if (raycastChangeState || lostAllMarkers || foundSomeMarkers) {              
                if(dotView != null) {
                    ((Activity)this.ct).runOnUiThread(new Runnable() {
                        public void run() {
                                dotView.clearAnimation();
                                dotView.animate().alpha(visibleDot).setDuration(300); 
                            }
                    });
                }

            }
           
            
            // QRCode Callback
            if(frame.index() != previousQrIndex) {
                previousQrIndex = frame.index();
                // Reports only non-empty text that differs from previousQrText, so repeated scans
                // of the same code stay silent until another code appears or previousQrText is
                // reset.
                if(!frame.text().equals("") && (!previousQrText.equals(frame.text()))){
                    previousQrText = frame.text();
            
                    Log.i("", "QR код обнаружен " + frame.text());
                    
                    if(qrdelegate != null){
                        qrdelegate.onQRDetected(frame.text());
                    }
                }
            }

        } finally {
            // Releases the peeked frame on every path through the try block, including exceptions.
            frame.dispose();
        }

        // appQueue
        if(onRenderOnceJobs != null){
            // Jobs run in insertion order on the render thread. A job that queues a new job during
            // its call appends it, and it also runs in this same loop. A job that re-adds itself
            // is ignored, because it is still at index 0 when it runs.
            while(onRenderOnceJobs.size() > 0 ){
                onRenderOnceJobs.get(0).call();
                onRenderOnceJobs.remove(0);
            }
        }
    }

    public interface CanCall {
        void call();
    }
}
