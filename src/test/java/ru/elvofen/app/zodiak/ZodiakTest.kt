package ru.elvofen.app.zodiak

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import cn.garretix.ImageTracker
import cn.garretix.samples.helloarvideo.GLView
import cn.garretix.samples.helloarvideo.VideoRenderer
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import javax.imageio.ImageIO
import kotlin.concurrent.thread
import kotlin.math.cos
import kotlin.math.sin
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.simpleframework.xml.core.Persister
import ru.elvofen.app.ArScreen
import ru.elvofen.app.BurgerActivity
import ru.elvofen.app.IndexModelController
import ru.elvofen.app.Model
import ru.elvofen.app.R
import ru.elvofen.app.loadVar
import ru.elvofen.app.saveVar
import ru.elvofen.app.zodiak.API.ZodiakAPI
import ru.elvofen.app.zodiak.API.ZodiakAPIResponse
import ru.elvofen.app.zodiak.API.ZodiakAPIService
import ru.elvofen.app.zodiak.API.ZodiakResponseDataWrapper

/** Zodiac calendars: a calendar index loaded as QRActivator.loadQR does, the horoscope feed from the
 *  local server stand-in and its Room cache. Legacy graphics: a text's width is its length. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class ZodiakTest {
    private val signs = listOf("capricorn", "aquarius", "pisces", "aries", "taurus", "gemini",
        "cancer", "leo", "virgo", "libra", "scorpio", "sagittarius")
    private val days = listOf("yesterday", "today", "tomorrow", "tomorrow02")
    private val app get() = RuntimeEnvironment.getApplication()
    private var server: LocalServer? = null

    /** The feed with its dates starting `yesterday` days from today; each text names its sign and day. */
    private fun feed(yesterday: Int = -1) = "<horo><date " +
        days.mapIndexed { i, d -> "$d=\"${ZodiakAPI.getToday(yesterday + i)}\"" }.joinToString(" ") + "/>" +
        signs.joinToString("") { s -> "<$s>" + days.joinToString("") { "<$it>$s $it</$it>" } + "</$s>" } + "</horo>"

    private fun serve(xml: String?) {
        val folder = File(app.cacheDir, "feed")
        if (xml != null) File(folder, "r/export/utf/xml/daily/com.xml").apply { parentFile!!.mkdirs() }.writeText(xml)
        server = LocalServer.start(folder, 0)
        ZodiakAPIService.baseUrl = "http://127.0.0.1:${server!!.port()}"
    }

    private fun stopServer() { server?.stop(); server = null }

    @Before fun forgetEarlierAppsDatabase() { ZodiakAPI.db = null }
    @After fun tearDown() = stopServer()

    private fun until(activity: BurgerActivity? = null, done: () -> Boolean) {
        repeat(500) {
            if (done()) return
            if (activity != null) ArScreen.frames(activity) else ArScreen.idle()
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun rows() = SQLiteDatabase.openDatabase(app.getDatabasePath("zodiak").path, null, SQLiteDatabase.OPEN_READONLY)
        .use { DatabaseUtils.queryNumEntries(it, "zodiak") }

    /** Caches a feed as the app stores it (off the main thread, as Room wants). */
    private fun cache(xml: String) = thread { ZodiakAPI.db!!.getDao().insertAll(Persister().read(ZodiakAPIResponse::class.java, xml)) }.join()

    /** What receiveDataForIndex gives (called off the main thread, as the renderer calls it) once it leaves LOADING. */
    private fun receive(index: Int): ZodiakResponseDataWrapper {
        lateinit var live: LiveData<ZodiakResponseDataWrapper>
        thread { live = ZodiakAPI.receiveDataForIndex(index) }.join()
        until { live.value != null && live.value!!.state != ZodiakState.LOADING }
        return live.value!!
    }

    /** A calendar (category CALENDAR_A3) with a video on its marker, loaded on the camera screen and rendered until it shows READY content. */
    private fun showCalendar(): Pair<BurgerActivity, ZodiakRenderer> {
        val dir = File(app.filesDir, "orders/id0000000042").apply { mkdirs() }
        ImageIO.write(BufferedImage(400, 600, BufferedImage.TYPE_INT_RGB), "png", File(dir, "marker.png"))
        File(dir, "clip.mp4").writeBytes(ByteArray(1))
        File(dir, "index.json").writeText("""{"meta":{"id":"id0000000042","category":7,"data":{"site":"example.org"}},
            "arMap":[{"marker_i":0,"mediaContent":[1]}],"mediaTable":[{"relativePath":"marker.png","type":1,"size":1,"modified_date":"d"},
            {"relativePath":"clip.mp4","type":2,"size":1,"modified_date":"d"}]}""")
        val activity = ArScreen.start()
        val controller = activity.arController
        IndexModelController(Model.parseFile(File(dir, "index.json").path), controller.trackers[0] as ImageTracker, controller)
            .prepareMarkers(dir.canonicalPath)
        ArScreen.frames(activity)
        val renderer = controller.video_renderers.last() as ZodiakRenderer
        until(activity) { renderer.contentViewModel.state == ZodiakState.READY && !renderer.needUpdateContent }
        return activity to renderer
    }

    private fun forcast(r: ZodiakRenderer) = r.cachedView!!.findViewById<CircleTextView>(R.id.forcast).text

    @Test
    fun calendarShowsLastChosenSignsForecastFromFeed() {
        5.saveVar("zodiak_last_index")
        serve(feed())
        val (activity, renderer) = showCalendar()
        // the video on the marker, then the calendar over it (after the bundled album's page)
        val renderers = activity.arController.video_renderers.drop(1)
        assertEquals(listOf(VideoRenderer::class.java, ZodiakRenderer::class.java), renderers.map { it.javaClass })
        assertEquals(1, renderers.map { it.markerName }.distinct().size)
        assertEquals(listOf("root", "site_button") + signs, renderer.buttons.map { it.name })
        assertEquals("gemini today", forcast(renderer))
        assertEquals(app.getString(R.string.zodiak_gemini), renderer.cachedView!!.findViewById<TextView>(R.id.titleZodiak).text)
        assertTrue(renderer.contentButtonsIsReady && renderer.needUpdateContentTexture.not())
    }

    @Test
    fun tapsSelectOneSignAtATimeAndOpenTheSite() {
        serve(feed())
        val (activity, renderer) = showCalendar()
        until(activity) { runCatching { rows() == 1L }.getOrDefault(false) }
        stopServer() // from here on the texts come from the Room cache
        val sounds = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> sounds += shadow }
        GLView.width = 720; GLView.height = 1280 // as GLView's onSurfaceChanged sets them with resizeGL
        for ((sign, index) in listOf("aries" to 3, "leo" to 7)) {
            tap(activity, renderer, sign)
            until(activity) { forcast(renderer) == "$sign today" && !renderer.blockClick }
            assertEquals(listOf(sign), renderer.buttons.filter { it.collider.isSelected }.map { it.name })
            assertEquals(index, 0.loadVar("zodiak_last_index"))
        }
        val sound = sounds.single() // one player for every tap's sound
        assertEquals(R.raw.zodiak_tap, sound.sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, sound.state)
        tap(activity, renderer, "site_button")
        assertEquals("http://example.org", shadowOf(activity).nextStartedActivity.dataString)
        ArScreen.frames(activity) // the content's collider follows the marker from the next frame
        ArScreen.forgetFileProviderRoots()
        tap(activity, renderer, "content") // the sign's text, shared as a picture
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals("content://ru.elvofen.app.provider/files/test.png", share.getParcelableExtra<android.net.Uri>(android.content.Intent.EXTRA_STREAM).toString())
        synchronized(activity.arController) { activity.arController.dispose() } // as the camera view's detach does
        assertEquals(ShadowMediaPlayer.State.END, sound.state)
    }

    /** Touches the camera view at the centre of a button's collider (viewport coordinates back to the view's). */
    private fun tap(activity: BurgerActivity, renderer: ZodiakRenderer, name: String) {
        val c = (renderer.buttons + renderer.contentButtons).single { it.name == name }.collider.collider2D
        val viewport = activity.arController.viewport.data
        val x = GLView.width / 2f + (c[0] + c[4]) / 4 * viewport[2]
        val y = GLView.height / 2f - (c[1] + c[5]) / 4 * viewport[3]
        fun find(v: View): GLView? = v as? GLView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val glView = find(activity.window.decorView)!!
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) glView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
    }

    @Test
    fun cachedRowCoveringTodayAnswersWithoutNetwork() {
        ZodiakAPIService.baseUrl = "http://127.0.0.1:9" // nothing listens
        cache(feed(-2)) // fetched yesterday: its "tomorrow" is today
        val result = receive(2)
        assertEquals(ZodiakState.READY, result.state)
        assertEquals("pisces tomorrow", result.data!!.text)
        assertEquals(app.getString(R.string.zodiak_pisces), result.data!!.title)
    }

    @Test
    fun staleCacheIsClearedAndFeedErrorsGiveErrorText() {
        cache(feed(-9))
        // the feed answers an error with a body
        val down = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        down.createContext("/") { it.sendResponseHeaders(503, 0); it.responseBody.use { body -> body.write("feed is down".toByteArray()) } }
        down.start()
        ZodiakAPIService.baseUrl = "http://127.0.0.1:${down.address.port}"
        val failed = receive(4)
        down.stop(0)
        assertEquals(0L, rows())
        assertEquals(ZodiakState.ERROR, failed.state)
        assertEquals("503 Service Unavailable\nfeed is down", failed.data!!.text)
        val refused = receive(4)
        assertEquals(ZodiakState.ERROR, refused.state)
        assertTrue(refused.data!!.text, refused.data!!.text.contains("127.0.0.1"))
        // the connection drops right after the reply's headers: a failure with no message
        val dropping = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread { dropping.accept().use { s -> s.getInputStream().bufferedReader().run { while (readLine().isNotEmpty()) {} }
            s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n".toByteArray()) } }
        ZodiakAPIService.baseUrl = "http://127.0.0.1:${dropping.localPort}"
        val dropped = receive(4)
        dropping.close()
        assertEquals(ZodiakState.ERROR, dropped.state)
        assertEquals("", dropped.data!!.text)
    }

    @Test
    fun zodiakLayoutCentresEachSignsIconOnItsArc() {
        val layout = ZodiakLayout(app)
        repeat(12) { layout.addView(View(app).apply { minimumWidth = 100; minimumHeight = 40 }) }
        layout.measure(UNSPECIFIED, UNSPECIFIED)
        layout.layout(0, 0, layout.measuredWidth, layout.measuredHeight)
        for (i in 0 until 12) {
            val v = layout.getChildAt(i)
            assertTrue(v.left >= 0 && v.top >= 0 && v.right <= layout.width && v.bottom <= layout.height)
            // the icon end (height x height): the right end on the first arc, the left end on the mirrored second one
            val a = Math.toRadians(120.0 + (i % 6) * 15)
            val arc = if (i < 6) 1 else -1
            assertEquals(layout.width / 2f + arc * 360 * cos(a).toFloat(), (if (i < 6) v.right - 20 else v.left + 20).toFloat(), 1.5f)
            assertEquals(layout.height / 2f - arc * 360 * sin(a).toFloat(), (v.top + 20).toFloat(), 1.5f)
        }
    }

    @Test
    fun circleTextFromALayoutWithoutTextOrFontFamily() {
        val view = CircleTextView(app, Robolectric.buildAttributeSet().build())
        assertEquals("", view.text)
    }

    @Test
    fun circleTextFillsEachRowUpToItsChord() {
        val view = CircleTextView(app).apply { layout(0, 0, 100, 100) }
        // rows of 20 in a circle of 100: chords 0, 80, 98, 80, 0 (the narrower edge of each row)
        val widths = view.calcFreeWidth(20f)
        assertEquals(listOf(0f, 80f, 98f, 80f, 0f), widths.second.map { Math.round(it).toFloat() })
        val words = ('a'..'l').map { it.toString().repeat(19) } // 20 wide with its space
        val filled = view.fillFreeRows(view.generateWords(words.joinToString(" "), TextPaint()), widths)
        assertEquals(false, filled.first) // k and l find no room
        val rows = listOf(0 until 0, 0 until 3, 3 until 7, 7 until 10, 0 until 0) // the 0 wide rows keep a place holder
        assertEquals(rows.map { r -> r.joinToString(" ") { words[it] } }, view.splitWordsToRows(filled.second))
    }
}
