/*
 * Serializable index record where only meta counts in data-class equality and copy, since the
 * other properties are declared in the body.
 */
package ru.elvofen.app

import kotlinx.serialization.Serializable

@Serializable
data class IndexModel(
    var meta: MetaModel
) {
    var hash: String = ""
    var company: CompanyModel? = null
    var arMap: Array<ARMapItemModel>? = null
    var mediaTable: Array<MediaTableItem>? = null
}
