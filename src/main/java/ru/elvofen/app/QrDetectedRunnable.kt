/*
 * Posts an activation request whose body holds the QR text's id and the device id, then branches
 * on the parsed ResponseMessage. A success hands text, hash and cloudIndex to
 * QRActivator.activate. A thrown exception, a null response or a false success flag leads to a
 * dialog, or for some server codes to a silent reset. Each of those failure paths clears
 * GarreTixController's shared previousQrText and pops the activator's lastQR. This happens either
 * at once or from the alert's dismiss callback. QRActivator state and the shared controller are
 * both read while the work is done inside run.
 */
package ru.elvofen.app

import android.util.Log
import cn.garretix.samples.helloarvideo.GarreTixController
// the platform member Context.getDeviceId(): Int (API 34) hides the extension under its own name
import ru.elvofen.app.getDeviceId as getAppDeviceId

/**
 * Sends the activation request for a detected QR code and reacts to the server's answer.
 */
internal class QrDetectedRunnable(

    private val qrActivator: QRActivator,

    private val text: String,

    private val hash: String,

    private val cloudIndex: Int

) : Runnable {

    /**
     * Waits for the request's result and handles it in the same call. Every non-success path ends
     * by clearing previousQrText and popping lastQR, either at once or when the alert is dismissed.
     */
    override fun run() {
        // Building the body is inside the try too, so a failure there gets the same error alert
        // as a failed request.
        val responseMessage = try {
            (if (QRActivator.DEBUG) {
                    // The DEBUG flag picks which URL string is the receiver of
                    // postRequestExpectedObject; the body comes from prepareActivationRequestBody.
                    qrActivator.context.getString(R.string.activation_debug_url)
                } else {
                    qrActivator.context.getString(R.string.activation_url)
                }).postRequestExpectedObject(
                ResponseMessage.serializer(),
                qrActivator.prepareActivationRequestBody(
                    ModelRequestMessageActivation(
                        text.getIdFromQR(),
                        qrActivator.context.getAppDeviceId()
                    )
                )
            )
        } catch (e: Exception) {
            // The dialog prefers the exception's localized message and falls back to its toString
            // when that is null.
            AlertController(context = qrActivator.context)
                .displayAlert(
                    title = qrActivator.context.getString(R.string.error),
                    message = e.localizedMessage ?: e.toString(),
                    cancelable = true
                ) {
                    // Clearing previousQrText comes before popping, the same two steps every
                    // failure path ends with.
                    GarreTixController.sharedInstance.previousQrText = ""
                    // The lambda reads lastQR when the alert is dismissed, not when it was built,
                    // so a change in between is what gets popped.
                    qrActivator.popPendingQR(lastQR = qrActivator.lastQR)
                }
            // Returning here stops the when below from running, since no response exists after a
            // failure.
            return
        }

        when {
            // Comparing with true and false instead of reading success directly lets a null
            // response fall through to the null branch below.
            responseMessage?.success == true -> {
                // Only this path skips the previousQrText reset and the popPendingQR call.
                qrActivator.activate(text = text, hash = hash, cloudIndex = cloudIndex)
            }

            // responseMessage is smart-cast to non-null inside this branch, so message and mess_id
            // are read without safe calls.
            responseMessage?.success == false -> {
                // Codes 406, 421 and 404 get their own localized texts and the previousQrText
                // check; any other code falls to else.
                when (responseMessage.mess_id) {
                    406 -> {
                        // Takes only the piece after the first dot of the server message: "a.b.c"
                        // gives "b", "x." gives "", and a null, empty or dotless message gives "".
                        val mess = if (responseMessage.message.isNullOrEmpty()) {
                            ""
                        } else {
                            if (responseMessage.message.contains('.')) {
                                responseMessage.message.split('.')[1]
                            } else {
                                ""
                            }
                        }

                        // The alert appears only if lastQR is still previousQrText, and a null
                        // previousQrText counts as "". Otherwise the state is reset without a dialog.
                        if (qrActivator.lastQR == (GarreTixController.sharedInstance.previousQrText
                                ?: "")
                        ) {
                            // The piece is added on a new line after the contact-seller text, so
                            // an empty piece still leaves the newline.
                            AlertController(context = qrActivator.context)
                                .displayAlert(
                                    title = qrActivator.context.getString(R.string.activation_exceeded),
                                    message = qrActivator.context.getString(R.string.please_contact_your_seller) + "\n" + mess,
                                    cancelable = true
                                ) {
                                    GarreTixController.sharedInstance.previousQrText = ""
                                    qrActivator.popPendingQR(lastQR = qrActivator.lastQR)
                                }
                        } else {
                            GarreTixController.sharedInstance.previousQrText = ""
                            qrActivator.popPendingQR(lastQR = qrActivator.lastQR)
                        }
                        // The log runs whether or not a dialog appeared and records the raw
                        // message with its code.
                        Log.e(
                            "activation", "${responseMessage.message} (${responseMessage.mess_id})"
                        )
                    }

                    // Same check and reset as code 406, but the dialog shows the fixed
                    // parsing-failed text and no part of the server message.
                    421 -> {
                        if (qrActivator.lastQR == (GarreTixController.sharedInstance.previousQrText
                                ?: "")
                        ) {
                            AlertController(context = qrActivator.context)
                                .displayAlert(
                                    title = qrActivator.context.getString(R.string.activation_request),
                                    message = qrActivator.context.getString(R.string.parsing_failed),
                                    cancelable = true
                                ) {
                                    GarreTixController.sharedInstance.previousQrText = ""
                                    qrActivator.popPendingQR(lastQR = qrActivator.lastQR)
                                }
                        } else {
                            GarreTixController.sharedInstance.previousQrText = ""
                            qrActivator.popPendingQR(lastQR = qrActivator.lastQR)
                        }
                        Log.e(
                            "activation", "${responseMessage.message} (${responseMessage.mess_id})"
                        )
                    }

                    // Same pattern again, with the photo-not-found text.
                    404 -> {
                        if (qrActivator.lastQR == (GarreTixController.sharedInstance.previousQrText
                                ?: "")
                        ) {
                            AlertController(context = qrActivator.context)
                                .displayAlert(
                                    title = qrActivator.context.getString(R.string.activation_request),
                                    message = qrActivator.context.getString(R.string.photo_not_found),
                                    cancelable = true
                                ) {
                                    GarreTixController.sharedInstance.previousQrText = ""
                                    qrActivator.popPendingQR(lastQR = qrActivator.lastQR)
                                }
                        } else {
                            GarreTixController.sharedInstance.previousQrText = ""
                            qrActivator.popPendingQR(lastQR = qrActivator.lastQR)
                        }
                        Log.e(
                            "activation", "${responseMessage.message} (${responseMessage.mess_id})"
                        )
                    }

                    else -> {
                        // Unlisted codes always alert, with no previousQrText check, showing the raw
                        // server message and code.
                        AlertController(context = qrActivator.context)
                            .displayAlert(
                                title = qrActivator.context.getString(R.string.activation_request),
                                message = "${responseMessage.message} (${responseMessage.mess_id})",
                                cancelable = true
                            ) {
                                GarreTixController.sharedInstance.previousQrText = ""
                                qrActivator.popPendingQR(lastQR = qrActivator.lastQR)
                            }
                        Log.e(
                            "activation", "${responseMessage.message} (${responseMessage.mess_id})"
                        )
                    }
                }
            }

            // A null result from the request gets the JSON parse error text; unlike the coded
            // cases, nothing is logged.
            responseMessage == null -> {
                AlertController(context = qrActivator.context)
                    .displayAlert(
                        title = qrActivator.context.getString(R.string.activation_request),
                        message = qrActivator.context.getString(R.string.json_parce_error),
                        cancelable = true
                    ) {
                        GarreTixController.sharedInstance.previousQrText = ""
                        qrActivator.popPendingQR(lastQR = qrActivator.lastQR)
                    }
            }
        }
    }
}
