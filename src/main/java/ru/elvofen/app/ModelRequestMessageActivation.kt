/*
 * Serializable metaId and deviceId pair; absent fields decode as empty strings.
 */
package ru.elvofen.app

import kotlinx.serialization.Serializable

@Serializable
data class ModelRequestMessageActivation(

    var metaId:String="",

    var deviceId : String = ""


);
