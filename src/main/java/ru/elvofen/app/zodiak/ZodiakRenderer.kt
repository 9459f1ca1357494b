/*
 * Draws an inflated zodiac layout as a textured quad over a tracked marker, split into per-element
 * tiles that dim on hover or selection and react to touches. bitmapFromView renders the whole
 * layout once into the main texture, records each child's fractional rectangle and builds a
 * collider for it. Picking an element saves its index, fetches its data on a worker thread and
 * observes the returned LiveData on the main looper. The observer stores the result and raises
 * needUpdateContent; the next render call turns that into a bitmap of the centre panel, a second
 * texture and one shareable content tile drawn after the main tiles. effectValue, animated from 0
 * to 1, drives both the blend state and the shader's reveal along U.
 */
package ru.elvofen.app.zodiak

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.media.MediaPlayer
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import cn.garretix.Matrix44F
import cn.garretix.Vec2F
import cn.garretix.samples.helloarvideo.GarreTixActivity
import cn.garretix.samples.helloarvideo.GarreTixController

import java.nio.FloatBuffer
import kotlin.concurrent.thread

import ru.elvofen.app.IndexModel
import ru.elvofen.app.LayoutRenderer
import ru.elvofen.app.MyApp
import ru.elvofen.app.R
import ru.elvofen.app.ddd.GLTouchableQuad
import ru.elvofen.app.ddd.TouchableToggleGroup
import ru.elvofen.app.httpFix
import ru.elvofen.app.loadVar
import ru.elvofen.app.openLink
import ru.elvofen.app.saveVar
import ru.elvofen.app.share
import ru.elvofen.app.zodiak.API.ZodiakAPI
import ru.elvofen.app.zodiak.API.ZodiakConfig
import ru.elvofen.app.zodiak.API.ZodiakResponseData
import ru.elvofen.app.zodiak.API.ZodiakResponseDataWrapper

/**
 * Extends LayoutRenderer with tile geometry, an extra per-vertex dim attribute and a second
 * texture for the centre panel; the colliders, observers, bitmap and player it owns are released
 * in dispose.
 */
open class ZodiakRenderer(data: IndexModel, arMapIndex: Int) : LayoutRenderer(data, arMapIndex) {

    /**
     * One tile: rectRender is the view's rectangle as fractions of the root view, used both as
     * texture coordinates and to inset the marker quad, and collider takes the touches for the
     * same area.
     */
    class Button(val name: String, val rectRender: RectF, val collider: GLTouchableQuad) {
        var effect = 1.0f
        var duration = 1.0f
        var delay = 0.0f
    }

    /**
     * Created on the first playSound call and reused for later taps; dispose stops and releases
     * it.
     */
    protected open var mp: MediaPlayer? = null

    /**
     * Stops every collider from listening before dropping the lists, so no click reaches a
     * disposed renderer, then detaches the pending LiveData, frees the content bitmap and releases
     * the player.
     */
    override fun dispose() {
        super.dispose()

        buttons.forEach {
            it.collider.stopTouchListening()
        }
        contentButtons.forEach { it.collider.stopTouchListening() }

        // Emptying touchables lets initCollidersIfNeed refill it if buttons are rebuilt later.
        buttons = ArrayList<Button>()
        touchables.clear()

        // Observers are removed only when the controller's context is a GarreTixActivity; the
        // reference is dropped either way.
        if (previewLiveResult != null) {
            (GarreTixController.sharedInstance.ct as? GarreTixActivity)?.let {
                previewLiveResult?.removeObservers(it)
            }
            previewLiveResult = null
        }

        cachedView = null

        // The content collider that reads this bitmap on click has already stopped listening
        // above.
        contentBmp?.recycle()
        contentBmp = null

        mp?.stop()
        mp?.reset()
        mp?.release()
        mp = null

        Log.w("collider", "dispose $this")
    }

    /**
     * Blending is switched on only while fade times effectValue is below 1, so fragments the
     * shader made transparent during the reveal are blended away; at 1 the state is left as super
     * set it.
     */
    override fun setupBlending() {
        super.setupBlending()

        if ((fade * effectValue) < 1.0f) {
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
        }
    }

    /**
     * Progress from 0 to 1, set by showEffect's ObjectAnimator through the generated setter, so
     * the property must stay public under this name; it is multiplied by fade for the shader
     * uniform and the blending check.
     */
    var effectValue = 0.0f

    /**
     * The LiveData currently observed, kept so waitForData and dispose can remove its observers
     * before it is replaced.
     */
    var previewLiveResult: MutableLiveData<ZodiakResponseDataWrapper>? = null

