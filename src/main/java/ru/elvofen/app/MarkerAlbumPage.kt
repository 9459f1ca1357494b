package ru.elvofen.app

import android.graphics.BitmapFactory
import android.graphics.Rect
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Log
import cn.garretix.samples.helloarvideo.GarreTixController
import cn.garretix.samples.helloarvideo.VideoAlbumRenderer
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.serialization.json.Json

/**
 * Один маркер определяет одну или несколько страниц
 */
class MarkerAlbumPage(val arMapIndex: Int, val arController: GarreTixController, val model: IndexModel) {
  var layoutMedaTableItem: MediaTableItem? = null
  var markerMedaTableItem: MediaTableItem? = null

  /**
   * Хранилище видео рендереров которые ассоцированны с являются дочерними этого маркера
   */
  var renderers: Array<VideoAlbumRenderer>? = null

  var absolutePrefixPath: String? = "" // Если указать то флаг "internalMode" будет считаться ложным
  var markerName: String? = ""
  /**
   * Only the first mediaContent entry of this arMap entry is used, as the layout file. If its type
   * is not LAYOUT, or the layout cannot be loaded, setup logs and returns without adding any
   * renderer.
   */
  fun setup(markerName: String = "") {
    if (markerName.isNotEmpty()) this.markerName = markerName
    val marker_i = model.arMap!![arMapIndex].marker_i
    val contentLayoutIndex = model.arMap!![arMapIndex].mediaContent[0]
    markerMedaTableItem = model.mediaTable!![marker_i]
    val layoutItem = model.mediaTable!![contentLayoutIndex]

    if (layoutItem.type != MediaType.LAYOUT.value) { // Проверка на правильность укаазанного типа файла в котором содержится схема
      Log.e("elvofen-LayoutControler", "setup fail (wrong MediaType)")
      return
    }

    val layoutModel: AlbumMarkerModel? = prepareLayoutModel(layoutItem.relativePath, absolutePrefixPath.isNullOrEmpty())
    if (layoutModel == null) { // Не смогли создать файл схемы-расклада
      Log.e("elvofen-LayoutControler", "setup fail (${layoutItem.relativePath})")
      return
    }

    prepareLayout(layoutModel)
  }

