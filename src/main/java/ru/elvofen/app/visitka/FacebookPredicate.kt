/*
 * True when checkSocial accepts facebook for the string after httpsFix.
 */
package ru.elvofen.app.visitka

import ru.elvofen.app.httpsFix

internal object FacebookPredicate : (String) -> Boolean {

    override operator fun invoke(s: String): Boolean =
        s.httpsFix().checkSocial("facebook")
}
