/*
 * True when checkSocial accepts linkedin for the string after httpsFix.
 */
package ru.elvofen.app.visitka

import ru.elvofen.app.httpsFix

internal object LinkedinPredicate : (String) -> Boolean {

    override operator fun invoke(s: String): Boolean =
        s.httpsFix().checkSocial("linkedin")
}
