/*
 * Serializable marker record: markerId defaults to -1, name defaults to an empty string, and items
 * defaults to null.
 */
package ru.elvofen.app

import kotlinx.serialization.Serializable

@Serializable
data class AlbumMarkerModel(var markerId: Int = -1) {
    var name: String? = ""
    var items: Array<AlbumMarkerSubItem>? = null
}
