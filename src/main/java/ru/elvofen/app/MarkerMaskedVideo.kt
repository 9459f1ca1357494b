/*
 * Builds a masked video renderer for one arMap entry and registers it with the controller. setup
 * takes the video from mediaContent[0], the mask from mediaContent[1] and the marker from marker_i
 * in the model's media table. markerName and absolutePrefixPath are read only inside setup, so
 * they must be set before calling it. With a prefix, all three paths are made canonical under it
 * and storage type 2 is used. Without one, the absolute paths are cleared and the mask path comes
 * from getMaskPath.
 */
package ru.elvofen.app

import cn.garretix.samples.helloarvideo.GarreTixController
import cn.garretix.samples.helloarvideo.VideoMaskedRenderer
import java.io.File
import java.io.IOException

class MarkerMaskedVideo(val arMapIndex: Int, val arController: GarreTixController, val model: IndexModel) {

    var markerMediaTableItem: MediaTableItem? = null
    var renderer: VideoMaskedRenderer? = null
    var markerName : String = ""
    var absolutePrefixPath : String = ""

    @Throws(IOException::class)

    fun setup() {
        val mediaIndex = model.arMap!![arMapIndex].mediaContent[0]
        val markerIndex = model.arMap!![arMapIndex].marker_i
        val maskIndex = model.arMap!![arMapIndex].mediaContent[1]

        renderer = VideoMaskedRenderer(model, arMapIndex)

        renderer!!.layout[4] = 0f // видео не имеет глубины, делаем размерность паралельной
        renderer!!.mediaTableItem = model.mediaTable!![mediaIndex]
        markerMediaTableItem = model.mediaTable!![markerIndex]
        var markerPath = markerMediaTableItem!!.relativePath
        var maskPath = model.mediaTable!![maskIndex].relativePath

        if (absolutePrefixPath.isNotEmpty()) {
            markerPath = File(absolutePrefixPath, markerPath).canonicalPath
            // 2 = абсолютный путь к файлам
            renderer!!.storageType = 2
            renderer!!.mediaTableItem!!.absolutePath = File(absolutePrefixPath, renderer!!.mediaTableItem!!.relativePath).canonicalPath
            markerMediaTableItem!!.absolutePath = markerPath
            maskPath = File(absolutePrefixPath, maskPath).canonicalPath

        } else {
            renderer!!.mediaTableItem!!.absolutePath = ""
            markerMediaTableItem!!.absolutePath = ""
        }
        if (markerName.isNullOrEmpty()) {
            // Every dot is removed from the path. For example, prefix "/data/x" with "m/a.jpg"
            // gives "/data/x/m/ajpg".
            renderer!!.markerName = markerPath.replace(".","")
        } else {
            renderer!!.markerName = markerName
        }
        renderer!!.init()
        arController.video_renderers.add(renderer!!)

        renderer!!.loadMask(if (absolutePrefixPath.isNotEmpty()) maskPath else renderer!!.getMaskPath())

    }


}
