/*
 * Builds the AR renderers for one marker entry of the model's map. setup reads the entry at
 * arMapIndex: the first mediaContent value is the media index and marker_i is the marker index. A
 * video renderer is built only when these two indices differ. A VisitkaRenderer layout renderer is
 * always built afterwards. The call order matters: setupLayoutRenderer reads this.renderer and the
 * shared markerMediaTableItem, which setupVideoRenderer fills in first. Each renderer is
 * initialised and then added to arController.video_renderers.
 */
package ru.elvofen.app.visitka

import cn.garretix.samples.helloarvideo.GarreTixController
import cn.garretix.samples.helloarvideo.VideoMaskedRenderer
import cn.garretix.samples.helloarvideo.VideoRenderer
import cn.garretix.samples.helloarvideo.VideoWithAlphaRenderer

import java.io.File
import java.io.IOException

import ru.elvofen.app.IndexModel
import ru.elvofen.app.MarkerLayout
import ru.elvofen.app.getMaskPath
import ru.elvofen.app.loadMask
import ru.elvofen.app.MediaType
import ru.elvofen.app.ddd.GLMeshRenderer

open class MarkerVisitka(arMapIndex: Int, arController: GarreTixController, model: IndexModel) : MarkerLayout(arMapIndex, arController, model) {
    var renderer: VideoRenderer? = null

    @Throws(IOException::class)
    override fun setup() {
        // Throws a NullPointerException when the media table is absent, before any renderer is
        // created.
        model.mediaTable!!
        val arMapItem = model.arMap!![arMapIndex]
        val videoI = arMapItem.mediaContent[0]
        val markI = arMapItem.marker_i

        // When the media index equals the marker index, no video renderer is made, so the layout
        // renderer gets no video layout.
        if (videoI != markI) {
            setupVideoRenderer(markI, videoI)
        }

        setupLayoutRenderer(markI, videoI)
    }

    @Throws(IOException::class)
    open fun setupVideoRenderer(markerIndex: Int, mediaIndex: Int) {
        val mediaTable = model.mediaTable!!
        val arMapItem = model.arMap!![arMapIndex]
        val renderer: VideoRenderer

        val videoTableItem = mediaTable[mediaIndex]
        val type = videoTableItem.type
        // The media type picks the renderer. Both alpha types use VideoWithAlphaRenderer, and
        // horizontalLayout is true only for AR_ALPHA_VIDEO. CONTENT_3D uses GLMeshRenderer. A
        // second mediaContent index that lies inside the table picks the masked renderer. For
        // example, mediaContent [3, 5] with a table of size 4 fails 5 < 4 and falls through to a
        // plain VideoRenderer.
        if (type == MediaType.AR_ALPHA_VIDEO.value || type == MediaType.AR_ALPHA_V_VIDEO.value) {
            renderer = VideoWithAlphaRenderer(model, arMapIndex)
            renderer.horizontalLayout = type == MediaType.AR_ALPHA_VIDEO.value
        } else {
            if (type == MediaType.CONTENT_3D.value) {
                renderer = GLMeshRenderer(model, arMapIndex)
            } else if (arMapItem.mediaContent.size > 1 && arMapItem.mediaContent[1] < mediaTable.size) {
                renderer = VideoMaskedRenderer(model, arMapIndex)
            } else {
                renderer = VideoRenderer(model, arMapIndex)
            }
        }

        renderer.alwaysRaycastSuccess = true
        this.renderer = renderer

        renderer.layout[4] = 0f
        renderer.mediaTableItem = model.mediaTable!![mediaIndex]

        // Stored in the inherited field so setupLayoutRenderer can reuse it.
        markerMediaTableItem = model.mediaTable!![markerIndex]

        var videoFilePath = markerMediaTableItem!!.relativePath
        // With a prefix, both items get canonical absolute paths. Without one, both absolutePath
        // fields are blanked.
        if (absolutePrefixPath.isNullOrEmpty().not()) {
            videoFilePath = File(absolutePrefixPath, videoFilePath).canonicalPath
            renderer.storageType = 2
            renderer.mediaTableItem!!.absolutePath = File(absolutePrefixPath, renderer.mediaTableItem!!.relativePath).canonicalPath
            markerMediaTableItem!!.absolutePath = videoFilePath
        } else {
            renderer.mediaTableItem!!.absolutePath = ""
            markerMediaTableItem!!.absolutePath = ""
        }

        // The fallback name is the marker path with every dot removed, so "markers/card.jpg"
        // becomes "markers/cardjpg".
        if (markerName.isNullOrEmpty()) {
            renderer.markerName = videoFilePath.replace(".", "")
        } else {
            renderer.markerName = markerName
        }

        renderer.init()
        arController.video_renderers.add(renderer)

        // The index check from renderer selection is repeated, and the mask is loaded only after
        // init.
        if (arMapItem.mediaContent.size > 1 && arMapItem.mediaContent[1] < mediaTable.size) {
            if (renderer is VideoMaskedRenderer) {
                renderer.loadMask(renderer.getMaskPath())
            }
        }
    }

    @Throws(IOException::class)
    open fun setupLayoutRenderer(markerIndex: Int, mediaIndex: Int) {
        val renderer = VisitkaRenderer(model, arMapIndex)
        layoutRenderer = renderer

        // The property is copied to a local value so the null check can smart-cast it.
        val videoRenderer = this.renderer
        if (videoRenderer != null) {
            renderer.videoLayout = videoRenderer.layout
            renderer.videoRenderer = videoRenderer
        }
        // The name comes from the canonical path of the marker file joined to the prefix.
        if (markerName.isNullOrEmpty()) {
            markerMediaTableItem = model.mediaTable!![markerIndex]
            var videoFilePath = markerMediaTableItem!!.relativePath
            var absoluteFilePath = File(absolutePrefixPath, videoFilePath).canonicalPath
            renderer.markerName = absoluteFilePath.replace(".", "")
        } else {
            renderer.markerName = markerName
        }

        renderer.init()
        arController.video_renderers.add(renderer)
    }
}
