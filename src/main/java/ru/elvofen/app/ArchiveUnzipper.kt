/*
 * Extracts a zip archive into the folder that holds it, then deletes the archive. It runs as a
 * callback that takes a Long. Each entry's path is checked against that folder before anything is
 * written. After each written file, the shared progress bar is moved within 90 to 100 percent on
 * the activity's UI thread. Any failure is added as a message to the errors list instead of being
 * thrown out of invoke.
 */
package ru.elvofen.app

import android.app.Activity
import android.os.Build
import java.io.File
import java.io.FileOutputStream
import java.util.Collections
import java.util.Locale
import java.util.zip.ZipFile

class ArchiveUnzipper(
    private val activator: QRActivator,
    private val archive: File,
    private val errors: ArrayList<String>
) : (Long) -> Unit {

    override fun invoke(length: Long) {
        try {
            // Below API 19 the archive and its streams are closed by explicit close calls. From 19
            // on, the same steps run inside use blocks.
            if (Build.VERSION.SDK_INT < 19) {
                val raw = ZipFile(archive)
                val entryList = Collections.list(raw.entries())
                // Every entry is counted, including folders and skipped entries, so the progress
                // denominator matches the index, which advances once per entry.
                val totalArchiveSize = entryList.size
                var index = 0
                for (ze in raw.entries()) {
                    val ins = raw.getInputStream(ze)
                    // reject entries whose path resolves outside the target directory (zip path traversal)
                    val destDir = archive.parentFile
                    val canonicalPath = File(destDir, ze.name).canonicalPath
                    // The separator added to the folder's canonical path stops a sibling such as
                    // /d/xy from passing as inside /d/x. With folder /d/x, the entry ../y/a
                    // resolves to /d/y/a and throws. The catch below turns that into an error
                    // message, ends extraction and leaves the archive in place.
                    if (!canonicalPath!!.startsWith(archive.parentFile.canonicalPath + File.separator)) {
                        throw SecurityException("Zip Path Traversal attack")
                    }
                    // An entry is written only when "_macosx/" is absent from its lowercased name
                    // or starts it, and it is not a folder: a file's folders are made before it.
                    if (ze.name.lowercase(Locale.getDefault())
                            .indexOf("_macosx/") <= 0 && !ze.isDirectory
                    ) {
                        // Missing parent folders are created first, because a file entry can
                        // arrive before its folders' own entries, or with no such entries at all.
                        File(archive.parentFile, ze.name).parentFile.mkdirs()
                        val fos = FileOutputStream(File(archive.parentFile, ze.name))
                        ins.copyTo(fos)
                        fos.close()
                        if (activator.customProgressBar != null) {
                            // The current index is copied because the UI lambda runs later, by
                            // which time index may already have been incremented.
                            val written = index
                            (activator.context as Activity).runOnUiThread {
                                val customBar = activator.customProgressBar!!
                                // Maps entries onto the 90 to 100 range. With 5 entries, the first
                                // gives (1*10/5)=2, so 92, and the last gives 100.
                                customBar.progressBar.progress =
                                    (((written + 1) * 10.0) / totalArchiveSize).toInt() +
                                            90
                                customBar.progressText.text =
                                    customBar.progressBar.progress.toString() + "%"
                            }
                        }
                    }
                    ins.close()
                    index++
                }
                raw.close()
            } else {
                ZipFile(archive).use { zip ->
                    val totalArchiveSize = Collections.list(zip.entries()).size
                    // forEachIndexed hands each iteration its own index, so the UI lambda needs no
                    // copy here.
                    zip.entries().asSequence().forEachIndexed { index, entry ->
                        zip.getInputStream(entry).use { input ->
                            // reject entries whose path resolves outside the target directory (zip path traversal)
                            val destDir = archive.parentFile
                            val canonicalPath = File(destDir, entry.name).canonicalPath
                            if (!canonicalPath!!.startsWith(archive.parentFile.canonicalPath + File.separator)) {
                                throw SecurityException("Zip Path Traversal attack")
                            }
                            if (entry.name.lowercase(Locale.getDefault())
                                    .indexOf("_macosx/") <= 0 && !entry.isDirectory
                            ) {
                                File(archive.parentFile, entry.name).parentFile.mkdirs()
                                FileOutputStream(File(archive.parentFile, entry.name)).use { output ->
                                    input.copyTo(output)
                                    if (activator.customProgressBar != null) {
                                        (activator.context as Activity).runOnUiThread {
                                            val customBar = activator.customProgressBar!!
                                            customBar.progressBar.progress =
                                                (((index + 1) * 10.0) / totalArchiveSize).toInt() +
                                                        90
                                            customBar.progressText.text =
                                                customBar.progressBar.progress.toString() + "%"
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            // Returning here skips the delete below, so the archive stays after any failure during
            // extraction.
            errors.add(ex.localizedMessage)
            return
        }
        try {
            // Reached only when every entry was processed without an exception.
            archive.delete()
        } catch (ex: Exception) {
            errors.add(ex.localizedMessage)
        }
    }
}
