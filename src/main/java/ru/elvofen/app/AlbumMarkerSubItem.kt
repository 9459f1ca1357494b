/*
 * Serializable record pairing a media file, a mask file and an angle.
 */
package ru.elvofen.app

@kotlinx.serialization.Serializable
data class AlbumMarkerSubItem(
    var mediaFileId:Int=-1,
    var maskFileId:Int=-1,
    var angle:Float=0.0f
)
{
    /**
     * Declared in the body, so data-class equals, hashCode, copy and toString ignore it.
     */
    var normolizedRect:NRect? = null
}
