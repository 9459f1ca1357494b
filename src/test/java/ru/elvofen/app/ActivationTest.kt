/*
 * Drives QR activation end to end under Robolectric. Each test lays out content (index.json plus
 * media) under a temporary folder that a LocalServer on port 8769 serves, then starts the camera
 * screen through ArScreen. It feeds a code as a camera frame, straight to the QR delegate, as a
 * deep-link intent or as a silent-push broadcast. It then drains the main looper until
 * QRActivator's qrProcessing flag drops and checks the files written to the id's directory, the
 * alert shown and activatedQRs. Process-wide static state is reset after every test so that one
 * test's leftovers never reach the next.
 */
package ru.elvofen.app

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.TextView
import cn.garretix.QRCodeScanner
import cn.garretix.samples.helloarvideo.GarreTixController
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

/** A QR code scanned (or linked) on the camera screen, activated against the local server and its content fetched. */
@RunWith(RobolectricTestRunner::class)
class ActivationTest {

    /**
     * Each test gets a fresh root, which the server serves as its whole tree and under which
     * served() builds content paths.
     */
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var server: LocalServer

    /**
     * Serves tmp.root on the fixed port 8769 for one test only; stop() in the After method frees
     * the port before the next test binds it again.
     */
    @Before fun serve() { server = LocalServer.start(tmp.root, 8769) }

    /**
     * Restores each static value a test may change: an empty scanner text, the device limit back
     * to 3, and empty remoteQRs and silenIntents lists.
     */
    @After fun stop() {
        server.stop()
        QRCodeScanner.inFrontOfCamera = ""
        LocalServer.deviceLimit = 3
        QRActivator.remoteQRs.clear()
        BurgerActivity.silenIntents.clear()
        // the success alert's own timer would dismiss it later, in the next test's looper
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
    }

    /**
     * A real 4×3 RGB image encoded by ImageIO, so the marker file is a decodable PNG; its byte
     * count is written into mediaTable and compared against the downloaded file.
     */
    private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
    /**
     * Bytes 0, 1, 2… wrapping past 127 to -128, so a truncated or reordered copy fails
     * contentEquals; the size matches the 3000 declared in mediaTable.
     */
    private val video = ByteArray(3000) { it.toByte() }

    /**
     * The query is placed before code=, so extra parameters such as "cloud=1&" come first; %010d
     * pads the id, so code(42) ends in code=3/p/id0000000042.
     */
    private fun code(id: Int, company: Int = 3, query: String = "") = "https://qr.example.com/qr?${query}code=$company/p/id%010d".format(id)

    /**
     * index.json (a marker image and its video) with its media in dir; zip puts the media in data.zip instead,
     * in the folder [sub] (with its own entry) when given.
     */
    private fun content(dir: File, id: Int, category: Int = 3, disabled: Boolean = false, zip: Boolean = false, sub: String = "") {
        dir.mkdirs()
        // The string template fills category, disabled, sub and the PNG size first, then
        // format(id) fills %010d, so id 42 gives "id0000000042" and hash "h42".
        File(dir, "index.json").writeText("""{"meta":{"id":"id%010d","category":$category,"disabled":$disabled},"hash":"h$id",
            "arMap":[{"marker_i":0,"mediaContent":[1]}],
            "mediaTable":[{"relativePath":"${sub}m.png","type":1,"size":${png.size},"modified_date":""},
                          {"relativePath":"${sub}v.mp4","type":2,"size":3000,"modified_date":""}]}""".format(id))
        val media = mapOf("m.png" to png, "v.mp4" to video)
        // In zip mode the media exist only inside data.zip, behind a directory entry for sub when
        // one is given, so relativePath "media/m.png" names a path inside the archive.
        if (zip) ZipOutputStream(File(dir, "data.zip").outputStream()).use { z ->
            if (sub.isNotEmpty()) z.putNextEntry(ZipEntry(sub))
            media.forEach { (name, bytes) -> z.putNextEntry(ZipEntry(sub + name)); z.write(bytes); z.closeEntry() }
        } else media.forEach { (name, bytes) -> File(dir, name).writeBytes(bytes) }
    }

    /**
     * Server-side folder for an id, <cloud>/<company>/p/id<ten digits>; codes without a cloud
     * parameter are served from the default folder, while the archive test uses "amazon" together
     * with cloud=1.
     */
    private fun served(id: Int, company: Int = 3, cloud: String = "yandex") = File(tmp.root, "$cloud/$company/p/id%010d".format(id))

