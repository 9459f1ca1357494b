package ru.elvofen.app.flaer

import ru.elvofen.app.FlaerButtonModel

/**
 * Null fields become empty or 0. For example, name "a" with the rest null gives "a///0".
 */
val FlaerButtonModel.tag: String
        get() = "${name ?: ""}/${link ?: ""}/${image ?: ""}/${size ?: 0}"
