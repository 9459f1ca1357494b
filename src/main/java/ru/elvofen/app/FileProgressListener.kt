/*
 * Turns one file's download progress into overall progress. Each listener writes its latest byte
 * count into the shared list at its own index. The sum across all files is then shown as a
 * percentage of the combined expected bytes.
 */
package ru.elvofen.app

import android.app.Activity
import java.io.File

class FileProgressListener(
    private val index: Int,
    private val activator: QRActivator,
    private val files: ArrayList<File>,
    private var totalIncomplete: Int,
    private val receivedBytesList: ArrayList<Int>,
    private val totalExpectedBytes: Int,
    private val errors: java.util.ArrayList<String>,
) : (Int, Int) -> Unit {
    override fun invoke(receivedBytes: Int, expectedTotalBytes: Int) {
        // total progress bar calculation
        receivedBytesList[index] = receivedBytes
        val totalReceivedBytes = receivedBytesList.sum()
        if (activator.customProgressBar != null) {
            (activator.context as Activity).runOnUiThread {
                val customBar = activator.customProgressBar!!
                // For example, counts [300, 200] with 1000 expected bytes give 50.
                customBar.progressBar.progress =
                    (100.0 * totalReceivedBytes / totalExpectedBytes).toInt()
                customBar.progressText.text =
                    customBar.progressBar.progress.toString() + "%"
            }
        }
    }
}