    /** As the controller does on a frame carrying QR text, for the cases that test QRActivator's rules. */
    private fun scan(activity: BurgerActivity, text: String) {
        // previousQrText is set to the same text first, as a frame would leave it, and the
        // delegate is then called directly, bypassing QRCodeScanner.
        activity.arController.previousQrText = text
        activity.arController.qrdelegate.onQRDetected(text)
    }

    /**
     * Polls for up to 30 s, draining the main looper every 10 ms so callbacks posted by background
     * work run, and fails with "timed out" instead of hanging.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ArScreen.idle()
            Thread.sleep(10)
        }
    }

    /**
     * An AlertDialog's title comes from its shadow; any other dialog, or an empty shadow title,
     * falls back to an R.id.title TextView, and to "" when neither exists.
     */
    private fun title(d: Dialog): String = (d as? AlertDialog)?.let { shadowOf(it).title?.toString() }.orEmpty()
        .ifEmpty { d.findViewById<TextView>(R.id.title)?.text?.toString().orEmpty() }

    /** Waits for the alert titled title and returns it. */
    private fun alert(title: Int): AlertDialog {
        // The title is a string resource id, resolved here so it can be compared with the shown
        // text; the last match is taken because an earlier step may have shown the same title.
        val text = RuntimeEnvironment.getApplication().getString(title)
        waitFor { ShadowDialog.getShownDialogs().any { title(it) == text } }
        return ShadowDialog.getShownDialogs().last { title(it) == text } as AlertDialog
    }

