/*
 * Tries checkSocial for youtube after httpsFix. Failing that, it tries checkSocialDeep on the
 * unmodified string.
 */
package ru.elvofen.app.visitka

import ru.elvofen.app.httpsFix

internal object YoutubePredicate : (String) -> Boolean {

    override operator fun invoke(s: String): Boolean =
        s.httpsFix().checkSocial("youtube") || s.checkSocialDeep("youtube")
}
