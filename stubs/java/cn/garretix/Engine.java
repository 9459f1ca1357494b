// Stand-in for the AR engine SDK's entry point (the native engine is not available). The licence
// check always refuses; the activity it is given lends the app context that the engine's asset
// reads (ImageTarget, VideoPlayer) use.
package cn.garretix;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Engine {

    private static Context context;

    public static boolean initialize(Activity activity, String key) {
        context = activity.getApplicationContext();
        return false;
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /** The file at path, else the app asset of that name. */
    static InputStream open(String path) throws IOException {
        File file = new File(path);
        return file.isFile() ? new FileInputStream(file) : openAsset(path);
    }

    static InputStream openAsset(String path) throws IOException {
        if (context == null) {
            throw new FileNotFoundException(path);
        }
        return context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
    }
}