  /**
   * 1. Добавляет в управляемый массив видео рендереров.
   * 2. Добавляет для каждого видео рендерера маску, которая определяет каким образом происходит затенение самого медиа
   * @param layoutModel файл схемы-расклада для маркера
   */
  fun prepareLayout(layoutModel: AlbumMarkerModel) {
    // One renderer is created per layout item. layout[0..3] receives normolizedRect x, y, w, h and
    // layout[4] the angle. A null items list or normolizedRect throws here.
    layoutModel.items!!.forEach { subItem ->
      val videoAlbumRenderer = VideoAlbumRenderer(model, arMapIndex)
      with(videoAlbumRenderer.layout) {
        set(0, subItem.normolizedRect!!.x)
        set(1, subItem.normolizedRect!!.y)
        set(2, subItem.normolizedRect!!.w)
        set(3, subItem.normolizedRect!!.h)
      }
      videoAlbumRenderer.layout[4] = subItem.angle
      val mediaTableItem = model.mediaTable!![subItem.mediaFileId]
      // The renderer holds the same entry object as model.mediaTable, so the absolutePath written
      // below also changes the model's entry.
      videoAlbumRenderer.mediaTableItem = mediaTableItem
      var markerRelPath = markerMedaTableItem!!.relativePath // name of marker on which mapped the image or video
      var maskRelPath = model.mediaTable!![subItem.maskFileId].relativePath
      if (!absolutePrefixPath.isNullOrEmpty()) { // выбрали внешнее хранилище
        markerRelPath = File(absolutePrefixPath, markerRelPath).canonicalPath
        maskRelPath = File(absolutePrefixPath, maskRelPath).canonicalPath
        videoAlbumRenderer.storageType = 2
        videoAlbumRenderer.mediaTableItem!!.absolutePath = File(absolutePrefixPath, videoAlbumRenderer.mediaTableItem!!.relativePath).canonicalPath // полный путь для отображаемого файла
      } else { // работаем с ресурсами приложения
        videoAlbumRenderer.mediaTableItem!!.absolutePath = "" // в случае inner ресурсов - полный путь не нужен
      }

      if (markerName.isNullOrEmpty()) {
        // Every dot is removed, not only the one before the extension: "m/page.1.jpg" becomes
        // "m/page1jpg". With external storage the canonical path, including the prefix, is used.
        videoAlbumRenderer.markerName = markerRelPath.replace(".", "") // remove '.' char from extension
      } else {
        videoAlbumRenderer.markerName = markerName
      }
      videoAlbumRenderer.init()
      // The renderer is registered before its mask is loaded. If the mask file cannot be opened
      // or decoded, the error is logged and the renderer stays registered.
      arController.video_renderers.add(videoAlbumRenderer)

      val options = BitmapFactory.Options()
      // Keeps the mask at its source pixel size instead of scaling it to screen density.
      options.inScaled = false
      var inputStream: InputStream? = null // if input stream was loaded
      try {
        inputStream = if (!absolutePrefixPath.isNullOrEmpty()) {
          FileInputStream(File(maskRelPath))
        } else {
          arController.ct.assets.open(maskRelPath)
        }
        val bitmap = BitmapFactory.decodeStream(inputStream, Rect(0, 0, 0, 0), options)
        if (bitmap != null && bitmap.byteCount != 0) {
          // These GL calls need a current GL context on this thread. The mask is uploaded as
          // level-0 RGBA into the texture named by maskId().
          GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, videoAlbumRenderer.maskId())
          GarreTixController.printGlErrors("beefor texImage2D video_renderer.maskId() = ${videoAlbumRenderer.maskId()}")
          GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap, GLES20.GL_UNSIGNED_BYTE, 0)
          GarreTixController.printGlErrors("after texImage2D video_renderer.maskId() = ${videoAlbumRenderer.maskId()}")
          // The pixels are already copied to GL, so the bitmap memory is released at once.
          bitmap.recycle()
        } else {
          if (bitmap == null)
            throw Exception("Mask bitmap input stream is null (${maskRelPath})")
          else
            throw Exception("Mask bitmap input stream is empty (${maskRelPath})")
        }
      } catch (e: Exception) {
        Log.e("elvofen", e.localizedMessage)
      } finally {
        // The stream is closed on both the success path and the failure path.
        if (inputStream != null) {
          inputStream.close()
        }
      }
    }
  }

  /**
   * 1. читает данные с помощью открытого inputStream
   * 2. создает и заполняет модель для схемы-расклада видео плееров
   * @return созданная модель
   * @param relativePath json файл, который описывает расклад видео плееров на этот маркер
   * @param internalMode если передан false то файл читается относительно absolutePrefixPath, иначе из ресурсов приложения
   */
  private fun prepareLayoutModel(relativePath: String, internalMode: Boolean = true): AlbumMarkerModel? {
    var albumMarkerModel: AlbumMarkerModel? = null
    var jsonString: String? = null
    if (internalMode) {
      try {
        val inputStream: InputStream = arController.ct.assets.open(relativePath)
        jsonString = inputStream.toText()
      } catch (_error: IOException) {
        System.out.print(_error.localizedMessage)
      }
    } else {
      try {
        jsonString = File(absolutePrefixPath, relativePath).readText()
      } catch (_error: IOException) {
        System.out.print(_error.localizedMessage)
      }
    }
    // The result is null when the file cannot be read or the JSON fails to parse.
    if (jsonString == null) return albumMarkerModel

    try {
      albumMarkerModel = Json.decodeFromString(AlbumMarkerModel.serializer(), jsonString)
    } catch (error: RuntimeException) {
      Log.e("elvofen-layputController", error.message)
    }

    return albumMarkerModel
  }
}
