/*
 * Tests GalleryActivity against content folders written the way QR activation leaves them.
 * content() gives each id a marker image, a stub video that ShadowMediaPlayer is told to prepare,
 * a qr.txt code and an index.json with one arMap entry per page. The tall screen qualifier lets
 * the ListView lay out every row, so rows() can key the row views by their titles. show() raises
 * the pages' texture surfaces and waits for the page images, after which the tests check playback,
 * volume, page indicators, deletion, sharing and saving. DeviceMediaStore and LandscapeVideo
 * shadow the platform where a device's answer is needed.
 */
package ru.elvofen.app.gallery

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.content.ContentResolver
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import ru.elvofen.app.ArScreen
import ru.elvofen.app.QRActivator
import ru.elvofen.app.R
import ru.elvofen.app.getIDDirectoryURL
import ru.elvofen.app.getIntPartOfQR
import ru.elvofen.app.readAllModelsOnDisc
import java.io.File
import java.util.concurrent.TimeUnit

/** The gallery of activated content, opened as the footer's GALLERY item opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp", shadows = [GalleryTest.DeviceMediaStore::class])
class GalleryTest {

    /**
     * MediaStore's insertImage as a device's media provider answers it: a row for the image. (Here the platform's own
     * code cannot decode the file: the legacy graphics shadows give ImageDecoder no decoder on this SDK.)
     */
    @Implements(MediaStore.Images.Media::class)
    class DeviceMediaStore {
        companion object {
            /**
             * Inserts a row holding the title and description and returns its Uri as a string;
             * assertSaved reads the title back from the resolver's insert statements.
             */
            @JvmStatic @Implementation
            fun insertImage(cr: ContentResolver, imagePath: String, name: String, description: String): String =
                cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                    put(MediaStore.Images.Media.TITLE, name); put(MediaStore.Images.Media.DESCRIPTION, description)
                }).toString()
        }
    }

    /** A device's decoder answering a 1920x1080 (landscape) video's size. */
    @Implements(MediaPlayer::class)
    class LandscapeVideo : ShadowMediaPlayer() {
        @Implementation override fun getVideoWidth() = 1920
        @Implementation override fun getVideoHeight() = 1080
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Kept so tests can pause and resume the screen after opening it.
     */
    private lateinit var screen: ActivityController<GalleryActivity>

    /** Content as QR activation leaves it: orders/id<10 digits>/ with index.json, qr.txt, the marker image and the video. */
    private fun content(id: Int, name: String, pages: Int = 2): File {
        val dir = File(app.getIDDirectoryURL(id)).apply { mkdirs() }
        // A 60x40 PNG, the image each page shows and the one the download saves.
        File(dir, "m.png").outputStream().use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        File(dir, "v.mp4").writeText("video")
        // The code carries the id and cloud 7, which the delete event is expected to report.
        File(dir, "qr.txt").writeText("https://qr.example.com/qr?id=$id&cloud=7")
        // One arMap entry per page, each showing mediaContent 1, so pages = 3 gives three pages.
        val map = List(pages) { """{"marker_i":0,"mediaContent":[1]}""" }.joinToString(",")
        // format pads the id to ten digits, 42 giving id0000000042, the same digits as the folder
        // name.
        File(dir, "index.json").writeText("""{"meta":{"id":"id%010d","name":"$name","category":2},"arMap":[$map],
            "mediaTable":[{"relativePath":"m.png","type":1,"size":0,"modified_date":""},
            {"relativePath":"v.mp4","type":1,"size":0,"modified_date":""}]}""".format(id))
        // The device's decoder, as ShadowMediaPlayer answers: the video is known and prepares at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(File(dir, "v.mp4").canonicalPath), ShadowMediaPlayer.MediaInfo(5000, 0))
        return dir
    }

    private fun open(intent: Intent = Intent(app, GalleryActivity::class.java)): GalleryActivity {
        // setup() takes the activity through create, start and resume; idle() then runs the work
        // it posted.
        screen = Robolectric.buildActivity(GalleryActivity::class.java, intent).setup()
        ArScreen.idle()
        return screen.get()
    }

    private fun rows(gallery: GalleryActivity): Map<String, View> {
        val list = gallery.findViewById<ListView>(R.id.galleryListView)
        // Only laid-out children are read, which the tall screen makes every row.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.galleryItemTitle1).text.toString() }
    }

    private fun pager(row: View) = row.findViewById<GalleryItemViewPager>(R.id.GalleryRowPager)
    private fun pages(row: View) = (pager(row).adapter as GalleryItemPagerAdapter).dataSource

    /** The TextureViews' surfaces come up as on a device; then waits for the page images (decoded off the main thread). */
    private fun show(row: View) {
        // Only pages whose views exist but are not yet instantiated get a surface, so repeated
        // calls leave pages already shown alone.
        pages(row).mapNotNull { it.viewsReference }.filter { !it.isInstantiated }
            .forEach { it.videoView.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1) }
        val end = System.currentTimeMillis() + 5000
        // Polls for up to 5 s while any page reports image state 1, idling the main looper between
        // polls.
        while (pages(row).any { it.viewsReference?.imageIsPreparedState == 1 } && System.currentTimeMillis() < end) {
            Thread.sleep(10); ArScreen.idle()
        }
        ArScreen.idle()
    }

    /**
     * A page with no views or player counts as not playing.
     */
    private fun playing(row: View) = pages(row).map { it.viewsReference?.mediaPLayer?.isPlaying == true }
    /**
     * The first page's left volume, as the shadow player records it.
     */
    private fun volume(row: View) = shadowOf(pages(row)[0].viewsReference!!.mediaPLayer).leftVolume

    @Test
    fun footerOpensRowsForActivatedIds() {
        content(41, "Альбом"); content(42, "Фото", 3)
        val burger = ArScreen.start()
        burger.findViewById<View>(R.id.gallery_bt).performClick()
        // The gallery button starts the gallery; its intent is taken from the shadow and opened
        // here.
        val rows = rows(open(shadowOf(burger).nextStartedActivity))
        assertEquals(setOf("Альбом", "Фото"), rows.keys)
        assertEquals(2, pager(rows["Альбом"]!!).adapter!!.count)
        assertEquals(3, pager(rows["Фото"]!!).adapter!!.count)
        val dir = app.getIDDirectoryURL(42)
        // The third page's image and video paths are built from that id's folder.
        assertEquals(listOf("$dir/m.png", "$dir/v.mp4"), pages(rows["Фото"]!!)[2].run { listOf(imagePath, videoPath) })
        assertEquals(View.GONE, screen.get().findViewById<View>(R.id.nothingContainer).visibility)
    }

    @Test
    fun unparsableFolderIsLeftOut() {
        content(41, "Альбом")
        // An index cut off mid-object fails to parse.
        File(app.getIDDirectoryURL(43)).apply { mkdirs() }.resolve("index.json").writeText("""{"meta":""")
        assertEquals(setOf("Альбом"), rows(open()).keys)
    }

    @Test
    fun codeWithANonNumericCloudKeepsItsRowAndTheOthers() {
        // A cloud value that is not a number must not drop this row or the other.
        content(41, "Альбом").resolve("qr.txt").writeText("https://qr.example.com/qr?id=41&cloud=yandex")
        content(42, "Фото")
        assertEquals(setOf("Альбом", "Фото"), rows(open()).keys)
    }

    @Test
    fun onlyTheSelectedPagePlaysWhileTheScreenIsResumed() {
        content(41, "Альбом", 3)
        val row = rows(open()).values.single()
        show(row)
        // Only the selected page plays; selecting page 1 moves playback, pausing stops every page
        // and resuming restarts only the selected one.
        assertEquals(listOf(true, false, false), playing(row))
        pager(row).currentItem = 1
        show(row)
        assertEquals(listOf(false, true, false), playing(row))
        screen.pause()
        assertEquals(listOf(false, false, false), playing(row))
        screen.resume()
        assertEquals(listOf(false, true, false), playing(row))
    }

    @Test
    @Config(shadows = [LandscapeVideo::class])
    fun wideVideoIsCentredInItsPage() {
        content(41, "Альбом", 1)
        val row = rows(open()).values.single()
        show(row)
        val video = pages(row)[0].viewsReference!!.videoView
        // Maps the top left and right corners through the view's transform: the landscape video
        // spills past the left edge and its middle stays within 0.5 px of the view's.
        val edges = floatArrayOf(0f, 0f, video.width.toFloat(), 0f).also { video.getTransform(null).mapPoints(it) }
        assertTrue(edges[0] < 0f)
        assertEquals(video.width / 2f, (edges[0] + edges[2]) / 2, 0.5f)
    }

    @Test
    fun unmutingOneRowMutesTheOthers() {
        content(41, "Альбом"); content(42, "Фото")
        val rows = rows(open())
        val (a, b) = rows.values.onEach { show(it) }.toList()
        // Every row starts muted; checking one row's box unmutes it, and checking another row's
        // mutes the first and unchecks its box.
        assertEquals(listOf(0f, 0f), listOf(volume(a), volume(b)))
        a.findViewById<CheckBox>(R.id.soundOnOffBt).performClick()
        assertEquals(listOf(1f, 0f), listOf(volume(a), volume(b)))
        b.findViewById<CheckBox>(R.id.soundOnOffBt).performClick()
        assertEquals(listOf(0f, 1f), listOf(volume(a), volume(b)))
        assertFalse(a.findViewById<CheckBox>(R.id.soundOnOffBt).isChecked)
    }

    @Test
    fun indicatorsByPageCount() {
        content(41, "one", 1); content(42, "two", 2); content(43, "many", 17)
        val tabs = rows(open()).mapValues { it.value.findViewById<TabLayout>(R.id.pageIndicators) }
        // One page hides the indicators; two give fixed tabs and seventeen scrollable ones.
        assertEquals(View.INVISIBLE, tabs["one"]!!.visibility)
        assertEquals(listOf(View.VISIBLE, TabLayout.MODE_FIXED, 2), tabs["two"]!!.run { listOf(visibility, tabMode, tabCount) })
        assertEquals(listOf(View.VISIBLE, TabLayout.MODE_SCROLLABLE, 17), tabs["many"]!!.run { listOf(visibility, tabMode, tabCount) })
    }

    @Test
    fun deleteUnloadsDeactivatesAndRemovesTheFolderAndRow() {
        val album = content(41, "Альбом"); val photo = content(42, "Фото")
        val burger = ArScreen.start()
        val qr = burger.arController.qrdelegate as QRActivator
        // Both folders are loaded into the camera screen, so their markers are live before the
        // gallery opens.
        qr.loadQR(album.path, false); qr.loadQR(photo.path, false)
        ArScreen.frames(burger)
        // Tracker target names, which contain the ten-digit id of the folder they came from.
        val markers = { burger.arController.trackers.flatMap { it.targets() }.map { it.name() } }
        assertTrue(markers().any { "id0000000042" in it })
        burger.findViewById<View>(R.id.gallery_bt).performClick()
        val gallery = open(shadowOf(burger).nextStartedActivity)

        rows(gallery)["Фото"]!!.findViewById<View>(R.id.galleryItemDeleteButton).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.delete_photobook), shadowOf(dialog).message)
        // The delete is confirmed on the dialog's negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ArScreen.idle()
        // The deletion removes the folder and the row, leaves only 41 activated, unloads id 42's
        // markers but not 41's, and logs QR_DELETE with cloud 7 and id 42.
        assertFalse(photo.exists())
        assertEquals(setOf("Альбом"), rows(gallery).keys)
        assertEquals(listOf(41), qr.activatedQRs)
        assertFalse(markers().any { "id0000000042" in it })
        assertTrue(markers().any { "id0000000041" in it })
        assertTrue(ShadowLog.getLogsForTag("YandexMetrica").any { "QR_DELETE" in it.msg && "cloud=7" in it.msg && "id=42" in it.msg })

        rows(gallery)["Альбом"]!!.findViewById<View>(R.id.galleryItemDeleteButton).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ArScreen.idle()
        assertFalse(album.exists())
        // With no rows left the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, gallery.findViewById<View>(R.id.nothingContainer).visibility)
        assertEquals(View.GONE, gallery.findViewById<View>(R.id.galleryListView).visibility)
    }

    @Test
    fun rowReboundAfterADeletionSharesItsOwnPageAndSelectsOnce() {
        // The row listed first shows 3 pages, the other 2; deleting the first binds its row view to the other.
        content(41, "a", 1); content(42, "b", 1)
        // Placeholder content finds which id readAllModelsOnDisc lists first, read from the padded
        // meta id; both folders are then rewritten with their real page counts.
        val first = app.readAllModelsOnDisc()[0].meta!!.id.getIntPartOfQR()
        content(first, "first", 3); val other = content(if (first == 41) 42 else 41, "other", 2)
        val gallery = open()
        // Page index 2 exists only in the first row, so the row view rebound to "other" after the
        // deletion must not keep it.
        pager(rows(gallery)["first"]!!).currentItem = 2
        show(rows(gallery)["first"]!!)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) // the fades end, as they have by a user's next tap
        rows(gallery)["first"]!!.findViewById<View>(R.id.galleryItemDeleteButton).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        ArScreen.idle()
        val row = rows(gallery)["other"]!!

        ArScreen.forgetFileProviderRoots()
        row.findViewById<View>(R.id.galleryItemShareButton).performClick()
        val shared = shadowOf(gallery).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared Uri must point at the other folder's video, not at the deleted one.
        assertTrue(shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith("${other.name}/v.mp4"))
        ShadowLog.clear()
        pager(row).currentItem = 1
        // Selecting page 1 of the rebound row is expected to log exactly two entries under that
        // tag.
        assertEquals(2, ShadowLog.getLogsForTag("onPageSelected(1,true)").size)
    }

    /**
     * Where a saved page image lands: the public pictures folder, named from the id and the image
     * file name.
     */
    private val saved get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "42_m.png")

    /**
     * A save shows its file, its toast and one media-store row titled with the file name.
     */
    private fun assertSaved() {
        assertTrue(saved.exists())
        assertEquals(app.getString(R.string.photo_has_been_saved), ShadowToast.getTextOfLatestToast())
        assertEquals(saved.name, shadowOf(app.contentResolver).insertStatements.single().contentValues.getAsString(MediaStore.Images.Media.TITLE))
    }

    @Test
    fun downloadWithoutPermissionAsksAndSavesAfterTheGrant() {
        content(42, "Фото")
        val gallery = open()
        val download = rows(gallery).values.single().findViewById<View>(R.id.galleryItemDownloadButton)
        download.performClick()
        // Without the grant the click only asks for the storage permission; a refusal saves
        // nothing.
        val request = shadowOf(gallery).lastRequestedPermission
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        assertFalse(saved.exists())

        // Asked again after a refusal: the rationale first, whose button asks once more.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true)
        download.performClick()
        val rationale = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(app.getString(R.string.storage_permission_denied), shadowOf(rationale).message)
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ArScreen.idle()
        // The rationale's button made a new request, and a grant answered through the first
        // request's code saves the image.
        assertTrue(request !== shadowOf(gallery).lastRequestedPermission)
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        assertSaved()
    }

    @Test
    fun downloadWithPermissionSavesAtOnceOrTellsTheImageIsMissing() {
        val dir = content(42, "Фото")
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
        val download = rows(open()).values.single().findViewById<View>(R.id.galleryItemDownloadButton)
        download.performClick()
        assertSaved()
        // With the image gone the same button tells the user instead of saving.
        File(dir, "m.png").delete()
        download.performClick()
        assertEquals(app.getString(R.string.photo_not_found), ShadowToast.getTextOfLatestToast())
    }
}
