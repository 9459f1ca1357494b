/*
 * Gallery entry data; viewsReference links back to the pager item holding its views and player.
 */
package ru.elvofen.app.gallery

import ru.elvofen.app.IndexModel

data class ImageVideoData(
    val imagePath: String,
    val videoPath: String,
    val id: Int,
    var isMuted: Boolean,
    val fullModel: IndexModel
) {
    var viewsReference: GalleryRowPagerItemReferences? = null

}
