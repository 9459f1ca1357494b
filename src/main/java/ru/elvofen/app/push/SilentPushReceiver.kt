package ru.elvofen.app.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cn.garretix.samples.helloarvideo.GarreTixController

import ru.elvofen.app.BurgerActivity

/**
 * Receives the push SDK's silent push broadcast and hands it to PushHandler: with the camera screen
 * while one is up, else with null, so that it is queued for the camera screen's next onCreate.
 */
class SilentPushReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val activity = GarreTixController.sharedInstance?.ct as? BurgerActivity
        PushHandler.handlePayload(intent, activity?.takeUnless { it.isFinishing || it.isDestroyed })
    }
}
