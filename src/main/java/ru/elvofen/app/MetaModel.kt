/*
 * Holds one serialized record keyed by id, with text fields, numeric counters and an optional
 * nested VisitkaModel.
 */
package ru.elvofen.app

import kotlinx.serialization.Serializable

// Only id takes part in equals/hashCode/toString/copy; the rest are optional serialized fields.
@Serializable
data class MetaModel(val id: String) {
    var cloud: Int = 0
    /**
     * Nullable but defaults to an empty string, so it is null only when decoded or assigned as
     * null.
     */
    var name: String? = ""
    val dir: String = ""
    val companyKey: String = ""
    val companyId: Int = -1
    val firstName: String = ""
    val lastName: String = ""
    val patronymic: String = ""
    val city: String = ""
    val institution: String = ""
    val klass: String = ""
    val group: String = ""
    /**
     * Other code can read but not assign this field; its values come from decoding.
     */
    var category: Int = 0
        private set
    var disabled: Boolean = false
        private set
    val disabled_date: String = ""
    val enabled_date: String = ""
    val modified_date: String = ""
    val create_date: String = ""
    var version: Int = 0
        private set
    val comment: String = ""
    var data: VisitkaModel? = null
}
