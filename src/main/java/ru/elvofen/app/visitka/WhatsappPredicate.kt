/*
 * Tries checkSocial with wa and me, then with whatsapp, both after httpsFix. Last comes
 * checkSocialDeep on the unmodified string. Evaluation stops at the first match.
 */
package ru.elvofen.app.visitka

import ru.elvofen.app.httpsFix

internal object WhatsappPredicate : (String) -> Boolean {

    override operator fun invoke(s: String): Boolean =
        s.httpsFix().checkSocial("wa", "me") || s.httpsFix()
            .checkSocial("whatsapp") || s.checkSocialDeep("whatsapp")
}
