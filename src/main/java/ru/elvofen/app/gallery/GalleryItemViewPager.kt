/*
 * Shows the image-and-video pages of one metaId as a swipeable pager and keeps their media loaded,
 * playing and muted to match the selected page. prepare reads the data for an id, builds one
 * ImageVideoData per arMap entry, installs a GalleryItemPagerAdapter, sets up the page-indicator
 * tabs in the parent view, and then creates the page-change, share and download listeners in that
 * order. Each page change goes through selectPage, which plays the selected page's video, pauses
 * its neighbours and unloads pages farther away. A SelectedPageHolder is shared by reference
 * between the pager and both click listeners, so a click always acts on the page that is current
 * at that moment. The mute toggle updates every page and, inside GalleryActivity, mutes the other
 * rows so only one pager has sound.
 */
package ru.elvofen.app.gallery

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.provider.MediaStore
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.io.File
import ru.elvofen.app.IndexModel
import ru.elvofen.app.R
import ru.elvofen.app.ddd.TextureLoader
import ru.elvofen.app.getIDDirectoryURL
import ru.elvofen.app.getIntPartOfQR
import ru.elvofen.app.readDataFromIDDirectory
import ru.elvofen.app.toast

/**
 * Registered as a mute toggle's listener, where a checked button means sound on.
 */
