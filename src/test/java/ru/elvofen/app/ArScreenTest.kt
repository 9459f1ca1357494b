/*
 * Checks the camera screen under Robolectric: ArScreen starts it with camera permission, runs
 * initGL and a 720×1280 resize, and renders frames by hand. The tests then read the controller's
 * trackers, video_renderers and viewport, and the faded alpha of the scanning frame and dot.
 * Further cases unload markers by exact name or by id substring, check that destroying the screen
 * closes its camera, refuse the camera permission, and supply an asset manager without the album.
 */
package ru.elvofen.app

import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import cn.garretix.CameraDevice
import cn.garretix.samples.helloarvideo.GLView
import cn.garretix.samples.helloarvideo.GarreTixController
import cn.garretix.samples.helloarvideo.GarreTixActivity
import cn.garretix.samples.helloarvideo.VideoAlbumRenderer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** The camera screen (issue 9): its start, the frame loop on the stand-in camera and the bundled album. */
@RunWith(RobolectricTestRunner::class)
class ArScreenTest {

    /** The bundled album's marker as loadFromImage names it. */
    private val album = "album2/markerpng"

    /** A view's alpha once its 300 ms fade has run. */
    private fun alpha(activity: GarreTixActivity, id: Int): Float {
        // 400 ms of looper time outlasts the 300 ms fade, so the alpha read is its final value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        return activity.findViewById<View>(id).alpha
    }

    @Test
    fun cameraScreenFindsTheBundledAlbumMarker() {
        val activity = ArScreen.start()
        val c = activity.arController
        assertTrue(activity.findViewById<ViewGroup>(R.id.preview).getChildAt(0) is GLView)
        assertEquals(1f, alpha(activity, R.id.scanningFrame), 0f)
        // After two frames the assertions below expect the bundled marker tracked and its video
        // prepared and found.
        ArScreen.frames(activity, 2)
        assertSame(activity, ScanningAnim._c)
        assertTrue(ScanningAnim.miniCircles!!.size >= 6)
        assertEquals(listOf(album), c.trackers[0].targets().map { it.name() })
        val page = c.video_renderers.single() as VideoAlbumRenderer
        assertEquals(album, page.markerName)
        assertTrue(page.video.prepared && page.video.found && page.raycastResult)
        // On a 720×1280 surface the viewport is 2276 wide and offset by -(2276 - 720) / 2 = -778,
        // so it is centred horizontally and overflows both sides.
        assertEquals(listOf(-778, 0, 2276, 1280), c.viewport.data.toList())
        assertEquals(0f, alpha(activity, R.id.scanningFrame), 0f)
        assertEquals(0f, alpha(activity, R.id.dot), 0f)
    }

    @Test
    fun lostMarkerBringsTheScanningAnimationBack() {
        val activity = ArScreen.start()
        ArScreen.frames(activity, 2)
        assertEquals(0f, alpha(activity, R.id.scanningFrame), 0f)
        // unloadMarker returns how many targets it removed, here the single bundled marker.
        assertEquals(1, activity.arController.unloadMarker("album2/marker.png"))
        ArScreen.frames(activity, 1)
        assertFalse(activity.arController.video_renderers[0].video.found)
        assertEquals(1f, alpha(activity, R.id.scanningFrame), 0f)
    }

    @Test
    fun unloadByExactNameOrByIdSubstringAndDotShowsOverMarkerWithoutRenderer() {
        val activity = ArScreen.start()
        val c = activity.arController
        ArScreen.frames(activity, 1)
        // The same mask is loaded twice, once with a leading slash; unloading the exact name
        // "album2/mask.png" removes only the first.
        c.loadFromImage(c.trackers[0], "album2/mask.png")
        c.loadFromImage(c.trackers[0], "/album2/mask.png")
        assertEquals(1, c.unloadMarker("album2/mask.png"))
        ArScreen.frames(activity, 2)
        // The dot stays hidden while the tracked album marker has a renderer.
        assertEquals(0f, alpha(activity, R.id.dot), 0f)
        assertEquals(1, c.unloadMarker("album2/marker.png"))
        ArScreen.frames(activity, 2)
        // With the album marker gone, only the mask target without a renderer remains, and the dot
        // fades in over it.
        assertEquals(1f, alpha(activity, R.id.dot), 0f)
        // Matching by substring, "album2/ma" catches the remaining "/album2/mask.png" target.
        assertEquals(1, c.unloadMarkersForID("album2/ma"))
        assertTrue(c.trackers[0].targets().isEmpty())
    }

    private fun camera(activity: BurgerActivity) =
        GarreTixController::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(activity.arController) as CameraDevice

    @Test
    fun leavingTheScreenClosesTheCamera() {
        val left = ArScreen.start()
        val camera = camera(left)
        assertTrue(camera.isOpened)
        ArScreen.screen.pause().stop().destroy()
        assertFalse(camera.isOpened)
        // The next screen's camera closes too, after the left screen's controller is finalized.
        val next = camera(ArScreen.start())
        left.arController.finalize()
        ArScreen.screen.pause().stop().destroy()
        assertFalse(next.isOpened)
    }

    /** The screen on a first run: the camera permission is asked and answered. */
    private fun answered(result: Int): BurgerActivity {
        // No permission was granted here, so setup issues the request that lastRequestedPermission
        // returns.
        val activity = Robolectric.buildActivity(BurgerActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        return activity
    }

    @Test
    fun deniedCameraLeavesTheArViewOut() {
        val denied = answered(PackageManager.PERMISSION_DENIED)
        // Denied: no GL view is added and no tracker is created.
        assertEquals(0, denied.findViewById<ViewGroup>(R.id.preview).childCount)
        assertTrue(denied.arController.trackers.isEmpty())
        val granted = answered(PackageManager.PERMISSION_GRANTED)
        assertTrue(granted.findViewById<ViewGroup>(R.id.preview).getChildAt(0) is GLView)
        assertEquals(1, granted.arController.trackers.size)
    }

    /** The AR screen on an install whose assets lack the album. */
    class NoAlbumActivity : GarreTixActivity() {
        /**
         * An empty AssetManager, so the album's index cannot be read.
         */
        override fun getAssets() = AssetManager()
    }

    @Test
    fun missingAlbumIndexShowsAlert() {
        val activity = Robolectric.buildActivity(NoAlbumActivity::class.java).setup().get()
        // Calling initGL triggers the album load; idling lets the posted json_parce_error alert
        // appear.
        activity.arController.initGL()
        ArScreen.idle()
        val alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(activity.getString(R.string.json_parce_error), alert.title)
        assertTrue(activity.arController.video_renderers.isEmpty())
    }
}
