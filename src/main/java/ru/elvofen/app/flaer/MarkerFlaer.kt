/*
 * Sets up a marker like MarkerVisitka, but uses a FlaerRenderer as its layout renderer. It links
 * in the video renderer and that renderer's layout when they exist, then initialises the renderer
 * and registers it with the controller.
 */
package ru.elvofen.app.flaer

import cn.garretix.samples.helloarvideo.GarreTixController
import ru.elvofen.app.IndexModel
import ru.elvofen.app.visitka.MarkerVisitka
import java.io.File
import java.io.IOException

class MarkerFlaer(arMapIndex: Int, arController: GarreTixController, model: IndexModel) :
    MarkerVisitka(arMapIndex, arController, model){


    @Throws(IOException::class)
    override fun setupLayoutRenderer(markerIndex: Int, mediaIndex: Int) {
        layoutRenderer = FlaerRenderer(model, arMapIndex)

        if (renderer != null){
            (layoutRenderer as FlaerRenderer).videoLayout = renderer!!.layout
            (layoutRenderer as FlaerRenderer).videoRenderer = renderer
        }

        // Without a name, the marker path is joined to absolutePrefixPath, made canonical and
        // stripped of dots. canonicalPath can throw the declared IOException before anything is
        // registered.
        if (markerName.isNullOrEmpty()) {
            markerMediaTableItem = model.mediaTable!![markerIndex]
            var markerPath = markerMediaTableItem!!.relativePath
            markerPath = File(absolutePrefixPath, markerPath).canonicalPath

            (layoutRenderer as FlaerRenderer).markerName = markerPath.replace(".", "")
        }else{
            (layoutRenderer as FlaerRenderer).markerName = markerName
        }
        (layoutRenderer as FlaerRenderer).init()

        arController.video_renderers.add(layoutRenderer!!)
    }


}
