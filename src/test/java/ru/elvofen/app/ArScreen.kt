package ru.elvofen.app

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.core.content.FileProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The camera screen as a user reaches it (camera permission granted), with the GL thread's part
 * (initGL, resizeGL, render) driven by the test, since GLSurfaceView draws nothing here.
 */
object ArScreen {

    /** The last started screen, to take it through the rest of its lifecycle (e.g. leave it). */
    lateinit var screen: ActivityController<BurgerActivity>

    fun start(intent: Intent? = null): BurgerActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        screen = if (intent == null) Robolectric.buildActivity(BurgerActivity::class.java)
            else Robolectric.buildActivity(BurgerActivity::class.java, intent)
        val activity = screen.setup().get()
        activity.arController.initGL()
        activity.arController.resizeGL(720, 1280)
        idle()
        return activity
    }

    /** Renders n frames, letting the main thread run what each frame posts. */
    fun frames(activity: BurgerActivity, n: Int = 1) {
        repeat(n) {
            synchronized(activity.arController) { activity.arController.render() }
            idle()
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** FileProvider keeps the roots it first read for the process, but each test has its own files folder. */
    fun forgetFileProviderRoots() = FileProvider::class.java.getDeclaredField("sCache")
        .run { isAccessible = true; (get(null) as HashMap<*, *>).clear() }
}