    /**
     * Placeholder before any response: the first ZodiakConfig element's icon, title and interval
     * with empty text, falling back to empty strings when the application or its resources are not
     * available yet.
     */
    var contentViewModel = ZodiakResponseDataWrapper(ZodiakState.UNDEFINED, ZodiakResponseData(
        ZodiakConfig.element[0].icon,
        MyApp.self?.applicationContext?.resources?.getString(ZodiakConfig.element[0].title) ?: "",
        MyApp.self?.applicationContext?.resources?.getString(ZodiakConfig.element[0].interval) ?: "",
        ""
    ))

    /**
     * Root layout from the last bitmapFromView call, kept so updateContentBmpIfNeed can refill and
     * redraw its centre panel later.
     */
    var cachedView: ViewGroup? = null

    /**
     * Set by the LiveData observer and cleared by updateContentBmpIfNeed once the panel views are
     * filled.
     */
    var needUpdateContent = false

    /**
     * Bitmap of the centre panel alone; it is uploaded as the content texture and passed to share
     * when the content tile is clicked.
     */
    var contentBmp: Bitmap? = null

    /**
     * Holds at most one tile, the centre panel, which is drawn and raycast apart from buttons and
     * is never added to touchables.
     */
    var contentButtons = arrayListOf<Button>()

    /**
     * Runs from render every frame but works only after new data arrived. A missing view, data or
     * application returns with needUpdateContent still true, so the next frame tries again.
     */
    open fun updateContentBmpIfNeed() {
        if (!needUpdateContent) {
            return
        }

        val cachedView = this.cachedView ?: return

        val app = MyApp.self ?: return
        val appContext = app.applicationContext ?: return
        val contentData = contentViewModel.data ?: return

        val viewport = cachedView.findViewById<ViewGroup>(R.id.markerViewport) ?: return
        val contentRoot = cachedView.findViewById<ViewGroup>(R.id.centerContent) ?: return

        val icon = contentRoot.findViewById<ImageView>(R.id.icon) ?: return
        val title = contentRoot.findViewById<TextView>(R.id.titleZodiak) ?: return
        val interval = contentRoot.findViewById<TextView>(R.id.interval) ?: return
        val forcast = contentRoot.findViewById<CircleTextView>(R.id.forcast) ?: return

        val titleText = contentData.title
        val intervalText = contentData.interval
        val forcastText = contentData.text
        // The icon resource must decode to a BitmapDrawable, because its bitmap is handed straight
        // to the ImageView.
        val iconDrawable = appContext.resources.getDrawable(contentData.icon) as BitmapDrawable

        // configureView hid the panel so the main texture lacks it; making it visible lets it draw
        // into its own bitmap.
        contentRoot.visibility = View.VISIBLE
        icon.setImageBitmap(iconDrawable.bitmap)
        title.text = titleText
        interval.text = intervalText
        forcast.text = forcastText

        // Cleared before drawing, so from here the update counts as consumed.
        needUpdateContent = false

        // Measuring the root again picks up the new texts, giving centerContent a fresh measured
        // size for the bitmap.
        cachedView?.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )

        // A new bitmap sized to centerContent's measured size; the last one is kept for sharing.
        val bmp = Bitmap.createBitmap(contentRoot.measuredWidth, contentRoot.measuredHeight, Bitmap.Config.ARGB_8888)

        // Layout places centerContent inside the root; getViewUV and getViewLayout use that
        // position for the new content tile.
        cachedView?.layout(0, 0, cachedView.measuredWidth, cachedView.measuredHeight)

        val matrix = Matrix()
        val canvas = Canvas(bmp)

        matrix.reset()
        matrix.setTranslate(contentRoot.left.toFloat(), contentRoot.top.toFloat())

        val mat = Matrix()
        mat.reset()
        mat.setScale(contentRoot.measuredWidth.toFloat() / cachedView.measuredWidth, contentRoot.measuredHeight.toFloat() / cachedView.measuredHeight)

        matrix.postConcat(mat)

        // View.draw works in the panel's own coordinates, so the bitmap holds just the panel from
        // its top-left corner.
        contentRoot.draw(canvas)

        this.contentBmp = bmp

        // The previous content collider stops listening before it is replaced, so only one content
        // tile takes clicks.
        contentButtons.forEach { it.collider.stopTouchListening() }
        contentButtons = arrayListOf(ZodiakRenderer.Button(
            "content",
            getViewUV(contentRoot, cachedView),
            GLTouchableQuad(getViewLayout(contentRoot, viewport)).apply {
                // The bitmap is read at click time, so the content last drawn is shared.
                clickAction = {
                    val bmp = contentBmp
                    if (bmp != null) {
                        bmp.share("ttt")
                    }
                }
                startTouchListening()
            }
        ))

