/*
 * Shows every model read from disk in a list, or an empty-state container when there are none.
 * GalleryDataAdapter both fills the list and listens to its scrolling. The page controllers of its
 * view holders may play only while the activity is resumed: onPause and onStop set canPlayback to
 * false, and onResume sets it to true. Permission results are passed on to permissionCallback when
 * it is set.
 */
package ru.elvofen.app.gallery

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import ru.elvofen.app.Menu
import ru.elvofen.app.R
import ru.elvofen.app.initUIFooter
import ru.elvofen.app.readAllModelsOnDisc

class GalleryActivity : AppCompatActivity() {

    var adapter: GalleryDataAdapter? = null
    var permissionCallback: ActivityCompat.OnRequestPermissionsResultCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        val models = readAllModelsOnDisc()

        var dataAdapter = GalleryDataAdapter(this, models)

        val listView = findViewById<ListView>(R.id.galleryListView)
        listView.adapter = dataAdapter
        adapter = dataAdapter

        findViewById<ListView>(R.id.galleryListView).setOnScrollListener(dataAdapter)
        // No scroll event arrives on first display, so onScroll is called once by hand for
        // position 0, with the holder count as the visible count.
        dataAdapter.onScroll(findViewById<ListView>(R.id.galleryListView), 0, 0, dataAdapter.viewHolders.size)


        initUIFooter(arrayOf(Menu.GALLERY))

        updateNothing()

    }

    /**
     * Shows the empty-state container only when an adapter exists and has no items; a null adapter
     * keeps the list visible.
     */
    fun updateNothing(){
        if (adapter != null && adapter!!.count == 0){
            findViewById<LinearLayout>(R.id.nothingContainer).visibility = View.VISIBLE
            findViewById<ListView>(R.id.galleryListView).visibility = View.GONE
        }else{
            findViewById<LinearLayout>(R.id.nothingContainer).visibility = View.GONE
            findViewById<ListView>(R.id.galleryListView).visibility = View.VISIBLE
        }
    }

    override fun onStop() {
        super.onStop()
        Log.e("GalleryActivity", "onStop")

        // Null holders are skipped; onPause repeats the same step.
        adapter?.viewHolders?.forEach{
            it?.let {
                it.pageViewController.canPlayback = false
            }
        }
    }

    override fun onPause() {
        super.onPause()
        Log.e("GalleryActivity", "onPause")

        adapter?.viewHolders?.forEach{
            it?.let {
                it.pageViewController.canPlayback = false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.e("GalleryActivity", "onResume")
        adapter?.viewHolders?.forEach{
            it?.let {
                it.pageViewController.canPlayback = true
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionCallback?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
