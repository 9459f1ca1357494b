/*
 * Tries checkSocial for vk after httpsFix, then checkSocialDeep on the unmodified string.
 */
package ru.elvofen.app.visitka

import ru.elvofen.app.httpsFix

internal object VkPredicate : (String) -> Boolean {

    override operator fun invoke(s: String): Boolean =
        s.httpsFix().checkSocial("vk") || s.checkSocialDeep("vk")
}