        // render reads both on its next pass: the first triggers the texture upload, the second
        // enables the content vertices and draw.
        needUpdateContentTexture = true
        contentButtonsIsReady = true
    }

    /**
     * Asks updateContentTextureDataIfNeed to upload contentBmp; it stays true until a bitmap is
     * present.
     */
    var needUpdateContentTexture = false
    /**
     * Becomes true once the first content tile exists and gates all content work in render.
     */
    var contentButtonsIsReady = false

    /**
     * Renders the full layout into the main bitmap, reusing bm when given, and also stores the
     * root view, computes the quad layout, builds every tile collider and restarts the reveal.
     */
    override fun bitmapFromView(view: View, bm: Bitmap?): Bitmap {
        cachedView = view as? ViewGroup
        // Must run before measure, because it changes visibility and the viewport width.
        configureView(view)

        view.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )

        // Without bm the bitmap takes the unconstrained measured size; a supplied bm is drawn into
        // at its own size.
        val bmp = bm ?: Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bmp)

        view.layout(0, 0, view.measuredWidth, view.measuredHeight)

        view.draw(canvas)

        // Both steps need the positions set by layout above.
        updateLayoutByView(view as ViewGroup)

        initButtons(view)

        showEffect()

        return bmp
    }

    /**
     * Restores the element picked before, using the key clickZodiakElement passes to saveVar, and
     * requests its data without the tap sound.
     */
    override fun onTextureBitmapReady() {
        clickZodiakElement(0.loadVar("zodiak_last_index"))
    }

    /**
     * Resets progress to 0 at once, then runs a 700 ms animation to 1 on the main looper, since
     * ObjectAnimator needs a Looper thread.
     */
    fun showEffect() {
        effectValue = 0.0f

        Handler(Looper.getMainLooper()).post {
            // With one value the animator starts from the current value read through the getter,
            // which is 0 after the reset.
            val animator = ObjectAnimator.ofFloat(this, "effectValue", 1.0f)
            animator.duration = 700
            animator.start()
        }
    }

    /**
     * True while clickZodiakElement's worker thread is requesting data; clicks meanwhile are
     * ignored.
     */
    var blockClick = false

    /**
     * Passes the combined fade to the shader and binds the main layout texture to unit 0;
     * updateContentTextureDataIfNeed later rebinds unit 0 to the content texture.
     */
    override fun setupConstants() {
        GLES20.glUniform1f(gpuFadeVar, effectValue * fade)
        GLES20.glUniformMatrix4fv(gpuPTLVar, 1, false, PTL.data, 0)

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gpuTextureId)
    }

    /**
     * Prepares the inflated layout before measuring: hides the centre panel, sizes the marker
     * viewport and shows the site button only when a site URL exists.
     */
    override fun configureView(view: View) {
        Log.w("tag", "view.tag: \"${view.tag}\"")
        val markerViewport = view.findViewById<View>(R.id.markerViewport)
        Log.w("tag", "markerViewport.tag: \"${markerViewport.tag}\"")

        // INVISIBLE keeps the panel's space in layout, unlike GONE, so its rectangle is still
        // valid when the panel is later drawn on its own.
        view.findViewById<View>(R.id.centerContent).visibility = View.INVISIBLE

        // Only the width is set, derived from the zodiak marker height dimension.
        val viewportWidth = getMarkerViewportWidthInPixelsForHeight(R.dimen.zodiak_marker_height)
        var lp = markerViewport.layoutParams
        lp.width = viewportWidth
        markerViewport.layoutParams = lp

        // A null or empty URL makes the button GONE, and initButtons then builds no collider for
        // it.
        val site = view.findViewById<ViewGroup>(R.id.siteButton)
        val siteUrl = data.meta.data?.site

        site?.apply {
            visibility = if (siteUrl.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun configureViewAtlas(view: View) {
    }

    override fun getLayout(): Int {
        return R.layout.layout_zodiak
    }

    override fun getLayoutAtlas(): Int {
        return R.layout.layout_zodiak
    }

    /**
     * Tiles in draw order: root, then the site button if present, then the twelve elements;
     * setupVertices and performRendering take their counts from this list.
     */
    var buttons = arrayListOf<Button>()
    protected open var gpuVertexDimVar = -1
    protected open var gpuConentTextureId = -1

    /**
     * Passes texture coordinates and dim through unchanged and places each vertex with PTL;
     * three-float positions get w 1.
     */
    override var vertexShader =
        "uniform mat4 PTL;\n" +
        "attribute vec4 coord;\n" +
        "attribute vec2 texcoord;\n" +
        "attribute float dim;\n" +
        "varying vec2 vtexcoord;\n" +
        "varying float vdim;\n" +
        "\n" +
        "void main(void)\n" +
        "{\n" +
        "    vtexcoord = texcoord;\n" +
        "    vdim = dim;\n" +
        "    gl_Position = PTL*coord;\n" +
        "}\n" +
        "\n"

    /**
     * A fragment keeps its alpha only where U is at most fade: at fade 0.4, U 0.3 gives
     * sign(0.1)+1 = 2 and alpha stays, U 0.6 gives sign(-0.2)+1 = 0 and alpha becomes 0. Colour is
     * scaled by dim, then raised by 1.5 - 1.5 * fade, so at 0.4 it gains 0.9 and at 1 nothing.
     */
    override var fragmentShader =
        "#ifdef GL_ES\n" +
        "precision highp float;\n" +
        "#endif\n" +
        "varying vec2 vtexcoord;\n" +
        "varying float vdim;\n" +
        "uniform sampler2D texture;\n" +
        "uniform float fade;\n" +
        "\n" +
        "void main(void)\n" +
        "{\n" +
        "     vec4 c = texture2D(texture, vtexcoord);\n" +
        "     c.a = c.a * sign(sign(fade - vtexcoord.x) + 1.0);\n" +
        "     c.rgb *= vdim;\n" +
        "     c.rgb += (1.5 - fade * 1.5);\n" +
        "     gl_FragColor = c;\n" +
        "}\n" +
        "\n"

    /**
     * Reuses the lazily created player; a tap during playback rewinds it to the start rather than
     * being ignored.
     */
    open fun playSound() {
        val mp = mp ?: MediaPlayer.create(context, R.raw.zodiak_tap).also { this.mp = it }

        if (mp.isPlaying) {
            mp.pause()
            mp.seekTo(0)
        }

        mp.start()
    }

    /**
     * Switches observation to liveResult. Removing the old observers and observing the new one are
     * both posted to the main looper, as LiveData requires, so they run in that order after this
     * returns. The controller's context must be a ComponentActivity, whose lifecycle scopes the
     * observer.
     */
    fun waitForData(liveResult: MutableLiveData<ZodiakResponseDataWrapper>) {
        val activity = GarreTixController.sharedInstance.ct as ComponentActivity

        // The lambda captures the previous LiveData, so replacing previewLiveResult below does not
        // change which one is detached.
        previewLiveResult?.let {
            Handler(Looper.getMainLooper()).post {
                it.removeObservers(activity)
            }
        }

        // Each delivered value replaces the content model and flags it for updateContentBmpIfNeed
        // on the next render.
        val observer = Observer<ZodiakResponseDataWrapper> {
            contentViewModel = it
            needUpdateContent = true
            // можем применить данные
        }

        Handler(Looper.getMainLooper()).post {
            liveResult.observe(activity, observer)
        }

        // Stored at once, before the posted observe runs, so a later call or dispose finds it.
        previewLiveResult = liveResult
    }

    /**
     * Selects element i: ignored while a request is pending, optionally plays the tap sound, then
     * saves the index and asks ZodiakAPI for that index's data on a new thread.
     */
    fun clickZodiakElement(i: Int, withSound: Boolean = false) {
        Log.w("zodiak", "clickZodiakElement(i: $i, withSound: $withSound) this: $this")
        if (blockClick) { return }

        if (withSound) { playSound() }

        // Set before the thread starts so a second tap in the meantime returns at the check above.
        blockClick = true

        thread {
            i.saveVar("zodiak_last_index")
            val liveResult = ZodiakAPI.receiveDataForIndex(i)
            waitForData(liveResult)

            // Released once waitForData has posted its work, not when data arrives, so a new
            // request can start while the old one loads.
            blockClick = false
        }
    }

    /**
     * Builds the tile list from the laid-out root: each rectRender is relative to the root view,
     * each collider layout relative to markerViewport.
     */
    fun initButtons(view: ViewGroup) {
        Log.w("collider", "initButtons $this")

        val viewport = view.findViewById<ViewGroup>(R.id.markerViewport)

        val capricornView = view.findViewById<ViewGroup>(R.id.zod1_capricorn)
        val aquariusView = view.findViewById<ViewGroup>(R.id.zod2_aquarius)
        val piscesView = view.findViewById<ViewGroup>(R.id.zod3_pisces)
        val ariesView = view.findViewById<ViewGroup>(R.id.zod4_aries)
        val taurusView = view.findViewById<ViewGroup>(R.id.zod5_taurus)
        val geminiView = view.findViewById<ViewGroup>(R.id.zod6_gemini)
        val cancerView = view.findViewById<ViewGroup>(R.id.zod7_cancer)
        val leoView = view.findViewById<ViewGroup>(R.id.zod8_leo)
        val virgoView = view.findViewById<ViewGroup>(R.id.zod9_virgo)
        val libraView = view.findViewById<ViewGroup>(R.id.zod10_libra)
        val scorpioView = view.findViewById<ViewGroup>(R.id.zod11_scorpio)
        val sagittariusView = view.findViewById<ViewGroup>(R.id.zod12_sagittarius)

        val siteButton = view.findViewById<ViewGroup>(R.id.siteButton)

        // Without a controller context no tiles are built and buttons keeps its old contents.
        val activity = GarreTixController.sharedInstance.ct ?: return

        val data = ArrayList<Button>()

        // The root tile covers the whole layout and is drawn first, under the others, but never
        // listens and is hidden from raycasts.
        data.add(Button("root", getViewUV(view, view), GLTouchableQuad(getViewLayout(view, viewport)).apply {
            isRaycastVisible = false
        }))

        val siteUrl = this.data.meta.data?.site

        if (!siteUrl.isNullOrEmpty()){
            val component = GLTouchableQuad(getViewLayout(siteButton, viewport))
            val rectRender = getViewUV(siteButton, view)

            component.clickAction = {
                (this.data.meta.data?.site)?.httpFix()?.openLink(activity)
            }
            // Raycast-visible only if configureView left the button shown.
            component.isRaycastVisible = siteButton.visibility != View.GONE

            component.startTouchListening()

            data.add(Button("site_button", rectRender, component))
        }

        val group = TouchableToggleGroup()
        var i = 0

        // This order fixes each index, 0 for capricorn through 11 for sagittarius, which
        // clickZodiakElement saves and sends to ZodiakAPI.
        for (elementView in arrayOf(
            capricornView,
            aquariusView,
            piscesView,
            ariesView,
            taurusView,
            geminiView,
            cancerView,
            leoView,
            virgoView,
            libraView,
            scorpioView,
            sagittariusView)) {
            // Copied per iteration so each selectAction keeps its own value, not the final
            // counter.
            val index = i
            i++

            val name = elementView.tag.toString()
            val component = GLTouchableQuad(getViewLayout(elementView, viewport))
            component.setToggleGroup(group)
            // Plain clicks do nothing here; the element is requested from selectAction instead.
            component.clickAction = {}
            component.selectAction = {
                Log.w("collider", "${elementView.tag} is Clicked")

                clickZodiakElement(index, true)
            }
            component.isRaycastVisible = elementView.visibility != View.GONE

            component.startTouchListening()

            val rectRender = getViewUV(elementView, view)

            data.add(Button(name, rectRender, component))
        }

        // Every collider built here, root and site included, is handed to the group.
        group.other = ArrayList(data.map { it.collider })


        buttons = data
    }

    /**
     * Stores the root view's rectangle relative to markerViewport as the quad layout.
     */
    override fun updateLayoutByView(view: ViewGroup) {
        val viewport = view.findViewById<ViewGroup>(R.id.markerViewport)
        layout = getViewLayout(view, viewport)
    }

    /**
     * Adds tile colliders to touchables once; returns when there are no tiles or touchables
     * already has at least as many entries as buttons.
     */
    override  fun initCollidersIfNeed() {
        if (touchables.size >= buttons.size || buttons.size <= 0) {
            return
        }

        buttons.forEach {
            touchables.add(it.collider)
        }
    }

    /**
     * Refreshes every tile collider and the content collider against the current camera; all three
     * arguments must be non-null.
     */
    override fun raycastColliders(projectionMatrix: Matrix44F?, cameraview: Matrix44F?, size: Vec2F?) {
        touchables.forEach {
            it.updateCollider(projectionMatrix!!, cameraview!!, size!!)
        }
        contentButtons.forEach { it.collider.updateCollider(projectionMatrix!!, cameraview!!, size!!) }

        raycastResult = true
    }

    /**
     * Uploads vertices for the main texture: six floats per vertex and two triangles per tile, so
     * 36 floats per tile; with no tiles the whole marker is one six-vertex quad.
     */
    override fun setupVertices(markerSize: Vec2F) {
        val markerWidth = markerSize.data[0]
        val markerHeight = markerSize.data[1]

        val markerTopRight = floatArrayOf(
            markerWidth / 2.0f,
            markerHeight / 2.0f,
            0.0f
        )

        val markerBottomRight = floatArrayOf(
            markerWidth / 2.0f,
            -markerHeight / 2.0f,
            0.0f
        )

        val markerBottomLeft = floatArrayOf(
            -markerWidth / 2.0f,
            -markerHeight / 2.0f,
            0.0f
        )

        val markerTopLeft = floatArrayOf(
            -markerWidth / 2.0f,
            markerHeight / 2.0f,
            0.0f
        )

        // Right corners carry U 0 and left corners U 1, so U grows toward negative X.
        var vertices = floatArrayOf(
            // X, Y, Z, U, V, dim
            markerTopRight[0], markerTopRight[1], markerTopRight[2], 0.0f, 0.0f, 1.0f,
            markerBottomRight[0], markerBottomRight[1], markerBottomRight[2], 0.0f, 1.0f, 1.0f,
            markerBottomLeft[0], markerBottomLeft[1], markerBottomLeft[2], 1.0f, 1.0f, 1.0f,

            markerTopRight[0], markerTopRight[1], markerTopRight[2], 0.0f, 0.0f, 1.0f,
            markerBottomLeft[0], markerBottomLeft[1], markerBottomLeft[2], 1.0f, 1.0f, 1.0f,
            markerTopLeft[0], markerTopLeft[1], markerTopLeft[2], 1.0f, 0.0f, 1.0f
        )

        // Example with root, site and twelve elements: 14 * 36 = 504 floats, 2016 bytes, drawn as
        // 84 vertices.
        if (buttons.size > 0) {
            vertices = FloatArray(buttons.size * 6 * 6).also { p ->
                buttons.forEachIndexed{ index, it ->

                    var dim = 0.5f
                    // Dim 0.5 halves the colour of a hovered or selected tile that is
                    // raycast-visible; hidden colliders and idle tiles stay at 1.
                    if (it.collider.isOver > 0 || it.collider.isSelected) {
                        if (!it.collider.isRaycastVisible) {
                            dim = 1.0f
                        }
                    } else {
                        dim = 1.0f
                    }

                    val offset = index * 6 * 6

                    // Each corner is the marker corner moved inward by the rectangle's fractions,
                    // with U and V from the same fractions. For a 2 by 2 marker and left 0.25,
                    // right 0.5, top 0.1, bottom 0.3, X runs 0.5 to 0 and Y 0.8 to 0.4, with U
                    // 0.25 at X 0.5.
                    val topRight = floatArrayOf(markerTopRight[0] - it.rectRender.left * markerWidth, markerTopRight[1] - it.rectRender.top * markerHeight, 0.0f, it.rectRender.left, it.rectRender.top, dim)
                    val bottomRight = floatArrayOf(markerBottomRight[0] - it.rectRender.left * markerWidth, markerBottomRight[1] + (1 - it.rectRender.bottom) * markerHeight, 0.0f, it.rectRender.left, it.rectRender.bottom, dim)
                    val bottomLeft = floatArrayOf(markerBottomLeft[0] + (1 - it.rectRender.right) * markerWidth, markerBottomLeft[1] + (1 - it.rectRender.bottom) * markerHeight, 0.0f, it.rectRender.right, it.rectRender.bottom, dim)
                    val topLeft = floatArrayOf(markerTopLeft[0] + (1 - it.rectRender.right) * markerWidth, markerTopLeft[1] - it.rectRender.top * markerHeight, 0.0f, it.rectRender.right, it.rectRender.top, dim)

                    // Written as topRight, bottomRight, bottomLeft, then topRight, bottomLeft,
                    // topLeft, the same two triangles as the default quad.
                    p[offset + 0] = topRight[0]
                    p[offset + 1] = topRight[1]
                    p[offset + 2] = topRight[2]
                    p[offset + 3] = topRight[3]
                    p[offset + 4] = topRight[4]
                    p[offset + 5] = topRight[5]

                    p[offset + 6] = bottomRight[0]
                    p[offset + 7] = bottomRight[1]
                    p[offset + 8] = bottomRight[2]
                    p[offset + 9] = bottomRight[3]
                    p[offset + 10] = bottomRight[4]
                    p[offset + 11] = bottomRight[5]

                    p[offset + 12] = bottomLeft[0]
                    p[offset + 13] = bottomLeft[1]
                    p[offset + 14] = bottomLeft[2]
                    p[offset + 15] = bottomLeft[3]
                    p[offset + 16] = bottomLeft[4]
                    p[offset + 17] = bottomLeft[5]

                    p[offset + 18] = topRight[0]
                    p[offset + 19] = topRight[1]
                    p[offset + 20] = topRight[2]
                    p[offset + 21] = topRight[3]
                    p[offset + 22] = topRight[4]
                    p[offset + 23] = topRight[5]

                    p[offset + 24] = bottomLeft[0]
                    p[offset + 25] = bottomLeft[1]
                    p[offset + 26] = bottomLeft[2]
                    p[offset + 27] = bottomLeft[3]
                    p[offset + 28] = bottomLeft[4]
                    p[offset + 29] = bottomLeft[5]

                    p[offset + 30] = topLeft[0]
                    p[offset + 31] = topLeft[1]
                    p[offset + 32] = topLeft[2]
                    p[offset + 33] = topLeft[3]
                    p[offset + 34] = topLeft[4]
                    p[offset + 35] = topLeft[5]
                }
            }
        }

        val gpuVertices = FloatBuffer.wrap(vertices)

        // Dynamic because dims change with hover and selection; the size is in bytes, four per
        // float.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, gpuVerticesBufferId)
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, gpuVertices.limit() * 4, gpuVertices, GLES20.GL_DYNAMIC_DRAW)
    }

    /**
     * Builds the content tile like setupVertices, but with U and V spanning 0 to 1, because
     * contentBmp holds only the panel. It writes the same gpuVerticesBufferId, so the tile
     * vertices there are replaced until setupVertices uploads them again.
     */
    open fun setupVertexForDinamicContent(markerSize: Vec2F) {
        if (!contentButtonsIsReady) {
            return
        }

        val markerWidth = markerSize.data[0]
        val markerHeight = markerSize.data[1]

        val markerTopRight = floatArrayOf(
            markerWidth / 2.0f,
            markerHeight / 2.0f,
            0.0f
        )

        val markerBottomRight = floatArrayOf(
            markerWidth / 2.0f,
            -markerHeight / 2.0f,
            0.0f
        )

        val markerBottomLeft = floatArrayOf(
            -markerWidth / 2.0f,
            -markerHeight / 2.0f,
            0.0f
        )

        val markerTopLeft = floatArrayOf(
            -markerWidth / 2.0f,
            markerHeight / 2.0f,
            0.0f
        )

        var vertices = floatArrayOf(
            // X, Y, Z, U, V, dim
            markerTopRight[0], markerTopRight[1], markerTopRight[2], 0.0f, 0.0f, 1.0f,
            markerBottomRight[0], markerBottomRight[1], markerBottomRight[2], 0.0f, 1.0f, 1.0f,
            markerBottomLeft[0], markerBottomLeft[1], markerBottomLeft[2], 1.0f, 1.0f, 1.0f,

            markerTopRight[0], markerTopRight[1], markerTopRight[2], 0.0f, 0.0f, 1.0f,
            markerBottomLeft[0], markerBottomLeft[1], markerBottomLeft[2], 1.0f, 1.0f, 1.0f,
            markerTopLeft[0], markerTopLeft[1], markerTopLeft[2], 1.0f, 0.0f, 1.0f
        )

        if (contentButtons.size > 0) {
            vertices = FloatArray(contentButtons.size * 6 * 6).also { p ->
                contentButtons.forEachIndexed{ index, it ->

                    var dim = 0.5f
                    // The content tile dims only while hovered and raycast-visible; selection has
                    // no effect on it.
                    if (it.collider.isOver > 0 && it.collider.isRaycastVisible) {
                        dim = 0.5f
                    } else {
                        dim = 1.0f
                    }

                    val offset = index * 6 * 6

                    // Positions follow the panel's rectangle inside the root, while texture
                    // coordinates cover all of contentBmp.
                    val topRight = floatArrayOf(markerTopRight[0] - it.rectRender.left * markerWidth, markerTopRight[1] - it.rectRender.top * markerHeight, 0.0f, 0.0f, 0.0f, dim)
                    val bottomRight = floatArrayOf(markerBottomRight[0] - it.rectRender.left * markerWidth, markerBottomRight[1] + (1 - it.rectRender.bottom) * markerHeight, 0.0f, 0.0f, 1.0f, dim)
                    val bottomLeft = floatArrayOf(markerBottomLeft[0] + (1 - it.rectRender.right) * markerWidth, markerBottomLeft[1] + (1 - it.rectRender.bottom) * markerHeight, 0.0f, 1.0f, 1.0f, dim)
                    val topLeft = floatArrayOf(markerTopLeft[0] + (1 - it.rectRender.right) * markerWidth, markerTopLeft[1] - it.rectRender.top * markerHeight, 0.0f, 1.0f, 0.0f, dim)

                    p[offset + 0] = topRight[0]
                    p[offset + 1] = topRight[1]
                    p[offset + 2] = topRight[2]
                    p[offset + 3] = topRight[3]
                    p[offset + 4] = topRight[4]
                    p[offset + 5] = topRight[5]

                    p[offset + 6] = bottomRight[0]
                    p[offset + 7] = bottomRight[1]
                    p[offset + 8] = bottomRight[2]
                    p[offset + 9] = bottomRight[3]
                    p[offset + 10] = bottomRight[4]
                    p[offset + 11] = bottomRight[5]

                    p[offset + 12] = bottomLeft[0]
                    p[offset + 13] = bottomLeft[1]
                    p[offset + 14] = bottomLeft[2]
                    p[offset + 15] = bottomLeft[3]
                    p[offset + 16] = bottomLeft[4]
                    p[offset + 17] = bottomLeft[5]

                    p[offset + 18] = topRight[0]
                    p[offset + 19] = topRight[1]
                    p[offset + 20] = topRight[2]
                    p[offset + 21] = topRight[3]
                    p[offset + 22] = topRight[4]
                    p[offset + 23] = topRight[5]

                    p[offset + 24] = bottomLeft[0]
                    p[offset + 25] = bottomLeft[1]
                    p[offset + 26] = bottomLeft[2]
                    p[offset + 27] = bottomLeft[3]
                    p[offset + 28] = bottomLeft[4]
                    p[offset + 29] = bottomLeft[5]

                    p[offset + 30] = topLeft[0]
                    p[offset + 31] = topLeft[1]
                    p[offset + 32] = topLeft[2]
                    p[offset + 33] = topLeft[3]
                    p[offset + 34] = topLeft[4]
                    p[offset + 35] = topLeft[5]
                }
            }
        }

        val gpuVertices = FloatBuffer.wrap(vertices)

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, gpuVerticesBufferId)
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, gpuVertices.limit() * 4, gpuVertices, GLES20.GL_DYNAMIC_DRAW)
    }

    /**
     * With depth testing off, overlaps resolve by draw order: later tiles in the list cover
     * earlier ones.
     */
    override fun setupDepthTesting() {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
    }

    override fun setupAttributeLocations(gpuProgramId: Int) {
        super.setupAttributeLocations(gpuProgramId)

        gpuVertexDimVar = GLES20.glGetAttribLocation(gpuProgramId, "dim")
    }

    /**
     * Stride 24 bytes: position at byte 0, UV at byte 12, dim at byte 20, matching both vertex
     * builders.
     */
    override fun setupVertexAttributes() {
        GLES20.glUseProgram(gpuProgramId)

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, gpuVerticesBufferId)
        GLES20.glEnableVertexAttribArray(gpuVertexPosVar)
        GLES20.glEnableVertexAttribArray(gpuVertexUVVar)
        GLES20.glEnableVertexAttribArray(gpuVertexDimVar)

        GLES20.glVertexAttribPointer(gpuVertexPosVar, 3, GLES20.GL_FLOAT, false, 4 * 6, 0)
        GLES20.glVertexAttribPointer(gpuVertexUVVar, 2, GLES20.GL_FLOAT, false, 4 * 6, 3 * 4)
        GLES20.glVertexAttribPointer(gpuVertexDimVar, 1, GLES20.GL_FLOAT, false, 4 * 6, 5 * 4)
    }

    /**
     * Creates a second texture for the centre panel beside the base texture, with linear filtering
     * and edge clamping; its pixels arrive from updateContentTextureDataIfNeed.
     */
    override fun setupTexture(gpuProgramId: Int) {
        super.setupTexture(gpuProgramId)

        // generate
        gpuConentTextureId = generateOneTexture()

        GarreTixController.printGlErrors("after initGl generateOneTexture() gpuConentTextureId ")

        // bind
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gpuConentTextureId)

        // filtering
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)

        // clamping
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
    }

    /**
     * Six vertices per tile when tiles exist; otherwise the base class draws.
     */
    override fun performRendering() {
        if (buttons.size > 0) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, buttons.size * 6)
        } else {
            super.performRendering()
        }
    }

    /**
     * Uses whatever vertices and texture were set just before; render calls it only after both.
     */
    open fun renderDinamicContent() {
        if (contentButtonsIsReady) {
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, contentButtons.size * 6)
        }
    }

    /**
     * The content texture is bound every frame; the upload happens only when flagged. GL keeps its
     * own copy; the bitmap stays for the content's share.
     */
    open fun updateContentTextureDataIfNeed() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gpuConentTextureId)

        if (needUpdateContentTexture) {
            // Without a bitmap the flag stays set and the upload is retried next frame.
            val bmp = contentBmp ?: return

            // Uploads the whole bitmap as level 0, replacing the texture's previous image.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bmp, GLES20.GL_UNSIGNED_BYTE, 0)

            needUpdateContentTexture = false
        }
    }

    /**
     * Runs the base render first, then builds and draws the content tile; with depth testing off
     * the panel lands over what came before.
     */
    override fun render(projectionMatrix: Matrix44F?, cameraView: Matrix44F?, size: Vec2F) {
        super.render(projectionMatrix, cameraView, size)

        // May create the content tile this frame, in which case the check below already passes.
        updateContentBmpIfNeed()

        if (contentButtonsIsReady) {


            // Order matters: bind or upload the texture, replace the vertices, then draw.
            updateContentTextureDataIfNeed()
            setupVertexForDinamicContent(size)
            renderDinamicContent()
        }
    }
}
