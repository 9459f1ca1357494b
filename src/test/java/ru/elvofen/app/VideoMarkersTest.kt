/*
 * Checks, under Robolectric, which video renderers IndexModelController registers for content
 * stored in the folder of id 42, and how those renderers behave on the camera screen. start()
 * fills the folder once per test, and each test calls prepare(). prepare() parses an index built
 * around one marker and one mediaContent list, prepares the markers, runs frames and returns only
 * the renderers for that marker. Later frames and unloadMarker drive the found and lost states.
 * Messages logged under ShadowLog tags show the analytics events and the end of a background wait.
 */
package ru.elvofen.app

import cn.garretix.samples.helloarvideo.VideoAlbumRenderer
import cn.garretix.samples.helloarvideo.VideoMaskedRenderer
import cn.garretix.samples.helloarvideo.VideoRenderer
import cn.garretix.samples.helloarvideo.VideoWithAlphaRenderer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import ru.elvofen.app.flaer.FlaerRenderer
import ru.elvofen.app.visitka.VisitkaRenderer
import ru.elvofen.app.zodiak.ZodiakRenderer
import java.io.File

/** Video markers (issue 11): downloaded content prepared through IndexModelController on the camera screen. */
@RunWith(RobolectricTestRunner::class)
class VideoMarkersTest {

    /**
     * The camera screen, started fresh for every test.
     */
    private lateinit var activity: BurgerActivity
    /**
     * The folder getIDDirectoryURL gives for id 42, created if it is missing.
     */
    private lateinit var dir: File

    @Before
    fun start() {
        activity = ArScreen.start()
        dir = File(activity.getIDDirectoryURL(42)).apply { mkdirs() }
        // The same asset image is copied under six names, so each marker a test prepares has its
        // own markerName; k.png is the one that mediaContent index 2 uses as a mask.
        for (image in listOf("a.png", "b.png", "c.png", "d.png", "e.png", "k.png")) {
            activity.assets.open("album2/marker.png").use { input -> File(dir, image).outputStream().use { input.copyTo(it) } }
        }
        // The file holds only text; the tests check the player's path and prepared flag, not real
        // video frames.
        File(dir, "v.mp4").writeText("video")
        // One album item with rect (0.1, 0.2, 0.5, 0.4) and angle 30, which the album tests expect
        // back as the layout [x, y, w, h, angle].
        File(dir, "p.json").writeText("""{"items":[{"mediaFileId":1,"maskFileId":2,"angle":30,"normolizedRect":{"x":0.1,"y":0.2,"w":0.5,"h":0.4}}]}""")
    }

    /**
     * Canonical, so it compares equal to the renderers' video paths and marker names however dir
     * was spelled.
     */
    private fun path(name: String) = File(dir, name).canonicalPath

    /**
     * The content of id 42 as the app stores it: [marker] on media [type] (mediaContent [content]
     * into v.mp4, the mask k.png (4x3) and the layout p.json), its index naming the id [id]; returns the
     * renderers registered for the marker.
     */
    private fun prepare(marker: String, type: Int, content: String, category: Int = 0, id: String = "id42"): List<VideoRenderer> {
        // One mediaTable row; size and date are placeholders the preparation doesn't check.
        fun item(path: String, type: Int) = """{"relativePath":"$path","type":$type,"size":1,"modified_date":""}"""
        // mediaContent entries index this table: 0 is the marker (marker_i 0), 1 v.mp4, 2 k.png
        // and 3 p.json, so "1,2" means video plus mask and "3" an album layout; `!!` fails the
        // test if parsing returns null.
        val model = Model.parseIndexModel("""{"meta":{"id":"$id","category":$category},
            "arMap":[{"marker_i":0,"mediaContent":[$content]}],
            "mediaTable":[${item(marker, 1)},${item("v.mp4", type)},${item("k.png", 3)},${item("p.json", 7)}]}""")!!
        val c = activity.arController
        // Prepares against the first tracker with dir.path as the base folder, then runs frames so
        // the renderers register.
        IndexModelController(model, c.trackers[0], c).prepareMarkers(dir.path)
        ArScreen.frames(activity)
        // A renderer's markerName is the marker's canonical path with every dot removed (…/a.png
        // becomes …/apng); filtering on it keeps renderers from earlier prepares in the same test
        // out.
        return c.video_renderers.filter { it.markerName == path(marker).replace(".", "") }
    }

