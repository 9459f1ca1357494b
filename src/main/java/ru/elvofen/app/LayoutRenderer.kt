package ru.elvofen.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.garretix.Matrix44F
import cn.garretix.Vec2F
import cn.garretix.samples.helloarvideo.GarreTixController
import cn.garretix.samples.helloarvideo.VideoRenderer
import java.io.File
import java.nio.FloatBuffer
import ru.elvofen.app.ddd.GLARTouchable

/**
 * Shows an Android layout as a texture on the marker. init (GL thread) makes the program, the
 * vertex buffer and the texture, then the views are inflated and drawn on the main thread and the
 * bitmap is uploaded on the GL thread, after which onTextureBitmapReady runs. The texture is the
 * atlas (getLayoutAtlas, set up by configureViewAtlas); the layout (getLayout) goes through
 * bitmapFromView, which sets it up with configureView and places the renderer by it. When both are
 * one layout, one view serves as both and its bitmap is the texture. Layouts are in the marker
 * viewport's fractions, as VideoRenderer.layout.
 */
open class LayoutRenderer(data: IndexModel, arMapIndex: Int) : VideoRenderer(data, arMapIndex) {

    init {
        tag = VideoRenderer.TAG.LAYOUT
    }

    val context: Context
        get() = GarreTixController.sharedInstance.ct

    val touchables = ArrayList<GLARTouchable>()

    /**
     * The marker setups attach a video renderer when the first media item is not the marker.
     */
    val isVideoExist: Boolean
        get() = data.arMap!![arMapIndex].let { it.mediaContent[0] != it.marker_i }

    open var vertexShader: String = "uniform mat4 PTL;\n" +
        "attribute vec4 coord;\n" +
        "attribute vec2 texcoord;\n" +
        "varying vec2 vtexcoord;\n" +
        "\n" +
        "void main(void)\n" +
        "{\n" +
        "    vtexcoord = texcoord;\n" +
        "    gl_Position = PTL*coord;\n" +
        "}\n"

    open var fragmentShader: String = "#ifdef GL_ES\n" +
        "precision highp float;\n" +
        "#endif\n" +
        "varying vec2 vtexcoord;\n" +
        "uniform sampler2D texture;\n" +
        "uniform float fade;\n" +
        "\n" +
        "void main(void)\n" +
        "{\n" +
        "     vec4 c = texture2D(texture, vtexcoord);\n" +
        "     c.a *= fade;\n" +
        "     gl_FragColor = c;\n" +
        "}\n"

    var gpuProgramId = 0
    var gpuVerticesBufferId = 0
    var gpuVertexPosVar = -1
    var gpuVertexUVVar = -1
    var gpuFadeVar = -1
    var gpuPTLVar = -1
    var gpuTextureId = 0

    /**
     * projection * camera view * layoutM44f, rebuilt by every render.
     */
    var PTL = Matrix44F(
        1f, 0f, 0f, 0f,
        0f, 1f, 0f, 0f,
        0f, 0f, 1f, 0f,
        0f, 0f, 0f, 1f)

    private var atlasView: ViewGroup? = null

    open fun getLayout(): Int = 0

    open fun getLayoutAtlas(): Int = getLayout()

    open fun configureView(view: View) {}

    open fun configureViewAtlas(view: View) {}

    open fun updateLayoutByView(view: ViewGroup) {}

    open fun onTextureBitmapReady() {}

    fun getViewAtlas(): ViewGroup? = atlasView

    fun getView(id: Int): View = LayoutInflater.from(context).inflate(id, null)

    override fun init() {
        gpuProgramId = createProgram(vertexShader, fragmentShader)
        setupAttributeLocations(gpuProgramId)
        gpuVerticesBufferId = IntArray(1).also { GLES20.glGenBuffers(1, it, 0) }[0]
        setupTexture(gpuProgramId)

        Handler(Looper.getMainLooper()).post { drawViews() }
    }