class GalleryItemViewPager : ViewPager, CompoundButton.OnCheckedChangeListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * A mutable box rather than a plain Int, so the share and download listeners, created once per
     * prepare, read the page that is selected at click time.
     */
    class SelectedPageHolder{
        var selectedPage: Int = 0
    }

    /**
     * Pages with index strictly within this distance of the selected page keep their media but are
     * paused; the rest are unloaded. With page 5 selected, pages 4 and 6 are kept, and pages 3 and
     * 7 are unloaded.
     */
    val unloadDistance = 2

    var metaId = 0;
    /**
     * Reset to true by each prepare and copied into every ImageVideoData when the list is built,
     * so a freshly prepared pager starts muted.
     */
    var isMuted: Boolean = true

    var onMute: ((CompoundButton, Boolean) -> Any)? = null

    /**
     * Null until initData succeeds; initDataSource returns an empty list while it is null.
     */
    var data: IndexModel?= null

    var shareListener: GalleryItemViewPager.ShareListener? = null
    var downloadListener: GalleryItemViewPager.DownloadListener? = null

    val selectedPageHolder = SelectedPageHolder()

    // Kept so that a later prepare replaces it rather than adding one more.
    private var changePageListener: ViewPager.OnPageChangeListener? = null

    private var _canPLaybak = true;
    /**
     * Only a real change reapplies selectPage to the current page, so turning playback off pauses
     * a playing video and turning it on loads or resumes it. The backing field is set after that
     * call, so selectPage works from the passed value, not the old field.
     */
    var canPlayback: Boolean
        get() { return _canPLaybak }
        set(value) {
            if(_canPLaybak != value){
                (this.adapter as? GalleryItemPagerAdapter)?.let { adapter ->
                    selectPage(adapter.currentPageIndex, value)
                }
            }
            _canPLaybak = value
        }

    /**
     * initData must succeed before initAdapter, because initDataSource reads this.data. The
     * listeners come after the adapter because they take its dataSource. If the read fails, metaId
     * and isMuted are still updated, but the previous adapter and listeners stay in place.
     */
    fun prepare(id: Int){
        this.metaId = id
        isMuted = true

        if(! initData(id))
            return

        initAdapter(id)

        initChangePageListener()
        initShareListener()
        initDownloaderListener()
    }

    /**
     * When the adapter is missing or of another type, the previous shareListener is left as it is.
     */
    fun initShareListener(){
        (this.adapter as? GalleryItemPagerAdapter)?.let { adapter ->
            val dataSource = adapter.dataSource
            this.shareListener = ShareListener(selectedPageHolder, dataSource)
        }
    }

    fun initDownloaderListener(){
        (this.adapter as? GalleryItemPagerAdapter)?.let { adapter ->
            val dataSource = adapter.dataSource
            this.downloadListener = DownloadListener(selectedPageHolder, dataSource)
        }
    }

    /**
     * Reports false when the directory read yields null, and prepare then stops.
     */
    fun initData(metaId: Int): Boolean {
        this.data = context.readDataFromIDDirectory(metaId)
        return this.data != null
    }

    /**
     * Clears only the model; the adapter keeps the list that was already built from it.
     */
    fun deinitData(){
        this.data = null
    }

    /**
     * Requires the parent to be a ViewGroup that contains pageIndecatorsContainer with the
     * pageIndicators TabLayout inside it.
     */
    fun initAdapter(metaId: Int){

        val dataSource = initDataSource(metaId)
        val adapter = GalleryItemPagerAdapter(context, dataSource)
        this.setAdapter(adapter)
        // A new adapter starts on its first page, so the share and download buttons do too.
        selectedPageHolder.selectedPage = 0



        // With more than 16 pages the tabs scroll, so 17 pages scroll while 16 stay fixed. A
        // single page hides the indicator but keeps its space, because INVISIBLE is used. Any
        // other count, zero included, shows fixed tabs.
        if(dataSource.size > 16){
            val tabs = (this.parent as ViewGroup)
                .findViewById<View>(R.id.pageIndecatorsContainer)
                .findViewById<TabLayout>(R.id.pageIndicators)
            tabs.tabMode = TabLayout.MODE_SCROLLABLE
            tabs.visibility = View.VISIBLE
        }else if(dataSource.size == 1){
            val tabs = (this.parent as ViewGroup)
                .findViewById<View>(R.id.pageIndecatorsContainer)
                .findViewById<TabLayout>(R.id.pageIndicators)
            tabs.visibility = View.INVISIBLE
        }else{
            val tabs = (this.parent as ViewGroup)
                .findViewById<View>(R.id.pageIndecatorsContainer)
                .findViewById<TabLayout>(R.id.pageIndicators)
            tabs.tabMode = TabLayout.MODE_FIXED
            tabs.visibility = View.VISIBLE
        }
    }



    fun deinitAdapter(){
        this.setAdapter(null)
    }

    /**
     * For each arMap entry, marker_i selects the image and the first mediaContent index selects
     * the video, both from mediaTable. Each relative path is resolved against the id directory and
     * canonicalized. The code expects arMap and mediaTable to be non-null, mediaContent to be
     * non-empty and every index to be inside mediaTable, otherwise it throws.
     */
    fun initDataSource(metaId: Int): ArrayList<ImageVideoData>{
        val dataSource = ArrayList<ImageVideoData>()
        if(this.data == null)
            return dataSource

        val customDirectoryURL = context.getIDDirectoryURL(metaId)

        data?.let { data ->

            data.arMap!!.forEach {
              val imageURL = File(customDirectoryURL,
                      data.mediaTable!![it.marker_i].relativePath).canonicalPath

                val videoURL = File(customDirectoryURL,
                    data.mediaTable!![it.mediaContent[0]].relativePath).canonicalPath

                // The current isMuted is captured per page here.
                dataSource.add(ImageVideoData(imageURL, videoURL, metaId, isMuted, data))
            }
        }
        return  dataSource
    }

    /**
     * Records the page in both the shared holder and the adapter, then walks every page. Pages
     * whose views have not been created, so viewsReference is null, are skipped and appear as -1
     * in the debug string.
     */
    fun selectPage(page: Int, canPlay: Boolean){

        selectedPageHolder.selectedPage = page

        Log.e("onPageSelected(${page},${canPlay})", "---------------------------------------------------")


        (this.adapter as? GalleryItemPagerAdapter)?.let { adapter ->
          adapter.currentPageIndex = page

            val dataSource = adapter.dataSource

            // Collects each page's image state into one line for logging only.
            var imageIsPreparedState = "imageIsPreparedState["
            dataSource.forEachIndexed { index, imageVideoData ->
                imageVideoData.viewsReference?.let {
                    imageIsPreparedState = "$imageIsPreparedState ${it.imageIsPreparedState}"

                    if(index == page) {

                        // The size is read from the selected page's image file and passed to
                        // loadVideo.
                        var size = TextureLoader.readSize(dataSource[page].imagePath, Int.MAX_VALUE)

                        // image state 0: not loaded yet
                        if(it.imageIsPreparedState == 0) {
                            // The image is loaded only from state 0, so selecting the same page
                            // again does not reload it; the callback fades the page's image view
                            // in through adapter.fadeTo.
                            adapter.loadImage(page) { _ ->
                                adapter.fadeTo(it.imageView, 1f, 0, 300, null)
                            }
                        }

                        // video state 0: not loaded, 2: playing, 3: paused
                        if(canPlay) {
                            // When playback is allowed, only state 0 leads to a load and state 3
                            // to a resume; a video that is already playing is left running.
                            if (it.videoIsPreparedState == 0) {
                                Log.e("loadVideo(${index})", "selectedPage = ${page} Загружаем видос")
                                adapter.loadVideo(page, null, size)
                            } else if (it.videoIsPreparedState == 3) {
                                Log.e("resumeVideo(${index})", "selectedPage = ${page} снимаем с паузы")
                                adapter.resumeVideo(page)
                            }
                        } else {
                            // When playback is not allowed, only a playing video (state 2) is
                            // paused; all other states are left unchanged.
                            if (it.videoIsPreparedState == 2) {
                                Log.e("pauseVideo(${index})", "selectedPage = ${page} Выключаем видео (ставим на паузу)")
                                adapter.pauseVideo(index)
                            }
                        }

                    } else {
                        // With page 0 selected the window is -1 < index < 2, so only page 1 is
                        // paused, and pages 2 and up are unloaded.
                        if(index > page - unloadDistance
                                && index < page + unloadDistance ) {
                         if (it.videoIsPreparedState == 2) {
                                Log.e("pauseVideo(${index})", "selectedPage = ${page} Выключаем видео (ставим на паузу)")
                                adapter.pauseVideo(index)
                            }
                        } else{
                            // State checks skip pages that are already unloaded, so repeated
                            // selections don't unload them again.
                            if(it.videoIsPreparedState != 0){
                                adapter.unloadVideo(index)
                            }

                            if(it.imageIsPreparedState != 0) {
                                adapter.unloadImage(index)
                            }
                        }
                    }
                } ?: kotlin.run {
                    imageIsPreparedState = "$imageIsPreparedState -1"
                }
            }
            imageIsPreparedState = "$imageIsPreparedState ]"

            Log.e("onPageSelected(${page},${canPlay})", imageIsPreparedState)
        }

    }

    /**
     * Removing the stored listener first stops repeated prepare calls from stacking listeners that
     * would each run selectPage on one swipe.
     */
    fun initChangePageListener(){
        changePageListener?.let { this.removeOnPageChangeListener(it) }
        this.addOnPageChangeListener(object :  ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Reads canPlayback at swipe time, so swiping while playback is off only pauses
                // videos.
                selectPage(position, canPlayback)
            }
        }.also { changePageListener = it })
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Checked means sound on, so isMuted is its inverse.
        isMuted =  ! isChecked

        (this.adapter as? GalleryItemPagerAdapter)?.let { adapter ->
            val dataSource = adapter.dataSource

            Log.e("sound", "mute: ${! isChecked} ${dataSource[0].fullModel.meta.id.getIntPartOfQR()}")

            // Both the page data and the live player are updated, so pages built later and pages
            // already shown agree.
            dataSource.forEachIndexed { i, it ->
               it.isMuted = ! isChecked
               adapter.mute( ! isChecked, i)
            }
        }

        // Only unmuting has an effect on other rows: in a GalleryActivity, every other holder's
        // pager is marked muted and its button unchecked, leaving one row with sound.
        if(! isMuted) {
            (context as? GalleryActivity)?.let { activity ->
                if(activity.adapter != null && activity.adapter is GalleryDataAdapter){
                    activity.adapter?.let { adapter ->
                       adapter.viewHolders.forEach { holder ->
                           holder?.let { holder ->
                               if(holder.muteButton != buttonView){
                                   holder.pageViewController.isMuted = true
                                   holder.muteButton.isChecked = false
                               }
                           }
                       }
                    }
                }
            }
        }
    }

    /**
     * Shares the selected page's video through a FileProvider content URI and lets the user pick
     * the receiving app from a chooser.
     */
    class ShareListener(val selectedPageHolder: GalleryItemViewPager.SelectedPageHolder,
                        val dataSource: ArrayList<ImageVideoData>): View.OnClickListener{
        override fun onClick(v: View?) {

            val videoForSharePath = dataSource[selectedPageHolder.selectedPage].videoPath

            val contextOfView = v!!.context!!

            // The authority must match a provider declared by the app, and the file must lie
            // inside that provider's configured paths, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(contextOfView,
                "ru.elvofen.app.provider",
                File(videoForSharePath)
            )

            val shareIntent: Intent = Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the receiving app read the content URI without storage permission.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                type = "video/*"
            }

            val title: String = "Share video to.."
            val chooser: Intent = Intent.createChooser(shareIntent, title)

            contextOfView.startActivity(chooser)
        }
    }

    class DownloadListener(val selectedPageHolder: GalleryItemViewPager.SelectedPageHolder,
                           val dataSource: ArrayList<ImageVideoData>): View.OnClickListener{
        /**
         * Request code that the permission callback matches, so results for other requests are
         * ignored.
         */
        val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 334;

        override fun onClick(v: View?) {
            // Guards against a stale or out-of-range selection, for example after a new adapter
            // with fewer pages.
            if(selectedPageHolder.selectedPage < 0 || selectedPageHolder.selectedPage >= dataSource.size)
                return

            if(dataSource[selectedPageHolder.selectedPage] == null)
                return

            val imagePath = dataSource[selectedPageHolder.selectedPage].imagePath

            val imageFile = File(imagePath)

            val fileName = File(imagePath).name

            val folderName = imageFile.parentFile.name

            val nameOfFileForSave = "${folderName.getIntPartOfQR()}_$fileName"

            val fileForSave =
                File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).canonicalPath,
                    nameOfFileForSave)

            val contextOfView = v!!.context!!

            // Copies the image over any existing file of the same name, then inserts it into the
            // media store. Any exception ends up as a toast with its message. It runs right away
            // when permission is already granted, or later from the permission callback.
            var saveToGalleryDelegate: () -> Unit = {
                try {
                    imageFile.copyTo(fileForSave, true)
                    MediaStore.Images.Media.insertImage(contextOfView.contentResolver, fileForSave.canonicalPath,
                        nameOfFileForSave, "Image of ${nameOfFileForSave}");



                    contextOfView.toast(contextOfView.getString(R.string.photo_has_been_saved))
                }catch (e: Exception){

                    contextOfView.toast(e.localizedMessage)
                }
            }

            // Nothing is requested unless the source image exists as a regular file.
            if(imageFile.exists() && imageFile.isFile){
                // The callback saves only for this request code and only when the first result is
                // granted. It is handed to GalleryActivity.permissionCallback, so the save after a
                // grant happens only if that callback is invoked.
                val initPermissionCallback = {
                    object: ActivityCompat.OnRequestPermissionsResultCallback{
                        override fun onRequestPermissionsResult(
                            requestCode: Int,
                            permissions: Array<out String>,
                            grantResults: IntArray
                        ) {
                            when(requestCode){
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE -> {
                                    // If request is cancelled, the result arrays are empty.
                                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                                        saveToGalleryDelegate()

                                    }
                                    return
                                }

                                else -> {
                                    // Ignore all other requests.
                                }
                            }
                        }

                    }

                }

                        if (ContextCompat.checkSelfPermission( contextOfView, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                            (contextOfView as? GalleryActivity)?.permissionCallback = initPermissionCallback()

                            // The view's context must be an Activity at this point to request
                            // permissions.
                            var activity = contextOfView as Activity
                            // When a rationale should be shown, a dialog that can't be cancelled
                            // explains the denial, and its single button repeats the request.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                val builder = AlertDialog.Builder(contextOfView)
                                builder.setCancelable(false)
                                builder.setMessage(contextOfView.getString(R.string.storage_permission_denied))
                                builder.setPositiveButton(contextOfView.getString(R.string.storage_open_permissions),
                                    object: DialogInterface.OnClickListener{
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            ActivityCompat.requestPermissions(activity,
                                                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
                                        }
                                    }
                                )

                                builder.show()

                            } else {

                                // Without a rationale, the system permission prompt is shown
                                // directly.
                                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
                            }
                        }else{
                            // Permission has already been granted
                            saveToGalleryDelegate()
                        }

                }else{
                    // Reached when the selected page's image file is missing or is not a regular
                    // file.
                    contextOfView.toast(contextOfView.getString(R.string.photo_not_found))
            }

        }
    }

}
