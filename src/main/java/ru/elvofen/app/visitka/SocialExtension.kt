/*
 * String helpers that trim the text and test whether it is a web URL naming a domain core, or a
 * link using a given scheme.
 */
package ru.elvofen.app.visitka

fun String.checkSocial(patternCore: String, suffix: String? = null) : Boolean {
    val pattern =
        "((https|http):\\/\\/).*" + patternCore + "\\." + (suffix ?: "[^.]{2,3}") + "\\??\\/?.*"

    return "^($pattern)$".toRegex().matches(this.trim())
}

fun String.checkSocialDeep(patternCore: String) : Boolean {
    val pattern = "((" + patternCore + "):\\/\\/).*"

    return "^($pattern)$".toRegex().matches(this.trim())
}