    private fun drawViews() {
        val view = getView(getLayout())
        val atlas = if (getLayoutAtlas() == getLayout()) view else getView(getLayoutAtlas())
        configureViewAtlas(atlas)
        val atlasBitmap = if (atlas !== view) draw(atlas, null) else null
        // The atlas is drawn before the layout, so that bitmapFromView can read its rectangles.
        atlasView = atlas as? ViewGroup
        val viewBitmap = bitmapFromView(view, null)
        if (atlasBitmap != null) {
            viewBitmap?.recycle()
        }
        val bitmap = atlasBitmap ?: viewBitmap ?: return

        val controller = GarreTixController.sharedInstance
        // The render loop runs the once-jobs under this lock.
        synchronized(controller) {
            controller.addOnRenderOnceHandler {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gpuTextureId)
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
                // GL keeps its own copy.
                bitmap.recycle()
                onTextureBitmapReady()
            }
        }
    }

    /**
     * Measures the view at its wanted size, lays it out at the origin and draws it into bm, or
     * into a new bitmap of its size.
     */
    private fun draw(view: View, bm: Bitmap?): Bitmap {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = bm ?: Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    open fun bitmapFromView(view: View, bm: Bitmap?): Bitmap? {
        configureView(view)
        val bitmap = draw(view, bm)
        (view as? ViewGroup)?.let { updateLayoutByView(it) }
        return bitmap
    }

    private fun rectIn(root: ViewGroup, view: View): Rect {
        val rect = Rect(0, 0, view.width, view.height)
        root.offsetDescendantRectToMyCoords(view, rect)
        return rect
    }

    /**
     * The view's rectangle in root as fractions of root's size: its texture coordinates in
     * root's bitmap.
     */
    fun getViewUV(view: View, root: ViewGroup): RectF {
        val r = rectIn(root, view)
        val w = root.width.toFloat()
        val h = root.height.toFloat()
        return RectF(r.left / w, r.top / h, r.right / w, r.bottom / h)
    }

    /**
     * x, y, w, h, angle of the view in the viewport's fractions, both laid out in one tree. For
     * a view twice the viewport's size with the viewport at its centre: -0.5, -0.5, 2, 2, 0.
     */
    fun getViewLayout(view: View, viewport: View): FloatArray {
        val root = view.rootView as ViewGroup
        val v = rectIn(root, view)
        val p = rectIn(root, viewport)
        val w = p.width().toFloat()
        val h = p.height().toFloat()
        return floatArrayOf((v.left - p.left) / w, (v.top - p.top) / h, v.width() / w, v.height() / h, 0f)
    }

    /**
     * The width that keeps the marker image's proportions at the height of the dimension dimenId.
     * An unreadable image leaves both sizes at -1, which gives a square.
     */
    fun getMarkerViewportWidthInPixelsForHeight(dimenId: Int): Int {
        val marker = data.mediaTable!![data.arMap!![arMapIndex].marker_i]
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(File(context.getIDDirectoryURL(data.meta.id.getIntPartOfQR()), marker.relativePath).path, bounds)
        return (context.resources.getDimension(dimenId) * bounds.outWidth / bounds.outHeight).toInt()
    }

    override fun raycast(projectionMatrix: Matrix44F?, cameraview: Matrix44F?, size: Vec2F?, layout44: Matrix44F?) {
        previousRaycastResult = raycastResult
        initCollidersIfNeed()
        raycastColliders(projectionMatrix, cameraview, size)
    }

    open fun initCollidersIfNeed() {}

    /**
     * Moves the touchables' colliders to this frame's pose. The layout itself always counts as
     * hit.
     */
    open fun raycastColliders(projectionMatrix: Matrix44F?, cameraview: Matrix44F?, size: Vec2F?) {
        touchables.forEach { it.updateCollider(projectionMatrix!!, cameraview!!, size!!) }
        raycastResult = true
    }

    fun generateOneTexture(): Int = IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0]

    open fun setupAttributeLocations(gpuProgramId: Int) {
        gpuVertexPosVar = GLES20.glGetAttribLocation(gpuProgramId, "coord")
        gpuVertexUVVar = GLES20.glGetAttribLocation(gpuProgramId, "texcoord")
        gpuFadeVar = GLES20.glGetUniformLocation(gpuProgramId, "fade")
        gpuPTLVar = GLES20.glGetUniformLocation(gpuProgramId, "PTL")
    }

    open fun setupTexture(gpuProgramId: Int) {
        gpuTextureId = generateOneTexture()
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gpuTextureId)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glUseProgram(gpuProgramId)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(gpuProgramId, "texture"), 0)
    }

    /**
     * Opaque by default; subclasses blend while they fade in.
     */
    open fun setupBlending() {
        GLES20.glDisable(GLES20.GL_BLEND)
    }

    open fun setupDepthTesting() {
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
    }

    /**
     * The whole marker-sized quad with the whole texture: x, y, z, u, v per vertex.
     */
    open fun setupVertices(markerSize: Vec2F) {
        val w = markerSize.data[0] / 2
        val h = markerSize.data[1] / 2
        val vertices = floatArrayOf(
            w, h, 0f, 0f, 0f,
            w, -h, 0f, 0f, 1f,
            -w, -h, 0f, 1f, 1f,
            w, h, 0f, 0f, 0f,
            -w, -h, 0f, 1f, 1f,
            -w, h, 0f, 1f, 0f)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, gpuVerticesBufferId)
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.size * 4, FloatBuffer.wrap(vertices), GLES20.GL_DYNAMIC_DRAW)
    }

    open fun setupVertexAttributes() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, gpuVerticesBufferId)
        GLES20.glEnableVertexAttribArray(gpuVertexPosVar)
        GLES20.glEnableVertexAttribArray(gpuVertexUVVar)
        GLES20.glVertexAttribPointer(gpuVertexPosVar, 3, GLES20.GL_FLOAT, false, 4 * 5, 0)
        GLES20.glVertexAttribPointer(gpuVertexUVVar, 2, GLES20.GL_FLOAT, false, 4 * 5, 4 * 3)
    }

    open fun setupConstants() {
        GLES20.glUniform1f(gpuFadeVar, fade)
        GLES20.glUniformMatrix4fv(gpuPTLVar, 1, false, PTL.data, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, gpuTextureId)
    }

    open fun performRendering() {
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6)
    }

    /**
     * The vertices come before the constants, since subclasses change fade while building them.
     */
    override fun render(projectionMatrix: Matrix44F?, cameraview: Matrix44F?, size: Vec2F) {
        val pv = FloatArray(16)
        Matrix.multiplyMM(pv, 0, projectionMatrix!!.data, 0, cameraview!!.data, 0)
        Matrix.multiplyMM(PTL.data, 0, pv, 0, layoutM44f.data, 0)

        GLES20.glUseProgram(gpuProgramId)
        setupBlending()
        setupDepthTesting()
        setupVertices(size)
        setupVertexAttributes()
        setupConstants()
        performRendering()
    }

    override fun dispose() {
        super.dispose()
        GLES20.glDeleteTextures(1, intArrayOf(gpuTextureId), 0)
        GLES20.glDeleteBuffers(1, intArrayOf(gpuVerticesBufferId), 0)
        GLES20.glDeleteProgram(gpuProgramId)
        gpuTextureId = 0
        gpuVerticesBufferId = 0
        gpuProgramId = 0
    }
}
