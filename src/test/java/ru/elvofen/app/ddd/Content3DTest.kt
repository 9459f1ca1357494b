/*
 * Tests the 3D model pipeline from downloaded content to a drawn, touch-controlled mesh. content()
 * writes a marker, a model archive or its extracted form, and an index.json into an id folder.
 * load() hands the folder to QRActivator.loadQR and renders frames until the GLMeshRenderer
 * reaches the wanted Mesh3DState. The tests check extraction into <archive>.dir, the size kept in
 * <archive>.txt, the mesh's vertices, bounds, textures and transform, the ParsingSignals emitted,
 * and the cache hash. DeviceGLES20 answers the GL calls the renderer reads from, and LiveSignal's
 * events are cleared before each test.
 */
package ru.elvofen.app.ddd

import android.opengl.GLES20
import android.view.MotionEvent
import android.view.ViewGroup
import cn.garretix.samples.helloarvideo.GLView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLooper
import ru.elvofen.app.ArScreen
import ru.elvofen.app.BurgerActivity
import ru.elvofen.app.QRActivator
import ru.elvofen.app.R
import ru.elvofen.app.Signals.LiveSignal
import ru.elvofen.app.ddd.constants.ParsingSignals
import ru.elvofen.app.ddd.constants.TouchSignals
import ru.elvofen.app.getIDDirectoryURL
import java.awt.image.BufferedImage
import java.io.File
import java.nio.IntBuffer
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

/** GLES20 answering as a device's GL does where the 3D renderer reads GL state. */
@Implements(GLES20::class)
class DeviceGLES20 {
    /**
     * nextId is shared by both generators and starts at 1, so every id handed out is distinct and
     * non-zero.
     */
    companion object {
        private var nextId = 1

        @JvmStatic @Implementation
        fun glGetIntegerv(pname: Int, params: IntBuffer) {
            // Only the maximum texture size is answered (2048); any other query leaves the buffer
            // untouched.
            if (pname == GLES20.GL_MAX_TEXTURE_SIZE) params.put(0, 2048)
        }

        @JvmStatic @Implementation
        fun glGenTextures(n: Int, textures: IntBuffer) = repeat(n) { textures.put(it, nextId++) }

        @JvmStatic @Implementation
        fun glGenBuffers(n: Int, buffers: IntBuffer) = repeat(n) { buffers.put(it, nextId++) }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceGLES20::class])
class Content3DTest {

    /**
     * A 1 x 0.8 rectangle at z = 0 from x -0.5 to 0.5 with texture coordinates at its corners; the
     * expected bounds list the minimum corner and then the maximum, (-0.5, 0, 0) and (0.5, 0.8,
     * 0).
     */
    private val quad = "v -0.5 0 0\nv 0.5 0 0\nv 0.5 0.8 0\nv -0.5 0.8 0\nvt 0 0\nvt 1 0\nvt 1 1\nvt 0 1\n"

    @Before
    fun clearSignals() = LiveSignal.events.clear()

    /**
     * A blank, fully transparent image of the given size.
     */
    private fun png(file: File, w: Int, h: Int) = ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", file)

    /**
     * An entry whose name ends in "/" and has no bytes is written as a directory entry.
     */
    private fun zip(file: File, entries: Map<String, ByteArray>) = ZipOutputStream(file.outputStream()).use { z ->
        entries.forEach { (name, bytes) -> z.putNextEntry(ZipEntry(name)); z.write(bytes) }
    }

    /** Downloaded content: a marker image and the 3D item [model] (written by [write]) in orders/id<id>. */
    private fun content(model: String, id: Int = 42, write: (File) -> Unit): File {
        val dir = File(RuntimeEnvironment.getApplication().getIDDirectoryURL(id)).apply { mkdirs() }
        png(File(dir, "marker.png"), 8, 6)
        write(File(dir, model))
        // The model file's length, or, when write left only the <model>.txt record as extracted
        // content has, the number in that record.
        val size = File(dir, model).takeIf { it.exists() }?.length() ?: File(dir, "$model.txt").readText().toLong()
        // The model is mediaTable row 1, which mediaContent [1] shows on marker 0; "h42" is the
        // hash checkCache returns while the cache matches, and the meta id stays id42 whatever id
        // folder is used.
        File(dir, "index.json").writeText("""{"meta":{"id":"id42"},"hash":"h42","arMap":[{"marker_i":0,"mediaContent":[1]}],
            "mediaTable":[{"relativePath":"marker.png","type":1,"size":${File(dir, "marker.png").length()},"modified_date":"d"},
            {"relativePath":"$model","type":13,"size":$size,"modified_date":"d"}]}""")
        return dir
    }

