/*
 * Builds the renderers for one AR map entry, chosen by arMapIndex. setup reads that entry and
 * compares its first media index with its marker index. Only when the two differ does
 * setupVideRenderer pick a media renderer by media type. setupLayoutRenderer then always adds a
 * ZodiakRenderer. Each renderer gets a marker name, is initialized and is appended to
 * arController.video_renderers. Both steps set markerMediaTableItem to the marker's table entry,
 * and model.mediaTable and model.arMap must be non-null.
 */
package ru.elvofen.app.zodiak

import cn.garretix.samples.helloarvideo.GarreTixController
import cn.garretix.samples.helloarvideo.VideoMaskedRenderer
import cn.garretix.samples.helloarvideo.VideoRenderer
import cn.garretix.samples.helloarvideo.VideoWithAlphaRenderer
import java.io.File
import ru.elvofen.app.IndexModel
import ru.elvofen.app.MarkerLayout
import ru.elvofen.app.MediaType
import ru.elvofen.app.getMaskPath
import ru.elvofen.app.loadMask
import ru.elvofen.app.ddd.GLMeshRenderer

class ZodiakMarker(arMapIndex: Int, arController: GarreTixController, model: IndexModel)
   : MarkerLayout(arMapIndex, arController, model) {

    /**
     * Stays null when the entry's media index equals its marker index, because setupVideRenderer
     * is then skipped.
     */
    var renderer : VideoRenderer? = null
    override fun setup() {
        val mediaTable = model.mediaTable!!
        val mediaArray = model.arMap!!

        val elementIndex = arMapIndex

        val mediaItem = mediaArray[elementIndex]
        // Example: mediaContent [5, 9] with marker_i 3 adds both renderers; with marker_i 5 only
        // the layout renderer is added.
        val ARIndex = mediaItem.mediaContent[0]
        val MarkerIndex = mediaItem.marker_i
        if (ARIndex != MarkerIndex) {
            setupVideRenderer(MarkerIndex,ARIndex) // если ID маркера и ID медиаматериала отличны друг от друга то подключим рендерер медиаматериала
        }
        setupLayoutRenderer(MarkerIndex,ARIndex)
    }

    fun setupVideRenderer(markerIndex: Int, mediaIndex: Int) {
        val mediaTable = model.mediaTable!!
        val mediaArray = model.arMap!!
        val elementIndex = arMapIndex
        val mediaItem = mediaArray[elementIndex]
        var videoRenderer : VideoRenderer
        val mediaType = mediaTable[mediaIndex].type

        // Branches are checked in order: alpha video, 3D mesh, masked video, then plain video.
        val alphaVideo = (mediaType == MediaType.AR_ALPHA_VIDEO.value) || (mediaType == MediaType.AR_ALPHA_V_VIDEO.value)
        if(alphaVideo){
            videoRenderer = VideoWithAlphaRenderer( model, arMapIndex)
            // AR_ALPHA_VIDEO gives a horizontal layout and AR_ALPHA_V_VIDEO a non-horizontal one.
            videoRenderer.horizontalLayout = mediaType == MediaType.AR_ALPHA_VIDEO.value
        } else if (mediaType == MediaType.CONTENT_3D.value) {
            videoRenderer = GLMeshRenderer( model, arMapIndex)
        } else if ( mediaItem.mediaContent.size > 1
                && (mediaItem.mediaContent[1] < mediaTable.size)){
            videoRenderer = VideoMaskedRenderer(model, arMapIndex)
        }
        else{
            videoRenderer = VideoRenderer(model, arMapIndex)
        }

        videoRenderer.alwaysRaycastSuccess = true

        renderer = videoRenderer

        videoRenderer.layout[4] = 0f
        videoRenderer.mediaTableItem = mediaTable[mediaIndex] // AR pic video location
        markerMediaTableItem = mediaTable[markerIndex] // AR marker

        var markerPath: String
        val item = markerMediaTableItem

        markerPath = item!!.relativePath

        // A non-empty prefix resolves both paths against it and sets storageType 2; otherwise both
        // absolute paths are set to empty.
        if ((absolutePrefixPath != null) && !absolutePrefixPath!!.isEmpty()) {
            markerPath = File(absolutePrefixPath, markerPath).canonicalPath
            videoRenderer.storageType = 2
            videoRenderer.mediaTableItem!!.absolutePath = File(absolutePrefixPath, videoRenderer.mediaTableItem!!.relativePath).canonicalPath
            markerMediaTableItem!!.absolutePath = markerPath
        } else {
            videoRenderer.mediaTableItem!!.absolutePath = ""
            markerMediaTableItem!!.absolutePath = ""
        }

        // Without a preset name, every dot is removed from the marker path, so "m/leo.png" becomes
        // "m/leopng".
        if (markerName.isNullOrEmpty()) {
            videoRenderer.markerName = markerPath.replace(".", "")
        } else {
            videoRenderer.markerName = markerName
        }
        videoRenderer.init()
        arController.video_renderers.add(videoRenderer)

        // The mask loads after init and only when the cast yields a VideoMaskedRenderer, so alpha
        // or 3D renderers skip it.
        if ( mediaItem.mediaContent.size > 1
            && (mediaItem.mediaContent[1] < mediaTable.size)){
            val videoMaskedRenderer = videoRenderer as? VideoMaskedRenderer
            videoMaskedRenderer?.let { it.loadMask(it.getMaskPath()) }
        }
    }

    fun setupLayoutRenderer(markerIndex: Int,mediaIndex: Int) {
        val layoutRenderer = ZodiakRenderer(model, arMapIndex)
        this.layoutRenderer = layoutRenderer

        if (markerName.isNullOrEmpty()) {
            val mediaItem = model.mediaTable!![markerIndex]
            markerMediaTableItem = mediaItem
            val relativePath = markerMediaTableItem!!.relativePath

            // This always builds a canonical path, with or without a prefix, so the name can
            // differ from the one built in setupVideRenderer.
            val canonicalPath =
                File(absolutePrefixPath, relativePath).canonicalPath.replace(".", "")
            layoutRenderer.markerName = canonicalPath
        } else {
            layoutRenderer.markerName = markerName
        }
        layoutRenderer.init()
        arController.video_renderers.add(layoutRenderer)
    }
}
