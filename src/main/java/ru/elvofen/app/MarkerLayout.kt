/*
 * Abstract base holding a marker's arMap index, controller and model, its resolved media item and
 * renderer; subclasses implement setup.
 */
package ru.elvofen.app

import cn.garretix.samples.helloarvideo.GarreTixController
import java.io.IOException

abstract class MarkerLayout(val arMapIndex: Int, val arController: GarreTixController, val model: IndexModel) {
    var markerMediaTableItem: MediaTableItem? = null
    var layoutRenderer: LayoutRenderer? = null

    var markerName: String = ""
    var absolutePrefixPath: String = ""

    @Throws(IOException::class)
    abstract fun setup()
}
