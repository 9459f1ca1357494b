/*
 * Follows the chain of intents each activity records through nextStartedActivity, starting from
 * the manifest's launch intent and fully building every activity with the intent that started it.
 * A first start reaches the first intro page and leaves firstEnter set to "complete" in the
 * "label" preferences. A second start in the same test then goes from the entry point straight to
 * the camera screen, wired with QRActivator and ExampleController.
 */
package ru.elvofen.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start: the launcher activity of the manifest, started as the system starts it, and
 * every activity it starts in turn. `mvn test -Dtest=AppStartTest#startsFromLauncher` prints the
 * screens it reaches.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private fun startFromLauncher(): List<Activity> {
        val app = RuntimeEnvironment.getApplication()
        val screens = mutableListOf<Activity>()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        // The chain ends at an intent for no activity of this app (e.g. the camera permission request).
        while (intent?.component != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent!!.component!!.className) as Class<Activity>
            // Built with the very intent that started it, so extras such as caller reach the next
            // screen.
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            println("screen: ${type.simpleName}")
            screens += activity
            // Null when the activity started nothing, which also ends the loop.
            intent = shadowOf(activity).nextStartedActivity
        }
        return screens
    }

    @Test
    fun startsFromLauncher() {
        assertEquals(MyApp::class.java, RuntimeEnvironment.getApplication().javaClass)
        val screens = startFromLauncher()
        assertEquals(listOf(EntryPointActivity::class.java, IntroPage1Activity::class.java), screens.map { it.javaClass })
        val prefs = screens[0].getSharedPreferences("label", Context.MODE_PRIVATE)
        // The flag stays in preferences across starts within one test, so a second run sees the
        // first enter as done.
        assertEquals("complete", prefs.getString("firstEnter", ""))
    }

    @Test
    fun laterStartOpensCameraScreen() {
        // The first pass only marks the first enter done; its screens are discarded.
        startFromLauncher()
        val screens = startFromLauncher()
        assertEquals(listOf(EntryPointActivity::class.java, BurgerActivity::class.java), screens.map { it.javaClass })
        val burger = screens[1] as BurgerActivity
        assertEquals("EntryPointActivity", burger.intent.getStringExtra("caller"))
        assertEquals(QRActivator::class.java, burger.arController.qrdelegate.javaClass)
        // The screen's controller is the one published as sharedInstance, which SilentPushReceiver
        // reads.
        assertSame(burger.arController, cn.garretix.samples.helloarvideo.GarreTixController.sharedInstance)
        assertEquals(ExampleController::class.java, burger.arController.delegate.javaClass)

        burger.findViewById<View>(R.id.gallery_bt).performClick()
        assertEquals(ru.elvofen.app.gallery.GalleryActivity::class.java.name, shadowOf(burger).nextStartedActivity.component!!.className)
    }
}
