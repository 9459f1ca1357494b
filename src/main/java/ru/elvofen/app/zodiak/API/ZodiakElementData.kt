/*
 * Holds the resource ids for one sign's icon, title and interval.
 */
package ru.elvofen.app.zodiak.API

class ZodiakElementData(
    val icon: Int,
    val title: Int,
    val interval: Int
)