    /** Loads the content as QRActivator.loadQR does and renders until the mesh reaches [state] (or gives up). */
    private fun load(activity: BurgerActivity, dir: File, state: Mesh3DState): GLMeshRenderer {
        (activity.arController.qrdelegate as QRActivator).loadQR(dir.path, false)
        ArScreen.frames(activity)
        // Picks the one renderer whose path lies in this folder, so renderers loaded for other ids
        // in the same test are ignored.
        val renderer = activity.arController.video_renderers.filterIsInstance<GLMeshRenderer>().single { it.path.startsWith(dir.path) }
        return renderer.also { renderUntil(activity, it, state) }
    }

    private fun renderUntil(activity: BurgerActivity, renderer: GLMeshRenderer, state: Mesh3DState) {
        // Loading runs off the render loop, so up to 300 rounds of frames with a 10 ms sleep; the
        // assert then reports the state actually reached.
        for (i in 0 until 300) {
            if (renderer.state == state) break
            ArScreen.frames(activity)
            Thread.sleep(10)
        }
        assertEquals(state, renderer.state)
    }

    /**
     * observeForever keeps collecting every value for the rest of the test.
     */
    private fun signals(signal: ParsingSignals) = mutableListOf<Any>().also { LiveSignal.get(signal.value).observeForever { v -> it += v } }

    /**
     * Calls QRActivator's private checkCache(Int) for id 42 by reflection; in these tests it
     * returns the index hash while the recorded sizes agree, and "" otherwise.
     */
    private fun checkCache(activity: BurgerActivity) = QRActivator::class.java.getDeclaredMethod("checkCache", Int::class.java)
        .apply { isAccessible = true }.invoke(activity.arController.qrdelegate, 42)

