/*
 * Robolectric tests of business cards and flyers drawn by VisitkaRenderer on a marker. load()
 * writes an order folder with a marker, an avatar, a video file and index.json. It parses that
 * file, has IndexModelController prepare the markers, and runs frames until exactly one
 * VisitkaRenderer exists. point() converts a button's projected collider back to camera-view
 * pixels, and touch()/tap() send events to the preview's first child. The tests then read the
 * started intents, newest first and reversed into click order, and the analytics log lines for
 * click events. Because the touch signal is static, its observers are cleared before and after
 * every test.
 */
package ru.elvofen.app.visitka

import android.content.ContentValues
import android.content.Intent
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.garretix.samples.helloarvideo.GLView
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.elvofen.app.ArScreen
import ru.elvofen.app.BurgerActivity
import ru.elvofen.app.CategoryType
import ru.elvofen.app.IndexModelController
import ru.elvofen.app.Model
import ru.elvofen.app.R
import ru.elvofen.app.Signals.LiveSignal
import ru.elvofen.app.VisitkaModel
import ru.elvofen.app.ddd.GLTouchableQuad
import ru.elvofen.app.ddd.TouchableToggleGroup
import ru.elvofen.app.flaer.tag
import ru.elvofen.app.getIDDirectoryURL
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Business cards and flyers on a downloaded marker, tapped through the GL view. */
@RunWith(RobolectricTestRunner::class)
class VisitkaTest {

    /**
     * A card with no site or address, two socials and the avatar file a.png that load() writes.
     */
    private val card = """{"name":"Иван Петров","post":"Главный инженер","phone":"+7 (900) 123-45-67",
        "email":"a@b.ru","avatar":"a.png","social":["vk.com/ivan","t.me/ivan"]}"""

    private lateinit var activity: BurgerActivity

    // The touch signal is static: its observers belong to one test's renderers.
    @Before
    @After
    fun clearTouches() = LiveSignal.events.clear()

    /** Content as QR activation leaves it in orders/id0000000042 (marker, video, avatar), loaded as QRActivator.loadQR does. */
    private fun load(category: CategoryType, data: String): VisitkaRenderer {
        activity = ArScreen.start()
        GLView.width = 720; GLView.height = 1280 // what onSurfaceChanged sets before resizeGL
        val dir = File(activity.getIDDirectoryURL(42)).apply { mkdirs() }
        // Blank marker and avatar images; the avatar is 300×200 as written, while the card test
        // expects its drawable 200 wide.
        ImageIO.write(BufferedImage(400, 250, BufferedImage.TYPE_INT_RGB), "png", File(dir, "m.png"))
        ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", File(dir, "a.png"))
        File(dir, "v.mp4").writeText("video")
        // mediaTable entry 0 is the marker image and entry 1 the video; arMap puts media 1 on
        // marker 0. The category number and data object are spliced in per test.
        File(dir, "index.json").writeText("""{"meta":{"id":"id42","category":${category.value},"data":$data},"hash":"h",
            "arMap":[{"marker_i":0,"mediaContent":[1]}],"mediaTable":[{"relativePath":"m.png","type":1,"size":1,"modified_date":"d"},
            {"relativePath":"v.mp4","type":2,"size":5,"modified_date":"d"}]}""")
        val model = Model.parseFile(File(dir, "index.json").path)
        // Uses the first tracker of the activity's controller.
        IndexModelController(model, activity.arController.trackers[0], activity.arController).prepareMarkers(dir.path)
        ArScreen.frames(activity, 3) // markers set up, layout drawn and uploaded, marker found
        // single() fails if no VisitkaRenderer was created, or more than one.
        return activity.arController.video_renderers.filterIsInstance<VisitkaRenderer>().single()
    }

    /** The screen point at fx, fy across the quad's projected collider (from its C to its A corner). */
    private fun point(q: GLTouchableQuad, fx: Float = 0.5f, fy: Float = 0.5f): PointF {
        // collider2D holds corner A at indices 0 and 1 and corner C at 4 and 5, in normalised
        // coordinates. fx and fy interpolate from C to A, so 0.5 is the centre and 1.5 lies half a
        // side beyond A. Pixels come from x = width/2 + ndc·vp[2]/2, with y flipped; for example,
        // ndc 0.5 with vp[2] = 720 gives 360 + 180 = 540.
        val c = q.collider2D
        val vp = activity.arController.viewport.data
        return PointF(GLView.width / 2f + (c[4] + (c[0] - c[4]) * fx) * vp[2] / 2f,
            GLView.height / 2f - (c[5] + (c[1] - c[5]) * fy) * vp[3] / 2f)
    }

