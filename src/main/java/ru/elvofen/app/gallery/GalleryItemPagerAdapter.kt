/*
 * Shows each ImageVideoData as a ViewPager page that layers an ImageView over a TextureView,
 * decoding the still image on a background thread and playing the page's video through its own
 * MediaPlayer. instantiateItem inflates a page, stores a GalleryRowPagerItemReferences on the data
 * item and sizes the pager and video view from the image's aspect ratio; destroyItem releases the
 * player and clears that reference. Every load, unload, pause, resume and mute method looks the
 * reference up by index and returns quietly when it is absent. They coordinate through integer
 * states: imageIsPreparedState is 0 unloaded, 1 loading, 2 shown or 3 failed, and
 * videoIsPreparedState is 0 idle, 1 requested, 2 playing or 3 paused. Main-looper callbacks
 * recheck these states, so late results are dropped once a page is unloaded.
 */
package ru.elvofen.app.gallery

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Point
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import kotlin.math.min
import kotlin.random.Random
import ru.elvofen.app.MediaType
import ru.elvofen.app.R
import ru.elvofen.app.ddd.TextureLoader

/**
 * dataSource is shared with the caller, and each item's viewsReference field is written here, so
 * the list and the pages stay paired by index.
 */
class GalleryItemPagerAdapter(
    private val context: Context,
    val dataSource: ArrayList<ImageVideoData>
) :
    PagerAdapter() {
    private val inflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Read only by the first page's image callback, to decide whether its video starts; nothing in
     * this class changes it.
     */
    var currentPageIndex = 0
    /**
     * Height divided by width for the whole pager, capped at 1.5 and taken from page 0's image
     * when that page is instantiated.
     */
    var containerAspectRatio: Float = 1.5f

    override fun getCount(): Int = dataSource.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as the key, so a page and its key are the
        // same object and give the same string.
        return view.toString() == `object`.toString()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val viewPage = inflater.inflate(R.layout.gallery_row_page, container, false)
        val imageView: ImageView = viewPage.findViewById(R.id.galleryRowPageImage)
        val videoView: TextureView = viewPage.findViewById(R.id.galleryRowPageVideo)
        val containerViewGroup = viewPage as ViewGroup
        val viewsReference = GalleryRowPagerItemReferences(
            imageView,
            videoView,
            containerViewGroup,
            dataSource[position]
        )
        // The reference object receives the texture's surface events; loadVideo and unloadVideo
        // later read its videoSurface field.
        videoView.surfaceTextureListener = viewsReference

        // Storing the reference on the data item is how every index-based method below finds this
        // page; destroyItem sets it back to null.
        dataSource[position].viewsReference = viewsReference

        // The page is added before the sizing below, because the parent lookup needs the container
        // to already be the page's parent.
        container.addView(viewPage)

        Log.e("instantiate($position)", "metaId:${dataSource[position].id} " +
                "container:${container.hashCode().toString(16)} " +
                "viewPage:${viewPage.hashCode().toString(16)} ")

        val imageSize = TextureLoader.readSize(
            dataSource[position].imagePath.replace(
                "file://",
                ""
            ), Int.MAX_VALUE
        )
        // Height over width, so a 1080 x 1920 portrait image gives 1.778, which the next line caps
        // to 1.5.
        val imageRatio = imageSize.y.toFloat() / imageSize.x.toFloat()
        val limitedImageRatio = if (imageRatio > 1.5f) 1.5f else imageRatio

        // Falls back to the activity's decor width, then to 0; a width of 0 skips all resizing
        // below.
        val parentWidth = (containerViewGroup.parent as? ViewGroup)?.measuredWidth
            ?: ((context as? Activity)?.window?.decorView?.width ?: 0)


        // Only the first page sets the shared ratio and resizes the pager: with width 1080 and a
        // 1000 x 750 image, the ratio is 0.75 and the pager becomes 1080 x 810.
        if (position == 0) {
            containerAspectRatio = limitedImageRatio

            if (parentWidth != 0)
            (containerViewGroup.parent as ViewPager).apply {
                layoutParams = FrameLayout.LayoutParams(
                    parentWidth, (parentWidth * limitedImageRatio).toInt()
                )
                requestLayout()
            }

            // Page 0 loads its image at once and starts its video only after the bitmap arrives
            // and only if it is still the current page.
            loadImage(position) {
                if (currentPageIndex == 0) loadVideo(0, null)
            }
        }

        if (parentWidth != 0) {
            videoView.apply {
                // The video view keeps the image's shape inside the pager. With width 1080 and
                // pager ratio 0.75, an image ratio of 1.5 gives marginRatio 2 and a 540 x 810
                // view, while 0.5 gives 0.667 and a 1080 x 540 view, each centred.
                val marginRatio = imageRatio / containerAspectRatio
                if (imageRatio > containerAspectRatio)
                    layoutParams =
                        FrameLayout.LayoutParams(
                            (parentWidth / marginRatio).toInt(),
                            (parentWidth * containerAspectRatio).toInt()
                        ).apply {
                            gravity = Gravity.CENTER
                        }
                else if (imageRatio < containerAspectRatio) layoutParams =
                    FrameLayout.LayoutParams(parentWidth, (parentWidth * containerAspectRatio * marginRatio).toInt()).apply {
                        gravity = Gravity.CENTER
                    }
                else
                    layoutParams = FrameLayout.LayoutParams(
                        parentWidth, (parentWidth * containerAspectRatio).toInt()
                    ).apply {
                        gravity = Gravity.CENTER
                    }

                requestLayout()
            }
        }

        return viewPage
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        Log.e("destroyItem($position)", "ooo")
        // Positions outside the list are ignored, and so is a page whose reference was already
        // cleared.
        if (position < dataSource.size && position >= 0) {
            val viewsReference = dataSource[position].viewsReference ?: return
            val viewPage = viewsReference.view

            with(viewsReference) {
                imageView.setImageResource(0)
                // Resetting the state and isInstantiated makes a pending replay from the
                // completion listener return without touching the released player.
                videoIsPreparedState = 0
                isInstantiated = false
                mediaPLayer?.apply {
                    // stop is called only while playing; the player is then reset, released and
                    // dropped from the reference.
                    if (isPlaying) stop()
                    reset()
                    release()
                    mediaPLayer = null
                }
            }

            dataSource[position].viewsReference = null
            collection.removeView(viewPage)

        }
    }

    /**
     * Clears the bitmap and returns the state to 0, which also makes a decode still in flight
     * discard its result, since that post checks for state 1.
     */
    fun unloadImage(index: Int) {
        if (index < dataSource.size && index >= 0) {
            val viewsReference = dataSource[index].viewsReference ?: return
            if (viewsReference.imageIsPreparedState != 0)
                viewsReference.apply {
                    imageView.setImageResource(0)
                    imageIsPreparedState = 0
                }
        }
    }

    fun loadImage(index: Int, onLoad: ((Bitmap) -> Any)?) {
        if (index < dataSource.size && index >= 0) {
            val viewsReference = dataSource[index].viewsReference ?: return
            // Any non-zero state blocks a new load, so a failed load (3) is not retried until
            // unloadImage resets it.
            if (viewsReference.imageIsPreparedState != 0) return

            // Marked as loading before the thread starts, so a second call for the same index
            // returns early.
            viewsReference.imageIsPreparedState = 1

            val imagePath = dataSource[index].imagePath.replace("file://", "")

            var finalBitmap: Bitmap? = null
            // Decoding runs off the main thread; the bitmap and its fade-in, or the failed state,
            // are posted back to the main looper, and dropped if unloadImage ran meanwhile.
            Thread({
                try {
                    // The stripped path is prefixed again and read as a file URL stream; on an
                    // exception finalBitmap stays null.
                    URL("file://$imagePath").openStream().use { `is` ->
                        finalBitmap = BitmapFactory.decodeStream(`is`)
                    }
                } catch (e: MalformedURLException) {
                    Log.e("GALLERY-IMAGE-ERROR-url", e.toString())
                } catch (e: IOException) {
                    Log.e("GALLERY-IMAGE-ERROR-io", e.toString())
                }

                if (finalBitmap != null) Handler(Looper.getMainLooper()).post {
                    viewsReference.apply {
                        if (imageIsPreparedState != 1) return@post
                        imageIsPreparedState = 2
                        imageView.setImageBitmap(finalBitmap)
                        imageView.alpha = 0f
                        fadeTo(imageView, 1f, 0, 300, null)
                        // The callback gets the bitmap after the fade-in has started.
                        onLoad?.invoke(finalBitmap!!)
                    }
                } else Handler(Looper.getMainLooper()).post {
                    // Failure is recorded only if the load was not cancelled in the meantime.
                    if (viewsReference.imageIsPreparedState == 1) viewsReference.imageIsPreparedState = 3
                }
            }, "galleryLoadImage_${Random.nextInt(100, 999)}").start()
        }
    }

    fun pauseVideo(index: Int) {
        if (index < dataSource.size && index >= 0) {
            val viewsReference = dataSource[index].viewsReference ?: return

            // Only a playing video (state 2) moves to paused; it is marked 3 even if the player
            // had already stopped, so resumeVideo will start it.
            if (viewsReference.videoIsPreparedState == 2) {
                viewsReference.mediaPLayer?.apply {
                    if (isPlaying) {
                        pause()
                        Log.e("pauseVideo($index)", "actually paused")
                    } else Log.e("pauseVideo($index)", "already not played")
                    viewsReference.videoIsPreparedState = 3
                } ?: Log.e("pauseVideo($index)", "mediaPLayer is null")
            } else Log.e(
                "pauseVideo($index)",
                "videoIsPreparedState is not 2 it = ${viewsReference.videoIsPreparedState}"
            )
        }
    }

    fun resumeVideo(index: Int) {
        if (index < dataSource.size && index >= 0) {
            val viewsReference = dataSource[index].viewsReference ?: return
            // Only a paused video (state 3) is restarted.
            if (viewsReference.videoIsPreparedState == 3) {
                viewsReference.mediaPLayer?.start()
                viewsReference.videoIsPreparedState = 2
            }
        }
    }

    fun mute(muted: Boolean, index: Int) {
        if (index < dataSource.size && index >= 0) {
            val viewsReference = dataSource[index].viewsReference ?: return
            // Volume is applied only once the player is prepared, in state 2 or 3; earlier
            // requests are ignored.
            if (viewsReference.videoIsPreparedState < 2) return
            var newVolume = 1f
            if (muted) newVolume = 0f
            try {
                viewsReference.mediaPLayer?.setVolume(newVolume, newVolume)
            } catch (exception: Exception) {
                Log.i("mediaPlayer", exception.localizedMessage)
            }
        }
    }

    fun unloadVideo(index: Int) {
        if (index < dataSource.size && index >= 0) {
            val viewsReference = dataSource[index].viewsReference ?: return
            // With isInstantiated false, a later loadVideo stores its start routine in
            // onInstantiatedOnceCallback instead of running it.
            viewsReference.isInstantiated = false

            viewsReference.mediaPLayer?.apply {
                stop()
                reset()
                release()
                viewsReference.mediaPLayer = null
            }
            // A fresh player is bound to the existing surface, so the next loadVideo reuses it
            // instead of creating one.
            viewsReference.mediaPLayer = MediaPlayer()
            viewsReference.videoSurface?.apply {
                viewsReference.mediaPLayer?.setSurface(this)
            }
            viewsReference.videoIsPreparedState = 0
        }
    }

    fun loadVideo(
        index: Int,
        onLoad: ((MediaPlayer) -> Any)?,
        markerAspectRatio: Point? = null
    ) {
        if (index < dataSource.size && index >= 0) {
            val viewsReference = dataSource[index].viewsReference ?: return

            val videoPath = dataSource[index].videoPath

            val videoView = viewsReference.videoView
            viewsReference.apply {

                // Reuses the page's player, or creates one bound to videoSurface when a surface
                // exists.
                val mediaPlayer = mediaPLayer ?: MediaPlayer().also {
                    mediaPLayer = it
                    videoSurface?.apply { it.setSurface(this) }
                }

                val startInstructions: () -> Unit = {
                    with(mediaPlayer) {

                        // reset returns a reused player to the idle state that setDataSource
                        // requires.
                        reset()
                        try {
                            setDataSource(videoPath)
                            prepareAsync()
                        } catch (exception: Exception) {
                            // A failed setDataSource or prepareAsync is only logged; the state
                            // stays 1 and no listener fires.
                            Log.w("mediaPLayer", exception.localizedMessage.toString())
                        }

                        setOnPreparedListener { mp ->
                            fadeTo(videoView, 1f, 0, 400, null)
                            mp.start()
                            // The state must be 2 before mute runs, or mute would ignore the
                            // request.
                            videoIsPreparedState = 2
                            mute(dataSource[index].isMuted, index)

                            // k is the view's width over height and K the video's; the branches
                            // below choose a scale matrix from them.
                            val k = videoView.width.toFloat() / videoView.height.toFloat()
                            val K = mp.videoWidth.toFloat() / mp.videoHeight.toFloat()

                            val matrix = Matrix()
                            // arMap must be non-null here, otherwise the prepared
                            // callback throws.
                            val model = dataSource[index].fullModel
                            // The page position is used as the index into arMap, and the first
                            // media entry of that AR item picks the row in mediaTable.
                            val mediaIndex = model.arMap!![index].mediaContent[0]
                            val mediaObject = model.mediaTable!![mediaIndex]

                            // Alpha videos pack two frames into one; scale so that one half fills the view
                            if( mediaObject.type == MediaType.AR_ALPHA_V_VIDEO.value ) {
                                // Halves stacked vertically: a y scale of 2 about the top edge
                                // shows only the upper half, whose ratio is width over half the
                                // height.
                                val Kalpha = (mp.videoWidth * 2f) / mp.videoHeight
                                if( Kalpha > k ) {
                                    val scale = Kalpha / k
                                    matrix.setScale(scale, 2f, 0.5f * scale * videoView.width, 0f)
                                }
                                else {
                                    matrix.setScale(1f, 2 * k / Kalpha, 0f, 0.5f * (k / Kalpha) * videoView.height)
                                }
                            }
                            else if( mediaObject.type == MediaType.AR_ALPHA_VIDEO.value ) {
                                // Halves side by side: an x scale of 2 about the left edge shows
                                // only the left half, whose ratio is half the width over the
                                // height.
                                val Kalpha = (mp.videoWidth * 0.5f) / mp.videoHeight
                                if( Kalpha > k ) {
                                    val scale = 2 * Kalpha / k
                                    matrix.setScale(scale, 1f, 0.5f * (Kalpha / k) * videoView.width, 0f)
                                }
                                else {
                                    val scale = k / Kalpha
                                    matrix.setScale(2f, scale, 0f, 0.5f * scale * videoView.height)
                                }

                            }
                            else if (K > k) {
                                // With the numbers above, 2.667 x 1080 = 2880 is capped to 1920,
                                // so sx is 1.778; px is the view's centre, 540.
                                val scaledVideoWidth = min(K / k * videoView.width, 1920f)
                                val sx = scaledVideoWidth / videoView.width
                                val sy = 1f
                                val px = 0.5f * videoView.width
                                val py = 0f
                                Log.i(
                                    "GALLERY-VIDEO-FILL",
                                    "k = $K, K = $k\n[sx: $sx, sy: $sy, px: $px), py: $py]\nTextureView.width / height: [${videoView.width} / ${videoView.height}]\nvideo.w / H: [${mp.videoWidth} / ${mp.videoHeight}] scaledVideoWidth: $scaledVideoWidth"
                                )
                                matrix.setScale(sx, sy, px, py)
                            } else {
                                // A video narrower than the view is stretched vertically about the
                                // centre: a 1080 x 810 view (k 1.333) with a 1080 x 1920 video (K
                                // 0.5625) gets sy 2.37, so the video keeps its shape at full width
                                // and is cropped at the top and bottom.
                                matrix.setScale(
                                    1f,
                                    k / K,
                                    0.5f * videoView.width,
                                    0.5f * videoView.height
                                )
                            }

                            // The callback gets the started player before the transform is applied
                            // to the view.
                            onLoad?.invoke(mp)
                            videoView.setTransform(matrix)
                        }

                        // Fade out, then replay from the start after a short pause
                        setOnCompletionListener { mp ->
                            fadeTo(videoView, 0f, 0, 400, null)

                            val threadName = "sleepThread_${Random.nextInt(100, 999)}"
                            Thread({
                                // The sleep runs off the main thread so the 800 ms pause does not
                                // block the UI.
                                Thread.sleep(800)

                                Log.i("GALLERY-VIDEO-ERROR", threadName)

                                // Replay happens only if the video is still in state 2, so a pause
                                // (3) or an unload (0) during the wait cancels it.
                                if (viewsReference.videoIsPreparedState == 2)
                                    Handler(Looper.getMainLooper()).post {
                                        // Checked again on the main thread, because destroyItem or
                                        // unloadVideo may have run after the state check.
                                        if (!viewsReference.isInstantiated) return@post

                                        mp.seekTo(0)
                                        fadeTo(videoView, 1f, 0, 400, null)
                                        viewsReference.videoIsPreparedState = 2
                                        mp.start()
                                        mute(dataSource[index].isMuted, index)
                                    }
                            }, threadName).start()
                        }


                        setOnErrorListener { _, what, extra ->
                            Log.i(
                                "GALLERY-VIDEO-ERROR",
                                "video[$index] (what = $what, extra = $extra)"
                            )
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // go on to call the completion listener and trigger a replay.
                            true
                        }
                    }
                }

                // The request is marked before starting; if the page's surface is not ready, the
                // start routine is stored on the reference instead of running now.
                viewsReference.videoIsPreparedState = 1
                if (viewsReference.isInstantiated) startInstructions.invoke()
                else viewsReference.onInstantiatedOnceCallback = startInstructions

                Log.i(
                    "video",
                    "video[$index] starting $videoPath width: ${videoView.width} height: ${videoView.height}"
                )
            }
        }
    }

    fun fadeTo(
        view: View,
        alph: Float = 0f,
        delay: Long = 0,
        dur: Long = 400,
        endAction: (() -> Any)?
    ) {
        // Animates alpha through the view's property animator after the given delay; every caller
        // here passes a null endAction, so no end action is attached.
        view.animate().also {
            it.alpha(alph)
            it.startDelay = delay
            it.duration = dur

            endAction?.also { ea -> it.withEndAction { ea.invoke() } }
        }.start()
    }
}
