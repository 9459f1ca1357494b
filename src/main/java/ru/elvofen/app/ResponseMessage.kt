/*
 * Serializable record of a success flag, a message and mess_id.
 */
package ru.elvofen.app

import kotlinx.serialization.Serializable

/**
 * Defaults let kotlinx decoding accept input missing these fields.
 */
@Serializable
data class ResponseMessage(
    var success: Boolean = false,
    var message: String = "",
    var mess_id: Int = 0
)
