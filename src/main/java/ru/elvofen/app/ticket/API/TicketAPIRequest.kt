/*
 * Holds one ticket's form values; target_email has a default when omitted.
 */
package ru.elvofen.app.ticket.API

data class TicketAPIRequest(
        val user_name: String,
        val message: String,
        val phone_or_email: String,
        val city: String,
        val target_email: String = "support@ticket-server.example"
)
