/*
 * Reply body filled by Gson; only success true means SUCCESS.
 */
package ru.elvofen.app.ticket.API

data class TicketAPIResponse(
    val success: Boolean = false,
    val message: String = "",
    val mess_id: Int = 0
)
