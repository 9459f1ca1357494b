/*
 * Casts the controller's context to an Activity and runs an empty runnable on its UI thread.
 */
package ru.elvofen.app

import android.app.Activity

internal class SuccessAlertCloseAction(
    private val controller: AlertController
) : () -> Unit {

    override fun invoke() {
        val activity = controller.context as Activity

        activity.runOnUiThread(LoadQRNoOpRunnable)
    }
}