    private fun touch(vararg steps: Pair<Int, PointF>) = steps.forEach { (action, p) ->
        activity.findViewById<ViewGroup>(R.id.preview).getChildAt(0)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p.x, p.y, 0))
    }

    private fun tap(p: PointF) = touch(MotionEvent.ACTION_DOWN to p, MotionEvent.ACTION_UP to p)

    /**
     * Robolectric hands back the most recently started activity first and removes it from the
     * queue.
     */
    private fun started(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * Drains the queue until it is empty; reversing restores the order of the clicks.
     */
    private fun allStarted() = generateSequence { started() }.toList().asReversed()

    /**
     * Log lines accumulate within a test, so each call returns every click event logged so far.
     */
    private fun events() = ShadowLog.getLogsForTag("YandexMetrica").map { it.msg }.filter { it.startsWith("event ") && "_CLICK" in it }

    @Test
    fun cardOpensTheTappedButton() {
        val r = load(CategoryType.CARD, card)
        val atlas = r.getViewAtlas()!!
        // Name and post are split into lines at the space.
        assertEquals("Иван\nПетров", atlas.findViewById<TextView>(R.id.avatarName).text.toString())
        assertEquals("Главный\nинженер", atlas.findViewById<TextView>(R.id.avatarPost).text.toString())
        assertEquals(View.GONE, atlas.findViewById<View>(R.id.avatarTextInitials).visibility)
        assertEquals(200, (atlas.findViewById<ImageView>(R.id.avatarImage).drawable as BitmapDrawable).bitmap.width)
        // Five layout values with a 1e-4 tolerance.
        assertArrayEquals(floatArrayOf(0f, -1f, 1f, 1f, 0f), r.videoLayout, 1e-4f) // the video viewport above the marker
        // Three simulated seconds let the reveal effect reach its final value of 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1f, r.effectValue)

        val b = r.buttonRenderers
        // Eight buttons in fixed order, the socials named by their two-letter keys.
        assertEquals(listOf("avatarContainer", "phoneButton", "addContactButton", "emailButton", "siteButton", "addresButton", "vk", "te"), b.map { it.name })
        // no site or address: hidden and not raycast-visible, the socials take their places in the e-mail row
        assertEquals(listOf(false, true, true, true, false, false, true, true), b.map { it.colider.isRaycastVisible })
        // Both socials share the e-mail button's row and sit to its right.
        assertEquals(listOf(b[3].rectLayout.top, b[3].rectLayout.top), listOf(b[6].rectLayout.top, b[7].rectLayout.top))
        assertTrue(b[3].rectLayout.right < b[6].rectLayout.left)
        assertTrue(b.filter { it.colider.isRaycastVisible }.all { it.rectAtlas.width() > 0 && it.rectLayout.height() > 0 })

        // fx = 1.5 lands half a button width outside the phone collider, on no visible button, so
        // nothing starts and nothing is logged.
        tap(point(b[1].colider, fx = 1.5f))
        assertNull(started())
        assertEquals(emptyList<String>(), events())

        // Taps every visible button at its centre, in list order.
        b.filter { it.colider.isRaycastVisible }.forEach { tap(point(it.colider)) }
        val intents = allStarted()
        // Add-contact carries no data URI, hence null; the social links gain https.
        assertEquals(listOf("tel:+79001234567", null, "mailto:a@b.ru", "https://vk.com/ivan", "https://t.me/ivan"), intents.map { it.dataString })
        assertEquals(listOf("PHONE", "ADDCONTACT", "EMAIL", "VK", "TELEGRAM").map { "event VISITKA_${it}_CLICK" }, events().map { it.substringBefore(" {") })
        // Event parameters carry the order id as 42.
        assertTrue(events()[0].contains("id=42"))
        with(intents[1]) {
            assertEquals(Intent.ACTION_INSERT, action)
            assertEquals(listOf("Иван Петров", "Главный инженер", "+7 (900) 123-45-67", "a@b.ru"), listOf(ContactsContract.Intents.Insert.NAME,
                ContactsContract.Intents.Insert.JOB_TITLE, ContactsContract.Intents.Insert.PHONE, ContactsContract.Intents.Insert.EMAIL).map { getStringExtra(it) })
            val rows = getParcelableArrayListExtra<ContentValues>(ContactsContract.Intents.Insert.DATA)!!
            // In the contact rows the socials get http rather than the https used in the view
            // intents.
            assertEquals(listOf("http://vk.com/ivan", "http://t.me/ivan"), rows.take(2).map { it.getAsString(ContactsContract.CommonDataKinds.Website.URL) })
            // The third data row is the avatar photo.
            assertEquals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, rows[2].getAsString(ContactsContract.Data.MIMETYPE))
        }
    }

    @Test
    fun flyerOpensItsCustomButtons() {
        val r = load(CategoryType.FLAER, """{"phone":"+79001234567","layout":"vertical","videoLocation":"after",
            "social":["https://vk.com/a","https://ok.ru/b","https://instagram.com/c","https://linkedin.com/d"],
            "buttons":[{"name":"Заказать","link":"shop.ru/order"},{"name":"Фото","image":"a.png","link":"https://x.ru"}]}""")
        val b = r.buttonRenderers
        // A flyer has no avatar button; custom buttons follow the socials and are named by their
        // name field.
        assertEquals(listOf("phoneButton", "addContactButton", "emailButton", "siteButton", "addresButton", "vk", "od", "in", "li", "Заказать", "Фото"), b.map { it.name })
        // three social columns: the fourth opens a second row
        assertEquals(b[5].rectLayout.top, b[7].rectLayout.top)
        // The fourth social starts the second row, aligned with the first column.
        assertEquals(b[5].rectLayout.left, b[8].rectLayout.left)
        assertTrue(b[8].rectLayout.top > b[5].rectLayout.top)
        // "vertical" puts the video after the marker, beside it
        assertTrue(r.videoLayout!![0] > 1f)
        assertEquals(0f, r.videoLayout!![1])
        val models = r.data.meta.data!!.buttons!!
        // Custom button views are found in the atlas by the tag derived from their model.
        val text = r.getViewAtlas()!!.findViewWithTag<ViewGroup>(models[0].tag)
        val image = r.getViewAtlas()!!.findViewWithTag<ViewGroup>(models[1].tag)
        assertEquals("Заказать", text.findViewById<TextView>(R.id.textTitle).text.toString())
        assertEquals(View.GONE, image.findViewById<View>(R.id.textTitle).visibility)
        assertTrue(image.findViewById<View>(R.id.buttonBackground).background is BitmapDrawable)

        // fy = 1.5 lies half a height outside the button, so it starts nothing.
        tap(point(b[9].colider, fy = 1.5f))
        assertNull(started())
        tap(point(b[9].colider))
        // A link without a scheme opens with http, while the event logs the link as written.
        assertEquals("http://shop.ru/order", started()!!.dataString)
        val event = events().single()
        // The flyer's single click event names the marker as 1 and gives the button's name and raw
        // link.
        assertTrue(event, event.startsWith("event FLAER_CUSTOM_BUTTON_CLICK {") && event.contains("markerNumber=1")
            && event.contains("flaer_bt_name=Заказать, flaer_bt_link=shop.ru/order"))
    }

    @Test
    fun touchesThatDoNotMakeAClick() {
        val b = load(CategoryType.CARD, card).buttonRenderers
        val phone = b[1].colider
        val email = b[3].colider
        // dragged out and back before the release
        touch(MotionEvent.ACTION_DOWN to point(phone), MotionEvent.ACTION_MOVE to point(phone, fx = 2f),
            MotionEvent.ACTION_MOVE to point(phone), MotionEvent.ACTION_UP to point(phone))
        // a hidden quad
        email.isRaycastVisible = false
        // A quad that is not raycast-visible takes no tap, and the drag out and back above started
        // nothing either.
        tap(point(email))
        assertNull(started())

        // a selected toggle takes no tap until another member of its group is clicked
        val group = TouchableToggleGroup()
        email.isRaycastVisible = true
        // Both colliders join one new group and are listed in its other members.
        listOf(phone, email).forEach { it.setToggleGroup(group); group.other.add(it) }
        // Phone, phone, e-mail, phone gives three intents: the second phone tap hits a selected
        // toggle, the e-mail click frees phone, and phone's last click leaves e-mail unselected.
        listOf(phone, phone, email, phone).forEach { tap(point(it)) }
        assertEquals(listOf("tel:+79001234567", "mailto:a@b.ru", "tel:+79001234567"), allStarted().map { it.dataString })
        assertFalse(email.isSelected)
    }

    @Test
    fun linkToPredicateKnowsEachSocialByTheLinkForm() {
        // A model with nothing but an id is enough for linkToPredicate.
        val r = VisitkaRenderer(Model.parseIndexModel("""{"meta":{"id":"id1"}}""")!!, 0)
        val keys = mapOf("vk.com/a" to "vk", "https://instagram.com/a" to "in", "https://facebook.com/a" to "fa",
            "https://youtube.com/a" to "yo", "https://twitter.com/a" to "tw", "https://wa.me/79001234567" to "wh",
            "whatsapp://send?phone=1" to "wh", "t.me/a" to "te", "viber://chat?number=1" to "vi", "https://ok.ru/a" to "od",
            "https://linkedin.com/in/a" to "li", "https://example.org" to "noname", "ftp://vk.com/a" to "noname")
        // Matching goes by host: a bare host or an http(s) link matches, an app scheme maps to its
        // messenger, and an unknown host or another scheme such as ftp gives "noname".
        assertEquals(keys, keys.mapValues { r.linkToPredicate(it.key)!!.predicateKey })
    }

    @Test
    fun avatarSizeFallsBackToZero() {
        // The model's companion serves as its own serializer.
        val read = { s: String -> Json.decodeFromString(VisitkaModel, s) }
        assertEquals(0, read("""{"avatarSize":-5}""").avatarSize)
        // A non-numeric size also falls back to 0 without losing the other fields.
        with(read("""{"avatarSize":"big","name":"Иван"}""")) {
            assertEquals(0, avatarSize)
            assertEquals("Иван", name)
        }
    }
}
