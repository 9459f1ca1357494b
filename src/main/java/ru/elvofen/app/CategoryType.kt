/*
 * Gives each category a fixed integer code and maps codes back through a table built once.
 */
package ru.elvofen.app

enum class CategoryType(val value: Int) {
    NONE(0),
    PHOTO_ALBUM(1),
    PHOTO_BOOK(2),
    PHOTO(3),
    MAGIC_PHOTO(4),
    FLAER(5),
    CARD(6),
    CALENDAR_A3(7),
    CALENDAR_DESKTOP(8),
    CALENDAR_CIRCLE(9),
    _3D(10);

    companion object {
        private val map = CategoryType.values().associateBy(CategoryType::value)

        /**
         * Codes outside 0..10 return null; for example fromInt(3) gives PHOTO and fromInt(11)
         * gives null.
         */
        fun fromInt(type: Int) = map[type]
    }
}
