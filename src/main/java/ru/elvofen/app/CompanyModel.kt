/*
 * Serializable company record; only id and userFrendlyName are constructor properties, so equals,
 * hashCode and copy ignore the other fields.
 */
package ru.elvofen.app

import kotlinx.serialization.Serializable

@Serializable
data class CompanyModel(
        var id: Int = -1,

        var userFrendlyName: String = ""
) {
        var legalEntity: String = ""
        var site: String = ""

        var phone: String = ""
        var email: String = ""
        var adres: String = ""
        var logo: Int = -1
}
