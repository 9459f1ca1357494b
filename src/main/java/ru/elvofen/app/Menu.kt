/*
 * Lists four menu choices that carry no data; their ordinals run 0 to 3.
 */
package ru.elvofen.app

enum class Menu {
    GALLERY,
    CAMERA,
    CONTACTS,
    REQUEST
}
