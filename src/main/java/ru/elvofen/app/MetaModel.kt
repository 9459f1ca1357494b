package ru.elvofen.app

import kotlinx.serialization.Optional
import kotlinx.serialization.Serializable

// Only id takes part in equals/hashCode/toString/copy; the rest are optional serialized fields.
@Serializable
data class MetaModel(val id: String) {
    @Optional
    var cloud: Int = 0
    /**
     * An absent name becomes an empty string, but an explicit null stays null, so readers must
     * handle both.
     */
    @Optional
    var name: String? = ""
    @Optional
    val dir: String = ""
    @Optional
    val companyKey: String = ""
    @Optional
    val companyId: Int = -1
    @Optional
    val firstName: String = ""
    @Optional
    val lastName: String = ""
    @Optional
    val patronymic: String = ""
    @Optional
    val city: String = ""
    @Optional
    val institution: String = ""
    @Optional
    val klass: String = ""
    @Optional
    val group: String = ""
    /**
     * Category, disabled and version are read-only outside this class.
     */
    @Optional
    var category: Int = 0
        private set
    @Optional
    var disabled: Boolean = false
        private set
    @Optional
    val disabled_date: String = ""
    @Optional
    val enabled_date: String = ""
    @Optional
    val modified_date: String = ""
    @Optional
    val create_date: String = ""
    @Optional
    var version: Int = 0
        private set
    @Optional
    val comment: String = ""
    @Optional
    var data: VisitkaModel? = null
}
