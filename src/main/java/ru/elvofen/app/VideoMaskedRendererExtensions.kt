/*
 * Extensions that locate a masked renderer's mask image and upload it. getMaskPath resolves the
 * mask file from mediaContent[1] under the controller's ID directory for the model's QR id. It
 * returns an empty string when the shared controller has no ct. loadMask decodes that file without
 * density scaling and records its size in maskSize. It then uploads the image as an RGBA texture
 * bound to maskId(), so it must run on a thread with a current GL context.
 */
package ru.elvofen.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Log
import cn.garretix.samples.helloarvideo.GarreTixController
import cn.garretix.samples.helloarvideo.VideoMaskedRenderer
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

@Throws(IOException::class)
fun VideoMaskedRenderer.getMaskPath(): String {
    val model = this.data
    val maskIndex = model.arMap!![this.arMapIndex].mediaContent[1]
    val mediaTable = model.mediaTable!!
    val fileName: String = mediaTable[maskIndex].relativePath
    val ct = GarreTixController.sharedInstance.ct
    if (ct != null) {
        val idDirectory = ct.getIDDirectoryURL(model.meta.id.getIntPartOfQR())
        val file = File(idDirectory, fileName)
        return file.canonicalPath
    }
    return ""
}


@Throws(IOException::class)
fun VideoMaskedRenderer.loadMask(maskPath: String) {
    val bitmapFactoryOptions: BitmapFactory.Options = BitmapFactory.Options()
    bitmapFactoryOptions.inScaled = false

    var input: InputStream? = null
    try {
        val file = File(maskPath)
        input = FileInputStream(file)

        val source: Bitmap? = BitmapFactory.decodeStream(input, Rect(0, 0, 0, 0), bitmapFactoryOptions)
        // Exceptions from opening, decoding or uploading are caught below and only logged; in that
        // case maskSize keeps its previous values.
        if (source == null || source.byteCount == 0) {
            if (source == null) {
                throw Exception("Mask bitmap input stream is null ($maskPath)")
            } else {
                throw Exception("Mask bitmap input stream is empty ($maskPath)")
            }
        } else {
            this.maskSize[0] = source.width
            this.maskSize[1] = source.height
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.maskId())
            GarreTixController.printGlErrors("beefor texImage2D video_renderer.maskId() = " + this.maskId())
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, source, GLES20.GL_UNSIGNED_BYTE, 0)
            GarreTixController.printGlErrors("after texImage2D video_renderer.maskId() = " + this.maskId())

            // Recycled after upload because the texture now holds the pixels.
            source.recycle()
        }
    } catch (e: Exception) {
        Log.e("elvofen", e.localizedMessage)
    } finally {
        input?.close()
    }
}
