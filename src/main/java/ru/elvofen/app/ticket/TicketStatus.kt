/*
 * Submission states; the fragment stops watching a submit at any state except SENDING.
 */
package ru.elvofen.app.ticket

enum class TicketStatus {
	UNDEFINED,
	SENDING,
	SUCCESS,
	ERROR
}
