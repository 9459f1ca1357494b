package ru.elvofen.app

/**
 * Header callback for file downloads; the headers are ignored.
 */
internal object DownloadFilesHeadersCallback :
    (Int, Map<String, List<String>>) -> Unit {
    override fun invoke(statusCode: Int, headers: Map<String, List<String>>) {}
}
