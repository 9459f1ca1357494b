/*
 * Walks onboarding and the plain screens, starting each activity from the intent the previous one
 * recorded, so targets and extras are checked on the way. It covers the first intro page's version
 * label and light status bar, and the four-page intro pager with its dots and skip/next buttons.
 * It also covers the load screen's delayed JSON dialog with its tinted icon, the contacts rows
 * with the intents and events they log, and the shared footer on each screen that has one.
 */
package ru.elvofen.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import cn.garretix.samples.helloarvideo.GarreTixActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import ru.elvofen.app.gallery.GalleryActivity
import ru.elvofen.app.ticket.RequestActivity
import java.time.Duration

/** Onboarding and the plain screens, each reached from the screen that opens it (issue 8). */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * Pops the next recorded start; each call consumes one, so a later call sees the following
     * start or null.
     */
    private fun next(a: Activity): Intent = shadowOf(a).nextStartedActivity

    /**
     * Checks that the intent targets T before building T with it, so a wrong target fails here and
     * not later.
     */
    private inline fun <reified T : Activity> open(intent: Intent): T {
        assertEquals(T::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun intro() = Robolectric.buildActivity(IntroActivity::class.java).setup().get()

    /**
     * Both ways out of the intro, skip and start, end on LoadActivity with caller "IntroActivity".
     */
    private fun assertOpensLoad(i: Intent) {
        assertEquals(LoadActivity::class.java.name, i.component!!.className)
        assertEquals("IntroActivity", i.getStringExtra("caller"))
    }

    @Test
    fun introPage1ShowsVersionOnWhiteBarAndOpensCamera() {
        // On a fresh install EntryPointActivity starts the first intro page, as AppStartTest
        // shows.
        val page = open<IntroPage1Activity>(next(Robolectric.buildActivity(EntryPointActivity::class.java).setup().get()))
        assertEquals("v1.6b6", page.findViewById<TextView>(R.id.version_text).text.toString())
        assertEquals(Color.WHITE, page.window.statusBarColor)
        // The light-status-bar flag is set so the bar's icons stay visible on white.
        assertTrue(page.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        page.findViewById<View>(R.id.next).performClick()
        assertEquals(BurgerActivity::class.java.name, next(page).component!!.className)
    }

    @Test
    fun introPagerDotsFollowThePageAndLastPageStarts() {
        val intro = intro()
        val pager = intro.findViewById<ViewPager>(R.id.view_pager)
        val skip = intro.findViewById<TextView>(R.id.btn_skip)
        val nextBt = intro.findViewById<TextView>(R.id.btn_next)
        val dots = intro.findViewById<LinearLayout>(R.id.layoutDots)
        fun activeDot(page: Int) {
            // Expected text colours of the active and inactive dots; page 1, for example, expects
            // off, on, off, off.
            val on = 0xFF1E88E5.toInt()
            val off = 0xFFBDBDBD.toInt()
            assertEquals(List(4) { if (it == page) on else off }, List(dots.childCount) { (dots.getChildAt(it) as TextView).currentTextColor })
        }
        assertEquals(4, pager.adapter!!.count)
        activeDot(0)
        nextBt.performClick()
        assertEquals(1, pager.currentItem)

        // On the last of the four pages, next reads start and skip is hidden.
        pager.currentItem = 3
        activeDot(3)
        assertEquals(intro.getString(R.string.start), nextBt.text.toString())
        assertEquals(View.GONE, skip.visibility)
        nextBt.performClick()
        assertOpensLoad(next(intro))

        // On a middle page skip leaves for the load screen, while next only turns the page and
        // starts nothing.
        pager.currentItem = 1
        activeDot(1)
        assertEquals(intro.getString(R.string.next), nextBt.text.toString())
        assertEquals(View.VISIBLE, skip.visibility)
        skip.performClick()
        assertOpensLoad(next(intro))
        nextBt.performClick()
        assertEquals(2, pager.currentItem)
        assertNull(shadowOf(intro).nextStartedActivity)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun loadShowsValidJsonDialogAndOpensArScreen() {
        val intro = intro()
        intro.findViewById<View>(R.id.btn_skip).performClick()
        val load = open<LoadActivity>(next(intro))
        // No dialog right after setup; it appears only once a second of looper time has passed.
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("Ваш JSON валидный", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The icon is tinted green and still seen: drawn on white, its pixels are green.
        val icon = dialog.findViewById<ImageView>(android.R.id.icon)!!.drawable
        val bitmap = Bitmap.createBitmap(icon.intrinsicWidth, icon.intrinsicHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        icon.setBounds(0, 0, bitmap.width, bitmap.height)
        icon.draw(Canvas(bitmap))
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // A pixel with green but no red or blue cannot come from the white background, so the
        // green tint is drawn.
        assertTrue(pixels.any { Color.green(it) > 0 && Color.red(it) == 0 && Color.blue(it) == 0 })

        // The dialog is shown again before each button, so both buttons are checked on a showing
        // dialog.
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            dialog.show()
            dialog.getButton(button).performClick()
            ArScreen.idle()
            assertFalse(dialog.isShowing)
        }

        load.findViewById<View>(R.id.arbutton).performClick()
        val ar = next(load)
        // The AR button opens GarreTixActivity and passes on the caller extra received from the
        // intro.
        assertEquals(GarreTixActivity::class.java.name, ar.component!!.className)
        assertEquals("IntroActivity", ar.getStringExtra("caller"))
    }

    @Test
    fun loadRotatedWithinASecondShowsItsDialogOnce() {
        // The activity is recreated within its first second; after that second only one dialog has
        // been shown in total.
        Robolectric.buildActivity(LoadActivity::class.java).setup().recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun contactsRowsReportAndOpenTheirLinks() {
        val burger = ArScreen.start()
        burger.findViewById<View>(R.id.contacts_bt).performClick()
        val contacts = open<ContactsActivity>(next(burger))
        for ((views, url, event) in listOf(
            Triple(listOf(R.id.siteTitle, R.id.site), R.string.contacts_site_url, "CONTACTS_LINK_TAP"),
            Triple(listOf(R.id.phone_title, R.id.phone), R.string.contacts_phone_url, "CONTACTS_PHONE_TAP"),
            Triple(listOf(R.id.instagramm_title, R.id.inst), R.string.contacts_instagram_url, "CONTACTS_INST_TAP"))) {
            for (id in views) {
                // The log is cleared before each click, so exactly one event is expected; a row's
                // title and value views open the same link.
                ShadowLog.clear()
                contacts.findViewById<View>(id).performClick()
                val i = next(contacts)
                assertEquals(Intent.ACTION_VIEW, i.action)
                assertEquals(Uri.parse(contacts.getString(url)), i.data)
                assertEquals(listOf("event $event"), ShadowLog.getLogsForTag("YandexMetrica").map { it.msg })
            }
        }
    }

    /** The footer's buttons open their screens, except the screen's own, which has no action. */
    private fun footer(a: Activity, own: Int) {
        for ((bt, type) in listOf(R.id.gallery_bt to GalleryActivity::class.java,
                R.id.catalog_bt to BurgerActivity::class.java, R.id.contacts_bt to ContactsActivity::class.java,
                R.id.request_bt to RequestActivity::class.java)) {
            val view = a.findViewById<View>(bt)
            // The current screen's own button has no click listener at all, not merely one that
            // does nothing.
            if (bt == own) { assertFalse(view.hasOnClickListeners()); continue }
            view.performClick()
            val i = next(a)
            assertEquals(type.name, i.component!!.className)
            // Only the catalog button, which opens BurgerActivity, adds FLAG_ACTIVITY_CLEAR_TOP.
            assertEquals(bt == R.id.catalog_bt, i.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        }
    }

    private fun assertOwnItem(a: Activity, tinted: Int, plain: Int, background: Int) {
        // The own item's icon is tinted main_color with SRC_ATOP, the other icon is untinted, and
        // the footer background colour is checked per screen.
        assertEquals(PorterDuffColorFilter(a.getColor(R.color.main_color), PorterDuff.Mode.SRC_ATOP), a.findViewById<ImageView>(tinted).colorFilter)
        assertNull(a.findViewById<ImageView>(plain).colorFilter)
        assertEquals(a.getColor(background), (a.findViewById<View>(R.id.footerPlashka).background as ColorDrawable).color)
    }

    @Test
    fun footerOnEveryScreenThatHasOne() {
        val burger = ArScreen.start()
        footer(burger, R.id.catalog_bt)
        burger.findViewById<View>(R.id.gallery_bt).performClick()
        val gallery = open<GalleryActivity>(next(burger))
        footer(gallery, R.id.gallery_bt)
        assertOwnItem(gallery, R.id.galleryMenuIcon, R.id.contactsMenuIcon, R.color.white_100)

        gallery.findViewById<View>(R.id.contacts_bt).performClick()
        val contacts = open<ContactsActivity>(next(gallery))
        footer(contacts, R.id.contacts_bt)
        assertOwnItem(contacts, R.id.contactsMenuIcon, R.id.galleryMenuIcon, R.color.white_70)

        contacts.findViewById<View>(R.id.request_bt).performClick()
        val request = open<RequestActivity>(next(contacts))
        // The request screen has no footer item of its own, so its contacts button has no listener
        // and it shares the contacts screen's look.
        footer(request, R.id.contacts_bt)
        assertOwnItem(request, R.id.contactsMenuIcon, R.id.galleryMenuIcon, R.color.white_70)
    }
}
