/*
 * Builds a GLMeshRenderer for one AR map entry and registers it with the GarreTixController. setup
 * takes the entry's first media index and its marker index from the model, attaches the matching
 * media table items, and sets the paths and marker name. setup reads markerName and
 * absolutePrefixPath, so set them before calling it.
 */
package ru.elvofen.app.ddd

import cn.garretix.samples.helloarvideo.GarreTixController
import ru.elvofen.app.IndexModel
import ru.elvofen.app.MediaTableItem
import java.io.File
import java.io.IOException

class Marker3DContent(val arMapIndex: Int, val arController: GarreTixController, val model: IndexModel) {

    var markerName: String? = ""
    var renderer: GLMeshRenderer? = null
    var markerMediaTableItem: MediaTableItem? = null
    var absolutePrefixPath: String? = ""

    @Throws(IOException::class)
    fun setup() {
        // arMap and mediaTable must be loaded and mediaContent must have an entry; otherwise this
        // throws before any renderer exists.
        val mediaIndex = model.arMap!![arMapIndex].mediaContent[0]
        val markerCardIndex = model.arMap!![arMapIndex].marker_i
        renderer = GLMeshRenderer(model, arMapIndex)
        renderer!!.mediaTableItem = model.mediaTable!![mediaIndex]
        markerMediaTableItem = model.mediaTable!![markerCardIndex]
        var path = markerMediaTableItem!!.relativePath
        if (!absolutePrefixPath.isNullOrEmpty()) {
            // With a prefix, both paths become canonical absolute paths and storageType becomes 2.
            // canonicalPath can throw the declared IOException, which leaves renderer assigned but
            // not registered.
            path = File(absolutePrefixPath, path).canonicalPath
            renderer!!.path = File(absolutePrefixPath, renderer!!.mediaTableItem?.relativePath).canonicalPath
            renderer!!.storageType = 2
            renderer!!.mediaTableItem!!.absolutePath = File(absolutePrefixPath, renderer!!.mediaTableItem!!.relativePath).canonicalPath
            markerMediaTableItem!!.absolutePath = path
        }else{
            // Without a prefix the absolute paths are blanked and path stays relative, so any
            // derived marker name comes from the relative path.
            renderer!!.mediaTableItem!!.absolutePath = ""
            markerMediaTableItem!!.absolutePath = ""
        }
        // without an explicit name the marker path stripped of dots is used
        if (markerName.isNullOrEmpty())
            renderer!!.markerName = path.replace(".", "")
        else
            renderer!!.markerName = markerName


        // Registration comes last, so the controller only receives a renderer whose paths and name
        // are already set.
        arController.video_renderers.add(renderer!!)
    }


}
