/*
 * Listener for the AR controller that, once GL is initialized, parses album2/index.txt from assets
 * into an IndexModel and hands it, with the first tracker, to IndexModelController. If parsing
 * fails, an alert is shown and no markers are prepared.
 */
package ru.elvofen.app

import cn.garretix.ImageTracker
import cn.garretix.samples.helloarvideo.GarreTixController

class ExampleController(val arController: GarreTixController) : GarreTixController.GarreTixControllerListener {

    override fun OnInitialize() {}

    override fun OnInitGL() { prepareMarkers() }

    fun prepareMarkers() {
        val indexModel: IndexModel
        try {
            indexModel = Model.parseFileInternalAssets("album2/index.txt", arController.ct)
        } catch (ex: Exception) {
            val alertController = AlertController(arController.ct)
            alertController.displayAlert(alertController.context.getString(R.string.json_parce_error), ex.localizedMessage, true, null, 10.0)
            return
        }

        // Markers are only prepared when at least one tracker exists.
        if (arController.trackers.size > 0) {
            // The cast throws if the first tracker is not an ImageTracker.
            val tracker = arController.trackers[0] as ImageTracker
            val markersController = IndexModelController(indexModel, tracker, arController)
            markersController.prepareMarkers("")
        }
    }
}
