package ru.elvofen.app

import kotlin.jvm.internal.Lambda

/**
 * Header callback for file downloads; the headers are ignored.
 */
internal object DownloadFilesHeadersCallback : Lambda<Unit>(2),
    (Int, Map<String, List<String>>) -> Unit {
    override fun invoke(statusCode: Int, headers: Map<String, List<String>>) {}
}
