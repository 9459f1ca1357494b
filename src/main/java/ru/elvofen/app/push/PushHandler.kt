/*
 * Routes incoming intents to QR deep-link handling. handlePayload takes the link from a silent
 * push payload, or else from the intent data. When no activity is given, it queues the intent in
 * BurgerActivity.silenIntents instead. receiveDeepLink accepts only values with a positive company
 * id, records them in QRActivator.remoteQRs and hands them to the QR delegate unless it is already
 * processing.
 */
package ru.elvofen.app.push

import android.app.Activity
import android.content.Intent
import android.util.Log

import cn.garretix.samples.helloarvideo.GarreTixController

import ru.elvofen.app.BurgerActivity
import ru.elvofen.app.QRActivator
import ru.elvofen.app.readCompanyIdFromQR

class PushHandler {
    companion object {
        fun handlePayload(intent: Intent, context: Activity?) {
            Log.w("deeplink", intent.toString())
            // A missing action, extra or data becomes an empty string, so the empty checks below
            // also cover null.
            val action = intent.action ?: ""
            val payload = intent.getStringExtra(".extra.payload") ?: ""
            val data = intent.dataString ?: ""
            if (context == null) {
                BurgerActivity.silenIntents.add(intent)
                Log.w("deeplink", "context is null wait for activity. silenIntents.add(intent)")
                return
            }

            // Silent push carries the link in its payload, otherwise the intent data is used
            if (action == "ru.elvofen.app.action.ymp.SILENT_PUSH_RECEIVE" && payload.isNotEmpty()) {
                receiveDeepLink(payload)
            } else if (data.isNotEmpty()) {
                receiveDeepLink(data)
            }
        }

        fun receiveDeepLink(value: String) {
            Log.w("deeplink", value + " " + "CompanyIdFromQR: " + value.readCompanyIdFromQR())
            if (value.readCompanyIdFromQR() > 0) {
                Log.w("deeplink", "opening $value")
                // The value is recorded even when the delegate is busy or is not a QRActivator.
                QRActivator.remoteQRs.add(value)
                val delegate = GarreTixController.sharedInstance.qrdelegate
                if (delegate is QRActivator) {
                    if (!delegate.qrProcessing) {
                        delegate.onQRDetected(value)
                    }
                }
            }
        }
    }
}
