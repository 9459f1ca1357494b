/*
 * filterTitle1 returns its input unchanged.
 */
package ru.elvofen.app.gallery

class GalleryConstants{
    companion object{

        fun filterTitle1(value: String): String {
            return value
        }
    }
}
