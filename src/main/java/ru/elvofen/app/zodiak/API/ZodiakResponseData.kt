/*
 * Holds one sign's display values; its defaults are the capricorn icon and empty strings.
 */
package ru.elvofen.app.zodiak.API

import ru.elvofen.app.R

class ZodiakResponseData(
    var icon: Int = R.drawable.zodiak_kozerog,
    var title: String = "",
    var interval: String = "",
    var text: String = ""
)
