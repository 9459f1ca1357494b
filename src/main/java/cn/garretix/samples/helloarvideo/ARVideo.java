/*
 * Wraps one VideoPlayer for a tracked AR target and joins two independent events: the player's
 * status callback marks it prepared, and onFound/onLost set found. Playback starts on whichever
 * event comes second. If onFound comes before the ready status, play is deferred to
 * setVideoStatus(0); if ready comes first, onFound plays directly. Each open method records the
 * path, binds the render texture and opens asynchronously, with setVideoStatus as the callback.
 * After dispose every method except isRenderTextureAvailable does nothing, and player failures are
 * logged instead of thrown.
 */
package cn.garretix.samples.helloarvideo;

import android.util.Log;

import cn.garretix.FunctorOfVoidFromVideoStatus;
import cn.garretix.VideoPlayer;

import com.yandex.metrica.YandexMetrica;

import ru.elvofen.app.IndexModel;
import ru.elvofen.app.MMRSExtensionsKt;

public class ARVideo {

    public VideoPlayer player = new VideoPlayer();
    /**
     * Set by status 0 and never reset here. onLost pauses only once this is set, because before
     * that nothing is playing.
     */
    public boolean prepared = false;
    /**
     * True while the target is tracked. It is cleared by onLost, or when play fails in onFound, so
     * a later ready status will not start playback.
     */
    public boolean found = false;
    public String path;
    /**
     * Set before open and cleared only by the status callback, so it stays true if open throws.
     */
    public boolean isOpening = false;
    /**
     * Once set it is never cleared, so a disposed instance cannot be reopened.
     */
    private boolean isDisposed = false;
    public int arMapIndex;
    public IndexModel data;

    public ARVideo(IndexModel video, int arMapIndex) {
        this.arMapIndex = arMapIndex;
        this.data = video;
    }

    /**
     * close and dispose each sit in their own try, so a failing close still lets dispose run. The
     * flag makes repeated calls harmless.
     */
    public void dispose() {
        if (!isDisposed) {
            isDisposed = true;
            try {
                player.close();
            } catch (Exception e) {
                Log.w("arController", "video close() fail " + e.getLocalizedMessage());
            }
            try {
                player.dispose();
            } catch (Exception e) {
                Log.w("arController", "video dispose() fail " + e.getLocalizedMessage());
            }

        }
    }

    public void openVideoFile(String path, int texid) {
        if (!isDisposed) {
            this.path = path;
            player.setRenderTexture(texid);
            player.setVideoType(0);
            isOpening = true;
            try {
                player.open(path, 1, new FunctorOfVoidFromVideoStatus() {
                    public void invoke(int status) {
                        setVideoStatus(status);
                    }
                });
            } catch (Exception e) {
                Log.w("arController", "video open() fail " + e.getLocalizedMessage());
            }
        }

    }

    /**
     * The three open methods differ only in the video type and open mode they pass. This one
     * passes type 1; the streaming variant passes type 0 with mode 2.
     */
    public void openTransparentVideoFile(String path, int texid) {
        if (!isDisposed) {
            this.path = path;
            player.setRenderTexture(texid);
            player.setVideoType(1);
            isOpening = true;
            try {
                player.open(path, 1, new FunctorOfVoidFromVideoStatus() {
                    public void invoke(int status) {
                        setVideoStatus(status);
                    }
                });
            } catch (Exception e) {
                Log.w("arController", "video open() fail " + e.getLocalizedMessage());
            }
        }
    }

    public void openStreamingVideo(String path, int texid) {
        if (!isDisposed) {
            this.path = path;
            player.setRenderTexture(texid);
            player.setVideoType(0);
            isOpening = true;
            try {
                player.open(path, 2, new FunctorOfVoidFromVideoStatus() {
                    public void invoke(int status) {
                        setVideoStatus(status);
                    }
                });
            } catch (Exception e) {
                Log.w("arController", "video open() fail " + e.getLocalizedMessage());
            }
        }
    }

    public void setVideoStatus(int status) {
        if (!isDisposed) {
            isOpening = false;
            Log.i("arController", "video: " + path + " (" + Integer.toString(status) + ")");
            // 0: ready, 1: completed
            if (status == 0) {
                prepared = true;
                // When ready but untracked, play waits for onFound. A failed play returns before
                // the report, so VIDEO_VIEW is sent only after play succeeds.
                if (found) {
                    try {
                        player.play();
                    } catch (Exception e) {
                        Log.w("arController", "video play() fail " + e.getLocalizedMessage());
                        return;
                    }
                    YandexMetrica.reportEvent("VIDEO_VIEW", MMRSExtensionsKt.getStatParamsMarker(this.data, this.arMapIndex));
                }
            } else if (status == 1) {
                // On completion play is called again only if the target is still tracked, and
                // VIDEO_VIEWED is reported only after that call succeeds.
                if (found) {
                    try {
                        player.play();
                    } catch (Exception e) {
                        Log.w("arController", "video play() fail " + e.getLocalizedMessage());
                        return;
                    }
                    YandexMetrica.reportEvent("VIDEO_VIEWED", MMRSExtensionsKt.getStatParamsMarker(this.data, this.arMapIndex));
                }
            }
        }
    }

    public void onFound() {
        if (!isDisposed) {
            found = true;
            if (prepared) {
                try {
                    player.play();
                } catch (Exception e) {
                    found = false;
                    Log.w("arController", "video play() fail " + e.getLocalizedMessage());
                }
            }
        }
    }

    public void onLost() {
        if (!isDisposed) {
            found = false;
            if (prepared) {
                try {
                    player.pause();
                } catch (Exception e) {
                    Log.w("arController", "video pause() fail " + e.getLocalizedMessage());
                }
            }
        }
    }

    public boolean isRenderTextureAvailable() {
        return player.isRenderTextureAvailable();
    }

    /**
     * Failures are logged and swallowed so an error from updateFrame does not reach the caller.
     */
    public void update() {
        if (!isDisposed) {
            try {
                player.updateFrame();
            } catch (Exception e) {
                Log.w("arController", "video updateFrame() fail " + e.getLocalizedMessage());
            }
        }
    }
}
