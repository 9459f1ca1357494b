/*
 * Keeps the image view, video TextureView and media player of one gallery pager item together, and
 * connects the player to the TextureView's surface. When the texture becomes available, a Surface
 * is wrapped around it and handed to the player, the item is marked instantiated and a one-shot
 * callback runs. When the texture is destroyed, the player is detached and the Surface released. A
 * player assigned after the texture is already available is not given the surface by this
 * listener.
 */
package ru.elvofen.app.gallery

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import android.widget.ImageView

import java.io.IOException

class GalleryRowPagerItemReferences(
    val imageView: ImageView,
    val videoView: TextureView,
    val view: ViewGroup,
    val data: ImageVideoData
) : TextureView.SurfaceTextureListener {

    /**
     * Cleared after it runs, so it fires once; a value set later runs on the next available
     * surface.
     */
    var onInstantiatedOnceCallback: (() -> Any)? = null
    var mediaPLayer: MediaPlayer? = null
    var videoSurface: Surface? = null

    var isInstantiated = false

    var imageIsPreparedState = 0
    var videoIsPreparedState = 0

    override fun onSurfaceTextureAvailable(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        // A new Surface is made for each available texture and released again in
        // onSurfaceTextureDestroyed.
        videoSurface = Surface(surface)
        try {
            mediaPLayer?.apply {
                setSurface(videoSurface)
                setOnBufferingUpdateListener { _, _ -> }
                setOnVideoSizeChangedListener { _, _, _ -> }
            }

            // Set even when no player is assigned, so it tracks the surface rather than playback.
            isInstantiated = true
            // The callback fires only on the first available surface
            if (onInstantiatedOnceCallback != null) {
                onInstantiatedOnceCallback?.invoke()
                onInstantiatedOnceCallback = null
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: SecurityException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
    }

    /**
     * Returning true means the SurfaceTexture must not be used after this call.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        isInstantiated = false
        // The player lets go of the surface, which is released; returning true lets the
        // TextureView release the texture.
        mediaPLayer?.setSurface(null)
        videoSurface?.release()
        videoSurface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
}
