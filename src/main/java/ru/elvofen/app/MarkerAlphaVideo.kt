package ru.elvofen.app

import cn.garretix.samples.helloarvideo.GarreTixController
import cn.garretix.samples.helloarvideo.VideoRenderer
import cn.garretix.samples.helloarvideo.VideoWithAlphaRenderer
import java.io.File

/**
 * This sets up a single alpha-video renderer for one arMap entry. The video is the first
 * mediaContent entry.
 */
class MarkerAlphaVideo(val arMapIndex: Int, val arController: GarreTixController, val model: IndexModel) {
  var markerName: String? = ""
  var absolutePrefixPath: String? = "" // Если указать то флаг "internalMode" будет считаться ложным
  var renderer: VideoRenderer? = null
  var markerMediaTableItem: MediaTableItem? = null

  fun setup() {
    val contentVideoIndex = model.arMap!![arMapIndex].mediaContent[0]
    val marker_i = model.arMap!![arMapIndex].marker_i

    // setup renderer
    val videoRenderer = VideoWithAlphaRenderer(model, arMapIndex)
    renderer = videoRenderer
    with(videoRenderer) {
      // The angle is fixed at 0. horizontalLayout is true only for AR_ALPHA_VIDEO items.
      layout[4] = 0f
      mediaTableItem = model.mediaTable!![contentVideoIndex]
      horizontalLayout = mediaTableItem.type == MediaType.AR_ALPHA_VIDEO.value
    }

    // set videoRenderer visible item file path
    markerMediaTableItem = model.mediaTable!![marker_i]
    var markerRelPath = markerMediaTableItem!!.relativePath // name of marker on which mapped the image or video
    if (!absolutePrefixPath.isNullOrEmpty()) { // выбрали внешнее хранилище
      markerRelPath = File(absolutePrefixPath, markerRelPath).canonicalPath
      videoRenderer.storageType = 2
      videoRenderer.mediaTableItem!!.absolutePath = File(absolutePrefixPath, videoRenderer.mediaTableItem!!.relativePath).canonicalPath // полный путь для отображаемого файла
      // The marker's table entry gets the canonical prefixed path. For assets it is reset to
      // empty.
      markerMediaTableItem!!.absolutePath = markerRelPath // полный путь для отображаемого файла маркера
    } else { // работаем с ресурсами приложения
      videoRenderer.mediaTableItem!!.absolutePath = "" // в случае inner ресурсов - полный путь не нужен
      markerMediaTableItem!!.absolutePath = "" // в случае inner ресурсов - полный путь не нужен
    }

    // setup VideoRenderer markerName
    if (markerName.isNullOrEmpty()) {
      // Every dot is removed, so "m/a.jpg" becomes "m/ajpg".
      videoRenderer.markerName = markerRelPath.replace(".", "") // remove '.' char from extension
    } else {
      videoRenderer.markerName = markerName
    }
    videoRenderer.init()
    // The renderer is added to the controller only after init() has run.
    arController.video_renderers.add(videoRenderer)
  }
}
