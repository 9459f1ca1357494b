package ru.elvofen.app

import android.app.Activity
import kotlin.jvm.functions.Function0

internal class ShowOnUiThreadAction(
    private val controller: AlertController
) : Function0<Unit> {

    override fun invoke() {
        // The controller's context must be an Activity, or this cast throws.
        val activity = controller.context as Activity

        activity.runOnUiThread(LoadQRNoOpRunnable)
    }
}
