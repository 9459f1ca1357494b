/*
 * Shows download progress in the first 90 percent of the shared bar, leaving 90 to 100 for
 * ArchiveUnzipper. Views are updated on the activity's UI thread.
 */
package ru.elvofen.app

import android.app.Activity

class DownloadProgressListener(private val activator: QRActivator) : (Int, Int) -> Unit {
    override fun invoke(receivedBytes: Int, expectedTotalBytes: Int) {
        if (activator.customProgressBar != null) {
            (activator.context as Activity).runOnUiThread {
                val customBar = activator.customProgressBar!!
                // For example, 450 of 1000 bytes gives 40.5, which is truncated to 40.
                customBar.progressBar.progress = (receivedBytes * 90.0 / expectedTotalBytes).toInt()
                customBar.progressText.text = customBar.progressBar.progress.toString() + "%"
            }
        }
    }
}
