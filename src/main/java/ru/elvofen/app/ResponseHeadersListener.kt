/*
 * Accepts a response code and headers, ignores both and has no effect.
 */
package ru.elvofen.app

object ResponseHeadersListener : (Int, Map<String, List<String>>) -> Unit {

    override fun invoke(responseCode: Int, headers: Map<String, List<String>>) {
    }
}
