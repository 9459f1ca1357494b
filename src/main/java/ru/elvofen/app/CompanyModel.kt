package ru.elvofen.app

import kotlinx.serialization.Optional
import kotlinx.serialization.Serializable

@Serializable
data class CompanyModel(
        var id: Int = -1,

        var userFrendlyName: String = ""
) {
        @Optional var legalEntity: String = ""
        @Optional var site: String = ""

        @Optional var phone: String = ""
        @Optional var email: String = ""
        @Optional var adres: String = ""
        @Optional var logo: Int = -1
}