    /**
     * The negative button acknowledges these alerts; idling lets its handler run so qrProcessing
     * is already cleared for the next assertion.
     */
    private fun ok(dialog: AlertDialog) { dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); ArScreen.idle() }

    private fun message(dialog: AlertDialog) = shadowOf(dialog).message.toString()

    private fun dir(activity: BurgerActivity, id: Int) = File(activity.getIDDirectoryURL(id))

    /**
     * Fails with a cast error if the controller's qrdelegate is not a QRActivator.
     */
    private fun activator(activity: BurgerActivity) = activity.arController.qrdelegate as QRActivator

    @Test
    fun photoCodeShownToTheCameraIsActivatedDownloadedAndShown() {
        content(served(42), 42)
        val activity = ArScreen.start()
        QRCodeScanner.inFrontOfCamera = code(42)
        ArScreen.frames(activity)
        // The flag is already set by the frame that saw the code, before any download completes.
        assertTrue(activator(activity).qrProcessing)
        waitFor { !activator(activity).qrProcessing }

        val dir = dir(activity, 42)
        assertEquals(png.size.toLong(), File(dir, "m.png").length())
        assertEquals(3000L, File(dir, "v.mp4").length())
        // qr.txt keeps the full scanned text, query and host included.
        assertEquals(code(42), File(dir, "qr.txt").readText())
        alert(R.string.photo_activated)
        assertEquals(listOf(42), activator(activity).activatedQRs)

        ArScreen.frames(activity)
        // Marker names are canonical paths with dots removed, as the bundled "album2/markerpng"
        // shows.
        val marker = File(dir, "m.png").canonicalPath.replace(".", "")
        // beside the bundled album's marker
        assertEquals(listOf("album2/markerpng", marker), activity.arController.video_renderers.map { it.markerName })
        assertEquals(listOf("album2/markerpng", marker), activity.arController.trackers[0].targets().map { it.name() })

        // the same code still in front of the camera is skipped: no request starts
        ArScreen.frames(activity)
        assertFalse(activator(activity).qrProcessing)
    }

    @Test
    fun codesOutsideTheFormatAreDropped() {
        content(served(43, company = 5), 43)
        val activity = ArScreen.start()
        // Counting the dialogs shown so far lets the loop below prove that none of the three codes
        // raised an alert.
        val shown = ShadowDialog.getShownDialogs().size
        // a foreign company, four segments instead of three, no id
        for (text in listOf(code(43, company = 5), "https://qr.example.com/qr?code=3/p/q/id0000000043", "https://qr.example.com/qr?code=3/p/x")) {
            scan(activity, text)
            assertFalse(activator(activity).qrProcessing)
        }
        assertFalse(dir(activity, 43).exists())
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun offlineShowsNoConnectionOrLoadsTheCache() {
        val activity = ArScreen.start()
        // With no active network the activator raises no_connection and stays busy until that
        // alert is acknowledged.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        scan(activity, code(44))
        val noConnection = alert(R.string.no_connection)
        assertTrue(activator(activity).qrProcessing)
        ok(noConnection)
        assertFalse(activator(activity).qrProcessing)

        // Content placed directly in the id's local directory is then activated without any
        // network request.
        content(dir(activity, 44), 44)
        scan(activity, code(44))
        alert(R.string.photo_activated)
        assertEquals(listOf(44), activator(activity).activatedQRs)
    }

    @Test
    fun refusalsShowTheirAlertAndWriteNothing() {
        content(served(45), 45)
        content(served(46), 46, disabled = true)
        val activity = ArScreen.start()

        scan(activity, code(47))
        val notFound = alert(R.string.activation_request)
        assertEquals(activity.getString(R.string.photo_not_found), message(notFound))
        ok(notFound)

        // A limit of 0 makes the server refuse the id; the alert message is
        // please_contact_your_seller followed by the server's own text.
        LocalServer.deviceLimit = 0
        scan(activity, code(45))
        val exceeded = alert(R.string.activation_exceeded)
        assertEquals(activity.getString(R.string.please_contact_your_seller) + "\n Id 0000000045 has reached its device limit of 0", message(exceeded))
        ok(exceeded)

        LocalServer.deviceLimit = 3
        scan(activity, code(46))
        ok(alert(R.string.the_photo_doesnt_bought))
        assertFalse(activator(activity).qrProcessing)
        // None of the refused ids, whether missing, over the limit or disabled, leaves a directory
        // behind.
        for (id in 45..47) assertFalse(dir(activity, id).exists())
        assertTrue(activator(activity).activatedQRs.isEmpty())
    }

    @Test
    fun archiveIsUnpackedAndDeleted() {
        // The archive sits in the "amazon" folder with a "media/" subfolder, which cloud=1 in the
        // code below selects.
        content(served(48, cloud = "amazon"), 48, category = CategoryType.MAGIC_PHOTO.value, zip = true, sub = "media/")
        val activity = ArScreen.start()
        scan(activity, code(48, query = "cloud=1&"))
        waitFor { !activator(activity).qrProcessing }

        val dir = dir(activity, 48)
        assertEquals(png.size.toLong(), File(dir, "media/m.png").length())
        assertTrue(File(dir, "media/v.mp4").readBytes().contentEquals(video))
        // The archive is removed once its entries are extracted under media/.
        assertFalse(File(dir, "data.zip").exists())
        alert(R.string.photo_activated)
        assertEquals(listOf(48), activator(activity).activatedQRs)
    }

    @Test
    fun silentPushesAndDeepLinkAreActivated() {
        for (id in 49..51) content(served(id), id)
        val app = RuntimeEnvironment.getApplication()
        // The package-scoped SILENT_PUSH_RECEIVE action reaches SilentPushReceiver, with the code
        // in the ".extra.payload" extra; idling delivers it.
        fun push(id: Int) { app.sendBroadcast(Intent("ru.elvofen.app.action.ymp.SILENT_PUSH_RECEIVE").setPackage(app.packageName).putExtra(".extra.payload", code(id))); ArScreen.idle() }
        GarreTixController.sharedInstance = null // a new process: no camera screen yet
        push(49)
        // With no camera screen the push is only queued in silenIntents, not activated.
        assertEquals(listOf(code(49)), BurgerActivity.silenIntents.map { it.getStringExtra(".extra.payload") })
        // Starting with a deep link drains the queue, so the queued push's 49 is activated before
        // the link's 50.
        val activity = ArScreen.start(Intent(Intent.ACTION_VIEW, Uri.parse(code(50))))
        assertTrue(BurgerActivity.silenIntents.isEmpty())
        waitFor { activator(activity).activatedQRs.size == 2 }
        assertEquals(listOf(49, 50), activator(activity).activatedQRs)
        waitFor { !activator(activity).qrProcessing }
        // With the screen up, a push goes straight to the activator instead of the queue.
        push(51)
        waitFor { activator(activity).activatedQRs.size == 3 }
        for (id in 49..51) assertEquals(3000L, File(dir(activity, id), "v.mp4").length())
        assertFalse(activator(activity).qrProcessing)
    }
}
