/*
 * True when checkSocial accepts instagram for the string after httpsFix.
 */
package ru.elvofen.app.visitka

import ru.elvofen.app.httpsFix

internal object InstagramPredicate : (String) -> Boolean {

    override operator fun invoke(s: String): Boolean =
        s.httpsFix().checkSocial("instagram")
}
