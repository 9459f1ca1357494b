// Stand-in for the AR engine's video player: open reports ready (0) when the video exists (storage
// 1: app asset, 2: absolute path) and an error status otherwise; it decodes no frames. As a player
// that prepares while frames are pulled, it reports the status on the next updateFrame.
package cn.garretix;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class VideoPlayer {

    private static final int STATUS_READY = 0;
    private static final int STATUS_ERROR = -1;
    private static final int STORAGE_ABSOLUTE = 2;

    private boolean opened = false;
    private FunctorOfVoidFromVideoStatus pending;

    public void setRenderTexture(int texture) {
    }

    public void setVideoType(int videoType) {
    }

    public void open(String path, int storageType, FunctorOfVoidFromVideoStatus callback) {
        opened = storageType == STORAGE_ABSOLUTE ? new File(path).isFile() : assetExists(path);
        pending = callback;
    }

    private static boolean assetExists(String path) {
        try (InputStream in = Engine.openAsset(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isRenderTextureAvailable() {
        return opened;
    }

    public void play() {
    }

    public void pause() {
    }

    public void updateFrame() {
        if (pending != null) {
            FunctorOfVoidFromVideoStatus callback = pending;
            pending = null;
            callback.invoke(opened ? STATUS_READY : STATUS_ERROR);
        }
    }

    public void close() {
        opened = false;
    }

    public void dispose() {
    }
}