    @Test
    fun texturedModelFromZipIsShownOnItsMarker() {
        val activity = ArScreen.start()
        val dir = content("model.zip") {
            // t.png only supplies the bytes for tex/skin.png, the file the material's map_Kd
            // names.
            val tex = File(it.parentFile, "t.png").apply { png(this, 16, 8) }
            zip(it, mapOf("model.obj" to "mtllib m.mtl\n${quad}usemtl skin\nf 1/1 2/2 3/3 4/4\n".toByteArray(),
                "m.mtl" to "newmtl skin\nmap_Kd tex/skin.png\n".toByteArray(), "tex/" to ByteArray(0), "tex/skin.png" to tex.readBytes()))
        }
        val zipSize = File(dir, "model.zip").length()
        // Before extraction the archive's own length matches the size in the index.
        assertEquals("h42", checkCache(activity))
        val ends = signals(ParsingSignals.END)

        val renderer = load(activity, dir, Mesh3DState.TEXTURE_READY)
        ArScreen.frames(activity)

        // The quad face becomes two triangles, 2 x 3 = 6 vertices.
        assertEquals(6, renderer.verticesLength)
        assertEquals(listOf(-0.5f, 0f, 0f, 0.5f, 0.8f, 0f), renderer.bounds.toList())
        // Textures are keyed by file name alone, and the width 16 shows the 16x8 image was read
        // whole.
        assertEquals(listOf("skin.png"), renderer.glTextures.map { it.first })
        assertEquals(16, renderer.glTextures[0].third.x)
        // END reports the path relative to the orders folder, with the id padded to ten digits.
        assertEquals(listOf("id0000000042/model.zip"), ends)
        // After extraction the archive is gone, its size lives on in model.zip.txt and its
        // entries, the tex/ folder included, in model.zip.dir; the hash still matches because the
        // recorded size equals the index's.
        assertFalse(File(dir, "model.zip").exists())
        assertEquals("$zipSize", File(dir, "model.zip.txt").readText())
        assertTrue(File(dir, "model.zip.dir/model.obj").isFile)
        assertTrue(File(dir, "model.zip.dir/tex/skin.png").isFile)
        assertEquals("h42", checkCache(activity))

        // while the marker is hit, a one-finger drag turns the model and a pinch scales it
        assertTrue(renderer.transform.touchesEnabled)
        // The GLView is the only child of the preview group with that type.
        val glView = activity.findViewById<ViewGroup>(R.id.preview).let { p -> (0 until p.childCount).map(p::getChildAt) }.filterIsInstance<GLView>().single()
        // Builds one pointer per x,y pair, with pointer ids 0, 1 and so on.
        fun touch(action: Int, vararg xy: Float) = glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy.size / 2,
            Array(xy.size / 2) { MotionEvent.PointerProperties().apply { id = it } },
            Array(xy.size / 2) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }, 0, 0, 1f, 1f, 0, 0, 0, 0))
        touch(MotionEvent.ACTION_DOWN, 300f, 500f)
        // A 50 px drag to the left turns the model by 0.1π, so each pixel turns it by π/500.
        touch(MotionEvent.ACTION_MOVE, 250f, 500f)
        touch(MotionEvent.ACTION_POINTER_2_DOWN, 100f, 500f, 300f, 500f)
        // The fingers spread from 200 px apart to 300 px, scaling by 1.5, and their midpoint stays
        // at 200, so the angle is kept.
        touch(MotionEvent.ACTION_MOVE, 50f, 500f, 350f, 500f)
        renderer.transform.updateM44()
        val angle = 0.1 * Math.PI
        assertEquals(1.5 * Math.cos(angle), renderer.transform.m44.getFloat(0).toDouble(), 1e-5)
        assertEquals(1.5 * Math.sin(angle), renderer.transform.m44.getFloat(4).toDouble(), 1e-5)
        // the first finger lifts: the one left turns the model from where it is
        touch(MotionEvent.ACTION_POINTER_UP, 50f, 500f, 350f, 500f)
        // The finger left, last at 350, moves 25 px left and adds 0.05π, giving 0.15π at the same
        // 1.5 scale.
        touch(MotionEvent.ACTION_MOVE, 325f, 500f)
        renderer.transform.updateM44()
        assertEquals(1.5 * Math.cos(0.15 * Math.PI), renderer.transform.m44.getFloat(0).toDouble(), 1e-5)

        // destroyed, the renderer loads again on the next frames; the screen going away lets go of the touches
        renderer.destroy()
        renderUntil(activity, renderer, Mesh3DState.TEXTURE_READY)
        assertEquals(listOf("skin.png"), renderer.glTextures.map { it.first })
        // Detaching the window's decor view ends the screen's touch handling, which must leave no
        // observer on TouchSignals.ALL.
        activity.windowManager.removeViewImmediate(activity.window.decorView)
        ArScreen.idle()
        assertFalse(LiveSignal.get(TouchSignals.ALL.value).hasObservers())
    }

    @Test
    fun modelWhoseTextureIsMissingIsStillShown() {
        val activity = ArScreen.start()
        val dir = content("model.zip") {
            zip(it, mapOf("model.obj" to "mtllib m.mtl\n${quad}usemtl skin\nf 1/1 2/2 3/3 4/4\n".toByteArray(),
                "m.mtl" to "newmtl skin\nmap_Kd skin.png\n".toByteArray()))
        }
        val renderer = load(activity, dir, Mesh3DState.TEXTURE_READY)
        ArScreen.frames(activity)
        // The fade-in runs on the main looper; the mesh reaches full alpha even with no texture
        // loaded.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(1f, renderer.alpha)
    }

    @Test
    fun extractedModelWithoutMaterialsSkipsExtractionAndIsScaledDown() {
        val activity = ArScreen.start()
        val dir = content("big.zip") {
            // Only the extracted folder and a record saying 777 exist, so content() writes 777 as
            // the index size.
            File("${it.path}.dir").mkdirs()
            File("${it.path}.dir/big.obj").writeText("${quad}v 20 0 0\nf 1 2 3 4\nf 1 2 5\n")
            File("${it.path}.txt").writeText("777")
        }
        assertEquals("h42", checkCache(activity))
        // A record of 778 no longer matches the index, so the cache check fails.
        File(dir, "big.zip.txt").writeText("778")
        assertEquals("", checkCache(activity))
        val starts = signals(ParsingSignals.STARTED)
        val ends = signals(ParsingSignals.END)

        // The folder already exists, so the status ends EXTRACTED, yet STARTED and END each fire
        // once for the archive.
        val renderer = load(activity, dir, Mesh3DState.TEXTURE_READY)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)

        assertEquals(Extractor3D.Status.EXTRACTED, renderer.extractor3D.status)
        assertEquals(listOf("id0000000042/big.zip"), starts)
        assertEquals(listOf("id0000000042/big.zip"), ends)
        // 6 vertices from the quad plus 3 from the extra triangle, and no material means no
        // textures.
        assertEquals(9, renderer.verticesLength)
        assertTrue(renderer.glTextures.isEmpty())
        // With a vertex at x = 20 the expected scale is 0.7 / 20 = 0.035.
        assertEquals(0.7f / 20, renderer.transform.scale[0], 1e-6f)
        assertEquals(1f, renderer.alpha)
    }

    @Test
    fun brokenOrWrongArchivesEndInError() {
        val activity = ArScreen.start()
        val errors = signals(ParsingSignals.ERROR)
        // Text where a zip is expected: the ERROR signal carries the relative path and the same
        // message the extractor keeps.
        var renderer = load(activity, content("model.zip") { it.writeText("not a zip") }, Mesh3DState.ERROR)
        val error = errors.single() as android.util.Pair<*, *>
        assertEquals("id0000000042/model.zip" to renderer.extractor3D.error, error.first to error.second)
        assertTrue(renderer.extractor3D.error.isNotEmpty())

        // A valid zip under a .rar name is refused by its extension, with a message naming the
        // file, and no folder is made.
        renderer = load(activity, content("model.rar", 43) { zip(it, mapOf("a.obj" to quad.toByteArray())) }, Mesh3DState.ERROR)
        val app = RuntimeEnvironment.getApplication()
        assertEquals("${app.getString(R.string.extract_3d_error_2)} ${app.getString(R.string.found)} \"model.rar\"", renderer.extractor3D.error)
        assertFalse(File(renderer.path + ".dir").exists())

        // A zip without a model is extracted but still ends in ERROR, with no bounds.
        renderer = load(activity, content("model.zip", 44) { zip(it, mapOf("readme.txt" to "x".toByteArray())) }, Mesh3DState.ERROR)
        assertTrue(File(renderer.path + ".dir/readme.txt").exists())
        assertEquals(null, renderer.bounds)
    }

    @Test
    fun refreshStatusReadsTheArchiveMarkerAndFolder() {
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "s").apply { mkdirs() }
        val zip = File(dir, "a.zip")
        // The status is worked out only from the files beside the archive path.
        fun status(path: File = zip) = Extractor3D(path.path).run { status to error }
        // Nothing on disk and only a record both leave the status UNDEFINED; record plus folder
        // mean EXTRACTED.
        assertEquals(Extractor3D.Status.UNDEFINED to "", status())
        File(dir, "a.zip.txt").writeText("1")
        assertEquals(Extractor3D.Status.UNDEFINED, status().first)
        File(dir, "a.zip.dir").mkdir()
        assertEquals(Extractor3D.Status.EXTRACTED to "", status())
        zip.writeText("z")
        // The archive present together with its record and folder is an error.
        assertEquals(Extractor3D.Status.ERROR to RuntimeEnvironment.getApplication().getString(R.string.extract_3d_error_1), status())
        File(dir, "a.zip.txt").delete()
        // Archive plus folder without a record reads as not yet extracted, and a .7z archive is an
        // error by its name.
        assertEquals(Extractor3D.Status.NOT_EXTRACTED to "", status())
        assertEquals(Extractor3D.Status.ERROR, status(File(dir, "a.7z").apply { writeText("z") }).first)
    }

    @Test
    fun texturesShrinkByAPowerOfTwoToTheMaximum() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "t.png")
        png(file, 40, 24)
        fun size(max: Int) = TextureLoader.readSize(file.path, max).let { it.x to it.y }
        // The size halves until both sides fit the maximum: 40x24 fits 40; 39 gives 20x12; 13
        // gives 10x6; 8 gives 5x3; load() decodes at the same reduced size.
        assertEquals(40 to 24, size(40))
        assertEquals(20 to 12, size(39))
        assertEquals(10 to 6, size(13))
        assertEquals(5 to 3, size(8))
        assertEquals(10 to 6, TextureLoader.load(file.path, 13).let { it.width to it.height })
    }
}
