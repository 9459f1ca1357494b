/*
 * Serializable rectangle of position and size floats, all defaulting to zero.
 */
package ru.elvofen.app

import kotlinx.serialization.Serializable

@Serializable
data class NRect(


        var x:Float = 0.0f,
        var y:Float = 0.0f,
        var w: Float = 0.0f,
        var h: Float = 0.0f)
