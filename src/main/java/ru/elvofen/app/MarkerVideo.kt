/*
 * Builds a plain video renderer for one arMap entry. setup takes the video from mediaContent[0]
 * and the marker from marker_i in the model's media table, fills in absolute paths and names the
 * marker. It then initialises the renderer and adds it to the controller's video renderers.
 * markerName and absolutePrefixPath must be set before setup, because it reads them only once.
 */
package ru.elvofen.app

import cn.garretix.samples.helloarvideo.GarreTixController
import cn.garretix.samples.helloarvideo.VideoRenderer
import java.io.File
import java.io.IOException

open class MarkerVideo(val arMapIndex: Int, val arController: GarreTixController, val model: IndexModel) {
    var markerMediaTableItem: MediaTableItem? = null
    var renderer: VideoRenderer? = null
    var markerName : String = ""
    var absolutePrefixPath : String = ""

    @Throws(IOException::class)

    fun setup() {
        val mediaIndex = model.arMap!![arMapIndex].mediaContent[0]
        val markerIndex = model.arMap!![arMapIndex].marker_i

        renderer = VideoRenderer(model, arMapIndex)

        renderer!!.layout[4] = 0f // видео не имеет глубины, делаем размерность паралельной
        renderer!!.mediaTableItem = model.mediaTable!![mediaIndex]
        markerMediaTableItem = model.mediaTable!![markerIndex]
        var markerPath = markerMediaTableItem!!.relativePath

        // A non-empty prefix switches to storage type 2 with canonical paths under it; an empty
        // prefix clears both absolute paths.
        if (absolutePrefixPath.isNotEmpty()) {
            markerPath = File(absolutePrefixPath, markerPath).canonicalPath
            // 2 = абсолютный путь к файлам
            renderer!!.storageType = 2
            renderer!!.mediaTableItem!!.absolutePath = File(absolutePrefixPath, renderer!!.mediaTableItem!!.relativePath).canonicalPath
            markerMediaTableItem!!.absolutePath = markerPath
        } else {
            renderer!!.mediaTableItem!!.absolutePath = ""
            markerMediaTableItem!!.absolutePath = ""
        }
        // With no explicit name, the marker path without its dots is used, so "img/m.png" gives
        // "img/mpng".
        if (markerName.isNullOrEmpty()) {
            renderer!!.markerName = markerPath.replace(".","")
        } else {
            renderer!!.markerName = markerName
        }
        renderer!!.init()
        arController.video_renderers.add(renderer!!)
    }


}
