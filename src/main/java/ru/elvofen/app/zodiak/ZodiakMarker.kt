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

    var renderer : VideoRenderer? = null
    /**
     * The layout renderer is always added. A separate media renderer is added only when the first
     * media content differs from the marker.
     */
    override fun setup() {
        val arMap = model.mediaTable!!
        val mediaArray = model.arMap!!

        val elementIndex = arMapIndex

        val mediaItem = mediaArray[elementIndex]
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
        var videoMaskedRenderer : VideoRenderer
        val mediaType = mediaTable[mediaIndex].type

        // Both alpha types use the alpha renderer. Only AR_ALPHA_VIDEO sets horizontalLayout, so
        // AR_ALPHA_V_VIDEO leaves it false.
        val alphaVideo = (mediaType == MediaType.AR_ALPHA_VIDEO.value) || (mediaType == MediaType.AR_ALPHA_V_VIDEO.value)
        if(alphaVideo){
            videoMaskedRenderer = VideoWithAlphaRenderer( model, arMapIndex)
            videoMaskedRenderer.horizontalLayout = mediaType == MediaType.AR_ALPHA_VIDEO.value
        } else if (mediaType == MediaType.CONTENT_3D.value) {
            videoMaskedRenderer = GLMeshRenderer( model, arMapIndex)
        } else if ( mediaItem.mediaContent.size > 1
                && (mediaItem.mediaContent[1] < mediaTable.size)){
            // Chosen only when a second media content index exists and falls within mediaTable.
            // Alpha and 3D types take priority over it.
            videoMaskedRenderer = VideoMaskedRenderer(model, arMapIndex)
        }
        else{
            videoMaskedRenderer = VideoRenderer(model, arMapIndex)
        }

        videoMaskedRenderer.alwaysRaycastSuccess = true

        renderer = videoMaskedRenderer

        videoMaskedRenderer.layout[4] = 0f
        videoMaskedRenderer.mediaTableItem = mediaTable[mediaIndex] // AR pic video location
        markerMediaTableItem = mediaTable[markerIndex] // AR marker

        var videoMaskedRendererPath: String
        val item = markerMediaTableItem

        // The path comes from the marker item, not the media item.
        videoMaskedRendererPath = item!!.relativePath

        // With a non-empty prefix, both items get canonical absolute paths and storage type 2.
        // Otherwise their absolute paths are cleared.
        if ((absolutePrefixPath != null) && !absolutePrefixPath!!.isEmpty()) {
            videoMaskedRendererPath = File(absolutePrefixPath, videoMaskedRendererPath).canonicalPath
            videoMaskedRenderer.storageType = 2
            videoMaskedRenderer.mediaTableItem!!.absolutePath = File(absolutePrefixPath, videoMaskedRenderer.mediaTableItem!!.relativePath).canonicalPath
            markerMediaTableItem!!.absolutePath = videoMaskedRendererPath
        } else {
            videoMaskedRenderer.mediaTableItem!!.absolutePath = ""
            markerMediaTableItem!!.absolutePath = ""
        }

        if (markerName.isNullOrEmpty()) {
            // The fallback name drops every dot, e.g. "/data/m/aries.jpg" becomes
            // "/data/m/ariesjpg".
            videoMaskedRenderer.markerName = videoMaskedRendererPath.replace(".", "")
        } else {
            videoMaskedRenderer.markerName = markerName
        }
        videoMaskedRenderer.init()
        arController.video_renderers.add(videoMaskedRenderer)

        if ( mediaItem.mediaContent.size > 1
            && (mediaItem.mediaContent[1] < mediaTable.size)){
            // This repeats the selection check, but the safe cast skips the mask for alpha and 3D
            // renderers.
            val videoMaskedRenderer = videoMaskedRenderer as? VideoMaskedRenderer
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

            // Unlike the media renderer's name, this fallback name is always canonicalized, even
            // without a prefix.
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
