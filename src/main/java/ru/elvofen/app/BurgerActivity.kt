package ru.elvofen.app

import android.content.Intent
import android.os.Bundle
import cn.garretix.samples.helloarvideo.GarreTixActivity
import ru.elvofen.app.push.PushHandler

/**
 * The main camera screen: the AR screen GarreTixActivity sets up, with the footer. QR links and
 * silent pushes that reach it go to PushHandler.
 */
class BurgerActivity : GarreTixActivity() {

    companion object {
        /**
         * Intents PushHandler received while no activity existed; handled on the next onCreate.
         */
        val silenIntents: MutableList<Intent> = mutableListOf()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initUIFooter(arrayOf(Menu.CAMERA))
        BurgerActivityConstants.setupClickOnHeaderText(this)

        while (silenIntents.isNotEmpty()) PushHandler.handlePayload(silenIntents.removeAt(0), this)
        PushHandler.handlePayload(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        PushHandler.handlePayload(intent, this)
    }
}
