/*
 * Feeds a ListView with gallery rows, one per IndexModel, and handles deleting an entry. getView
 * inflates a row only when no recycled one is offered. It caches that row's views in a ViewHolder,
 * stored both in the row's tag and in viewHolders. On every bind it sets the title, resets the
 * mute switch and points the pager and buttons at the item's QR number. The remove button opens a
 * confirmation alert whose callback clears the entry from the AR controller, the activation
 * delegate, storage and dataSource, then refreshes the list. dataSource is the caller's list
 * object, so removals change it too.
 */
package ru.elvofen.app.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.yandex.metrica.YandexMetrica
import cn.garretix.samples.helloarvideo.GarreTixController
import kotlin.random.Random
import ru.elvofen.app.AlertController
import ru.elvofen.app.CategoryType
import ru.elvofen.app.IndexModel
import ru.elvofen.app.QRActivator
import ru.elvofen.app.R
import ru.elvofen.app.deleteID
import ru.elvofen.app.getIntPartOfQR
import ru.elvofen.app.getStatParamsQR

class GalleryDataAdapter(private val context: Context,private val dataSource: ArrayList<IndexModel>): BaseAdapter(),
    AbsListView.OnScrollListener {

    /**
     * Holders by row position. A slot stays null where no new row was inflated for that position,
     * because recycled rows never add to this list.
     */
    var viewHolders = arrayListOf<GalleryDataAdapter.ViewHolder?>()
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    override fun getCount(): Int {
       return dataSource.size
    }
    override fun getItem(position: Int): Any {
        return dataSource[position]
    }

    /**
     * The id is just the position, so after a removal every later item's id shifts down by one.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val indexModel = getItem(position) as IndexModel
        val rowView  =
            if (convertView == null) {
                // The lookups below run once per row view. The page indicators are bound to the
                // pager here with auto-refresh, so they follow changes to the pager's adapter.
                val _rowView = inflater.inflate(R.layout.gallery_row, parent, false)
                val titleTextView = _rowView.findViewById<TextView>(R.id.galleryItemTitle1)
                val descrTextView = _rowView.findViewById<TextView>(R.id.galleryItemTitle2)
                val shareButton = _rowView.findViewById<View>(R.id.galleryItemShareButton)
                val downloadButton = _rowView.findViewById<View>(R.id.galleryItemDownloadButton)
                val removeButton = _rowView.findViewById<View>(R.id.galleryItemDeleteButton)
                val pagerViewController = _rowView.findViewById<GalleryItemViewPager>(R.id.GalleryRowPager)
                val muteBtn = _rowView.findViewById<CompoundButton>(R.id.soundOnOffBt)
                (_rowView.findViewById<View>(R.id.pageIndicators) as TabLayout)
                    .setupWithViewPager(pagerViewController, true)

                _rowView.tag =
                    ViewHolder(
                        titleTextView,
                        descrTextView,
                        shareButton,
                        downloadButton,
                        muteBtn,
                        pagerViewController,
                        removeButton
                    )
                val viewHolder = _rowView.tag as ViewHolder
                // keep viewHolders indexed by row position, padding gaps with null
                if (viewHolders.size > position) {
                    // Example: with 3 holders and position 1, an empty slot 1 is filled. If slot 1
                    // is taken, the holder is inserted at 1 and the later holders shift up one
                    // index.
                    if (viewHolders[position] == null) viewHolders[position] = viewHolder else
                        viewHolders.add(position, viewHolder)
                } else {
                    // Example: with 2 holders and position 5, three nulls pad the list to size 5,
                    // then the holder lands at index 5.
                    while (viewHolders.size < position) viewHolders.add(null)
                    viewHolders.add(position, viewHolder)
                }
                _rowView
            }
            else {
                convertView
            }
            val viewHolder = rowView.tag as ViewHolder
            val titleTextView = viewHolder.titleTextView
            val descrTextView = viewHolder.descrTextView
            val pagerViewController = viewHolder.pageViewController
            val muteBtn = viewHolder.muteButton
            // This runs before the listener is set again. On a recycled row, the listener from the
            // previous bind still receives this change.
            if (muteBtn.isChecked) muteBtn.isChecked = false

            // This throws if the name is null. Every row needs one.
            val title1Text = indexModel.meta.name!!
            // This QR number drives the pager here and the deletion steps in the remove handler.
            val idQR = indexModel.meta.id.getIntPartOfQR()

            titleTextView.text = GalleryConstants.filterTitle1(title1Text)
            descrTextView.text = ""
            descrTextView.visibility = View.GONE

            // The pager is prepared for this item, then serves as the mute listener and supplies
            // the share and download listeners.
            pagerViewController.prepare(idQR)
            viewHolder.muteButton.setOnCheckedChangeListener(pagerViewController)
            viewHolder.shareButton.setOnClickListener(pagerViewController.shareListener)
            viewHolder.downloadButton.setOnClickListener(pagerViewController.downloadListener)
            viewHolder.removeButton.setOnClickListener {
                val acontroller = AlertController(context)
                val item = dataSource[position]
                val idQR  = item.meta.id.getIntPartOfQR()
                val catType = CategoryType.fromInt(item.meta.category)
                // Only photobooks and photos get a message; any other category gives an empty
                // description.
                var description =
                    if (catType == CategoryType.PHOTO_BOOK) {
                        acontroller.context.getString(R.string.delete_photobook)
                    } else if (catType == CategoryType.PHOTO) {
                        acontroller.context.getString(R.string.delete_photo)
                    } else {
                        ""
                    }
                val name = acontroller.context.getString(R.string.deleting)
                // This runs only once the user confirms. The entry leaves the AR markers and the
                // activation delegate before storage and dataSource. notifyDataSetChanged then
                // rebinds the rows, and the final cast requires the context to be a
                // GalleryActivity.
                val askCallback = {
                    GarreTixController.sharedInstance?.unloadMarkersForID(item.meta.id)
                    if (GarreTixController.sharedInstance?.qrdelegate is QRActivator) {
                        (GarreTixController.sharedInstance?.qrdelegate as QRActivator).deleteActivatedQR(
                            idQR
                        )
                    }
                    YandexMetrica.reportEvent("QR_DELETE", item.getStatParamsQR("cloud=${item.meta.cloud}"))
                    acontroller.context.deleteID(idQR, false)
                    dataSource.removeAt(position)
                    notifyDataSetChanged()
                    (acontroller.context as GalleryActivity).updateNothing()
                }
                acontroller.displayAlert(name, description, true, askCallback, 10.0, true)
            }
            return rowView
    }

    /**
     * Scroll events are received but no action is taken.
     */
    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

    }

    override fun onScroll(
        view: AbsListView?,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
    }

    /**
     * Builds a thread named from id plus a random number from 100 to 998. Each second it walks up
     * from view through at most 99 parents, stopping at the root, and logs the chain under the tag
     * trace-hierarchy.
     */
    fun traceHierarchy(id: Int, view: View) {
        val name = "thread[$id]_${Random.nextInt(100,999)}"
        val helper = Thread {
            var i = 1
            var result = ""
            while (true) {
                Thread.sleep(1000)
                i = 1
                var vParent: View = view
                while (vParent.parent != null && i < 100) {
                    result += "$vParent\n"
                    ++i
                    vParent = vParent.parent as View
                }
                android.util.Log.i(
                    "trace-hierarchy",
                    "------deep----------\n$result------top-----------"
                )
            }
        }
    }

    /**
     * Stored in the row's tag, so a recycled row reuses its looked-up views instead of searching
     * the layout again.
     */
    data class ViewHolder(
        var titleTextView: TextView, var descrTextView: TextView,
        var shareButton: View, var downloadButton: View,
        var muteButton: CompoundButton,
        var pageViewController: GalleryItemViewPager,
        var removeButton: View
    )
}