    @Test
    fun plainVideoOpensTheFileInTheIdFolder() {
        // single() also asserts that exactly one renderer was made for the marker.
        val video = prepare("a.png", MediaType.VIDEO_AR.value, "1").single()
        assertEquals(VideoRenderer::class.java, video.javaClass)
        assertEquals(path("v.mp4"), video.video.path)
        ArScreen.frames(activity) // the player prepares once its marker is seen
        assertTrue(video.video.prepared)
    }

    @Test
    fun maskedVideoTakesItsMaskFromTheIdFolder() {
        // Index 2 is k.png, so the renderer is masked and reads its mask size, 4x3, from that
        // image.
        val video = prepare("a.png", MediaType.VIDEO_AR.value, "1,2").single()
        assertEquals(VideoMaskedRenderer::class.java, video.javaClass)
        assertEquals(listOf(4, 3), (video as VideoMaskedRenderer).maskSize.toList())
        assertEquals(path("v.mp4"), video.video.path)
        // an index naming another id: the mask is still the one in the folder the content is prepared from
        val other = prepare("b.png", MediaType.VIDEO_AR.value, "1,2", id = "id43").single()
        assertEquals(listOf(4, 3), (other as VideoMaskedRenderer).maskSize.toList())
    }

    @Test
    fun alphaVideoIsHorizontalOnlyForArAlphaVideo() {
        // Only the v.mp4 row's type differs; separate markers keep the two renderers apart.
        val horizontal = prepare("a.png", MediaType.AR_ALPHA_VIDEO.value, "1").single()
        val vertical = prepare("b.png", MediaType.AR_ALPHA_V_VIDEO.value, "1").single()
        assertEquals(VideoWithAlphaRenderer::class.java, horizontal.javaClass)
        assertTrue((horizontal as VideoWithAlphaRenderer).horizontalLayout)
        assertFalse((vertical as VideoWithAlphaRenderer).horizontalLayout)
        assertEquals(path("v.mp4"), vertical.video.path)
    }

