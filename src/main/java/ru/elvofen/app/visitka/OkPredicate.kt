/*
 * True when checkSocial accepts ok for the string after httpsFix.
 */
package ru.elvofen.app.visitka

import ru.elvofen.app.httpsFix

internal object OkPredicate : (String) -> Boolean {

    override operator fun invoke(s: String): Boolean =
        s.httpsFix().checkSocial("ok")
}
