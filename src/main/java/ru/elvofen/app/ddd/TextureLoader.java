/*
 * Decodes image files into bitmaps shrunk by a power of two so their longer side fits a maximum
 * texture size. load does this on the calling thread, and loadAsync does it on a new thread.
 * loadAsync skips any path already listed in incompleteJobs. It hands the bitmap to the callback
 * through GarreTixController's render-once handler, which is also where the path is removed from
 * the list.
 */
package ru.elvofen.app.ddd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;

import cn.garretix.samples.helloarvideo.GarreTixController;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TextureLoader {
    static ArrayList<String> incompleteJobs = new ArrayList<String>();

    /**
     * Works out the same shrink factor as load without decoding any pixels. Example: a 5000x3000
     * image with a maximum of 2048 gives ceil(2.44)=3, rounded up to 4, so the result is 1250x750.
     */
    public static Point readSize(String path, int maxTextureSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int length = Math.max(options.outWidth, options.outHeight);

        int scale = 1;
        if (length > maxTextureSize) {
            scale = (int) Math.ceil((float) length / maxTextureSize);
            scale = upToPowerOf2(scale);
        }
        return new Point(options.outWidth / scale, options.outHeight / scale);
    }

    /**
     * Returns null on any failure, including a missing file, an undecodable image or a zero-byte
     * bitmap; the exceptions are caught and not rethrown.
     */
    static Bitmap load(String path, int maxTextureSize) {
        Bitmap bitmap = null;

        FileInputStream input = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            int length = Math.max(options.outWidth, options.outHeight);

            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inScaled = false;
            if (length > maxTextureSize) {
                int scale = (int) Math.ceil((float) length / maxTextureSize);
                scale = upToPowerOf2(scale);
                // BitmapFactory rounds inSampleSize down to a power of two, so the factor already
                // rounded up here is used as it is.
                options1.inSampleSize = scale;

            }
            input = new FileInputStream(new File(path));
            bitmap = BitmapFactory.decodeStream(input, new Rect(0, 0, 0, 0), options1);
            if (bitmap == null || bitmap.getByteCount() == 0) {
                if (bitmap == null) {
                    throw new Exception("Texture bitmap input stream is null" + " (" + path + ")");
                } else {
                    throw new Exception("Texture bitmap input stream is empty" + " (" + path + ")");
                }
            }
        } catch (IOException e) {
            bitmap = null;
        } catch (Exception e) {
            bitmap = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }

    static void loadAsync(final String path, final int maxTextureSize, final OnComplete callback) {
        // If GarreTixController.sharedInstance is null, the callback is never queued and the path
        // stays listed, so later calls for that path return at once.
        if (incompleteJobs.contains(path)) return;//already exists task

        incompleteJobs.add(path);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap b = load(path, maxTextureSize);
                if (GarreTixController.sharedInstance != null) {
                    GarreTixController.sharedInstance.addOnRenderOnceHandler(new GarreTixController.CanCall() {
                        @Override
                        public void call() {
                            // The callback may receive null. The path is removed only after the
                            // callback runs, so it can then be requested again.
                            callback.onTextureLoaderComplete(b);
                            incompleteJobs.remove(path);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Returns the smallest power of two that is at least size; for example, 3 gives 4, 4 gives 4,
     * and any value of 1 or less gives 1.
     */
    static int upToPowerOf2(int size) {
        int scale = 1;
        while (scale < size) {
            scale *= 2;
        }
        return scale;
    }

    public interface OnComplete {
        void onTextureLoaderComplete(Bitmap bitmap);
    }
}
