/*
 * Holds one media entry's relative path, numeric type, size and modification date for
 * kotlinx.serialization; name and absolutePath start as empty strings.
 */
package ru.elvofen.app

import kotlinx.serialization.Serializable

@Serializable
class MediaTableItem (var relativePath: String,
                      var type: Int,
                      var size: Int,
                      var modified_date: String
) {
    var name: String? = ""
    var absolutePath: String = ""
}
