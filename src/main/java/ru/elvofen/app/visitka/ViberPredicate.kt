/*
 * Tries checkSocial for viber after httpsFix, then checkSocialDeep on the unmodified string.
 */
package ru.elvofen.app.visitka

import ru.elvofen.app.httpsFix

internal object ViberPredicate : (String) -> Boolean {

    override operator fun invoke(s: String): Boolean =
        s.httpsFix().checkSocial("viber") || s.checkSocialDeep("viber")
}
