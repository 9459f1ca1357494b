/*
 * True when checkSocial accepts twitter, or the pair t and co, after httpsFix.
 */
package ru.elvofen.app.visitka

import ru.elvofen.app.httpsFix

internal object TwitterPredicate : (String) -> Boolean {

    override operator fun invoke(s: String): Boolean =
        s.httpsFix().checkSocial("twitter") || s.httpsFix()
            .checkSocial("t", "co")
}