    @Test
    fun albumPageLaysOutEachItem() {
        // Index 3 is p.json, so one album page is laid out from its single item.
        val page = prepare("a.png", MediaType.VIDEO_AR.value, "3").single()
        assertEquals(VideoAlbumRenderer::class.java, page.javaClass)
        assertArrayEquals(floatArrayOf(0.1f, 0.2f, 0.5f, 0.4f, 30f), page.layout, 0f)
        assertEquals(path("v.mp4"), page.video.path)
        ArScreen.frames(activity)
        assertTrue(page.video.prepared)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is no image decodes to null, as on a device
    fun albumPageLaysOutTheItemsAfterAMaskThatDoesNotDecode() {
        // Two items: the first takes file 1 (v.mp4, which is no image) as its mask; the second is
        // the usual item, and its layout must come through intact.
        File(dir, "p.json").writeText("""{"items":[{"mediaFileId":1,"maskFileId":1,"angle":0,"normolizedRect":{"x":0,"y":0,"w":1,"h":1}},
            {"mediaFileId":1,"maskFileId":2,"angle":30,"normolizedRect":{"x":0.1,"y":0.2,"w":0.5,"h":0.4}}]}""")
        val pages = prepare("a.png", MediaType.VIDEO_AR.value, "3")
        assertEquals(2, pages.size)
        assertArrayEquals(floatArrayOf(0.1f, 0.2f, 0.5f, 0.4f, 30f), pages[1].layout, 0f)
    }

    @Test
    fun videoPlaysWhileFoundFadesInOver20FramesAndPausesWhenLost() {
        val renderer = prepare("a.png", MediaType.VIDEO_AR.value, "1").single()
        // These 19 frames leave the fade at 0.95, and the 20th brings it to exactly 1, a step of
        // 0.05 per frame.
        ArScreen.frames(activity, 19)
        assertTrue(renderer.video.found && renderer.video.prepared)
        // The view event carries cloud 0 and the id 42 taken from the content.
        assertTrue(views().any { it.startsWith("event VIDEO_VIEW {cloud=0, id=42,") })
        assertEquals(0.95f, renderer.fade, 1e-4f)
        ArScreen.frames(activity)
        assertEquals(1f, renderer.fade, 0f)
        // Cleared, so views() below sees only what the completion logs.
        ShadowLog.clear()
        renderer.video.setVideoStatus(1) // the player's completion: played again and counted
        assertTrue(views().single().startsWith("event VIDEO_VIEWED {cloud=0, id=42,"))
        // After the unload and one frame the video is lost, so a completion then logs no new
        // VIEWED event and the count stays at 1.
        assertEquals(1, activity.arController.unloadMarker(path("a.png")))
        ArScreen.frames(activity)
        assertFalse(renderer.video.found)
        renderer.video.setVideoStatus(1)
        assertEquals(1, views().size)
    }

    /**
     * Messages logged under the analytics tag, oldest first.
     */
    private fun views() = ShadowLog.getLogsForTag("YandexMetrica").map { it.msg }

    @Test
    fun leavingTheScreenEndsTheWaitOfAVideoLostBeforeItWasReady() {
        File(dir, "v.mp4").delete() // a video that doesn't get ready (here: its file is missing)
        val renderer = prepare("a.png", MediaType.VIDEO_AR.value, "1").single()
        ArScreen.frames(activity) // its marker is seen
        assertFalse(renderer.video.prepared)
        assertEquals(1, activity.arController.unloadMarker(path("a.png")))
        ArScreen.frames(activity) // lost before ready: a thread waits for the video to prepare
        // Closing the screen must end the background wait; it reports the end under the
        // arController tag.
        ArScreen.screen.pause().stop().destroy()
        fun waitEnded() = ShadowLog.getLogsForTag("arController").any { it.msg.contains("killing videoRenderer after") }
        // The message comes from another thread, so it is polled every 10 ms for up to 3 s.
        val deadline = System.currentTimeMillis() + 3000
        while (!waitEnded() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertTrue(waitEnded())
    }

    @Test
    fun categoriesTakeTheVideoToTheirOwnMarkersAndOnlyAnIndexInTheTableIsAMask() {
        // The classes of the renderers registered for the marker, for a given media type and
        // category.
        fun kinds(marker: String, type: MediaType, content: String, category: CategoryType = CategoryType.NONE) =
            prepare(marker, type.value, content, category.value).map { it.javaClass }
        val video = VideoRenderer::class.java
        // Each category adds its own renderer after the plain VideoRenderer; every call uses a new
        // marker so the filter in prepare() sees only its own renderers.
        assertEquals(listOf(video, VisitkaRenderer::class.java), kinds("a.png", MediaType.VIDEO_AR, "1", CategoryType.CARD))
        assertEquals(listOf(video, FlaerRenderer::class.java), kinds("b.png", MediaType.VIDEO_AR, "1", CategoryType.FLAER))
        assertEquals(listOf(video, ZodiakRenderer::class.java), kinds("c.png", MediaType.VIDEO_AR, "1", CategoryType.CALENDAR_CIRCLE))
        // Index 9 has no row in mediaTable, so it is not taken as a mask and the video stays
        // plain.
        assertEquals(listOf(video), kinds("d.png", MediaType.VIDEO_AR, "1,9"))
        // With a real mask row the masked renderer is chosen even for the AR_ALPHA_V_VIDEO type.
        assertEquals(listOf(VideoMaskedRenderer::class.java), kinds("e.png", MediaType.AR_ALPHA_V_VIDEO, "1,2"))
    }
}
