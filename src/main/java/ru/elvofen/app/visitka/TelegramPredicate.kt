/*
 * True when checkSocial accepts telegram, or the pair t and me, after httpsFix.
 */
package ru.elvofen.app.visitka

import ru.elvofen.app.httpsFix

internal object TelegramPredicate : (String) -> Boolean {

    override operator fun invoke(s: String): Boolean = s.httpsFix()
        .checkSocial("telegram") || s.httpsFix().checkSocial("t", "me")
}
