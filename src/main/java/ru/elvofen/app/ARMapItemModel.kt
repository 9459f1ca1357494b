/*
 * Holds marker_i with a replaceable Int array, mediaContent, for kotlinx.serialization to encode
 * and decode.
 */
package ru.elvofen.app

import kotlinx.serialization.Serializable

@Serializable
class ARMapItemModel(val marker_i: Int, var mediaContent: Array<Int>)
