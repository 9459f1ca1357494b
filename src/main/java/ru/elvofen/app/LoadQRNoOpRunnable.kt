/*
 * Runnable singleton whose run method does nothing when executed.
 */
package ru.elvofen.app

internal object LoadQRNoOpRunnable : Runnable {
    override fun run() {}
}
