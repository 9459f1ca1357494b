/*
 * Starts the AR screen. It initializes Engine with the license key, builds the controller with its
 * QR and example delegates, and creates the GLView. The view is added to the preview container
 * only once camera permission is granted. Each permission request gets a serial request code
 * mapped to its callback; onRequestPermissionsResult looks the code up, removes it and reports the
 * outcome. Resume and pause are forwarded to the GL view.
 */
package cn.garretix.samples.helloarvideo;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import cn.garretix.Engine;

import java.util.HashMap;

import ru.elvofen.app.ExampleController;
import ru.elvofen.app.QRActivator;
import ru.elvofen.app.R;

public class GarreTixActivity extends AppCompatActivity {

    private static String key = "YOUR_GARRETIX_LICENSE_KEY";

    private GLView glView;

    public GarreTixController arController;
    public QRActivator qrActivator;

    private interface PermissionCallback{
        void onSuccess();
        void onFailure();
    }

    private HashMap<Integer, PermissionCallback> permissionCallbacks = new HashMap<>();
    /**
     * Incremented per request, so overlapping requests get distinct codes and distinct keys in
     * permissionCallbacks.
     */
    private int permissionRequestCodeSerial = 0;
    @TargetApi(23)
    private void requestCameraPermission(PermissionCallback callback){
        // Below API 23, or when permission is already held, success is reported synchronously with
        // no result callback.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                int requestCode = permissionRequestCodeSerial;
                permissionRequestCodeSerial += 1;
                permissionCallbacks.put(requestCode, callback);
                requestPermissions(new String[]{Manifest.permission.CAMERA}, requestCode);
            } else {
                callback.onSuccess();
            }
        } else {
            callback.onSuccess();
        }
    }


    /**
     * Codes not in the map are ignored. With the single camera permission requested here, at most
     * one onFailure call is made. onSuccess runs only when results came and none was a denial; an
     * interrupted request (no results) fails.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionCallbacks.containsKey(requestCode)) {
            PermissionCallback callback = permissionCallbacks.get(requestCode);
            // Removed before any callback runs, so a repeated result for the same code finds no
            // entry and is ignored.
            permissionCallbacks.remove(requestCode);
            boolean executed = false;
            if (grantResults.length == 0) {
                executed = true;
                callback.onFailure();
            }
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    executed = true;
                    callback.onFailure();
                }
            }
            if (!executed) {
                callback.onSuccess();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garretix);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A failed initialization is only logged; the controller and view are still built.
        if(!Engine.initialize(this, key)){
            Log.e("GarreTixController", "Initialization Failed.");
        }
        arController = new GarreTixController(this);
        // Delegates are set before the view can be attached, because attaching runs the
        // controller's initialize and start.
        arController.qrdelegate = new QRActivator(this);
        arController.delegate = new ExampleController(arController);
        glView = new GLView(this, arController);
        requestCameraPermission(new PermissionCallback() {
            @Override
            public void onSuccess() {
                ViewGroup preview = findViewById(R.id.preview);
                // Adding the view attaches it to the window, which triggers controller
                // initialize/start, so rendering begins only after permission is granted.
                preview.addView(glView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                View buttonView = findViewById(R.id.buttonLayout);
                // The GL view is added on top of the inflated layout, so the buttons are raised
                // back above it.
                buttonView.bringToFront();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(glView != null) {
            glView.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The GL view and Engine pause before the activity's own pause.
        if (glView != null) {
            glView.onPause();
        }
        super.onPause();
    }
}
