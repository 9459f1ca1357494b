/*
 * Serializable button record whose four fields are all nullable, defaulting to empty strings or
 * zero.
 */
package ru.elvofen.app

import kotlinx.serialization.Serializable

@Serializable
class FlaerButtonModel {
    var name: String? = ""
    var image: String? = ""
    var link: String? = ""
    var size: Int? = 0
}
