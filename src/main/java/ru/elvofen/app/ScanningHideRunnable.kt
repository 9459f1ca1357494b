/*
 * A single shared Runnable that calls ScanningAnim.hide each time it runs.
 */
package ru.elvofen.app

object ScanningHideRunnable : Runnable {

    override fun run() {
        ScanningAnim.hide()
    }
}
