/*
 * Carries one submission's status, its parsed reply if any, and error text.
 */
package ru.elvofen.app.ticket.API

import ru.elvofen.app.ticket.TicketStatus

class TicketAPIResponseWrapper{
    var response: TicketAPIResponse? = null
    var status = TicketStatus.UNDEFINED
    var errorDescription = ""
}
