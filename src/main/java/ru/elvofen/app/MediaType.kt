/*
 * Gives each media kind a fixed Int code in value, 0 through 13, matching its declaration order.
 */
package ru.elvofen.app

enum class MediaType (val value:Int) {
    UNQNOWN(0),
    MARKER(1),
    VIDEO_AR(2),
    MASK_AR(3),
    IMAGE_PR(4),
    VIDEO_PR(5),
    LOGO(6),
    LAYOUT(7),
    IMAGE_AR(8),
    AR_BACK_VIDEO(9),
    AR_ALPHA_VIDEO(10),
    AR_ALPHA_V_VIDEO(11),
    AUDIO(12),
    CONTENT_3D(13)
}
