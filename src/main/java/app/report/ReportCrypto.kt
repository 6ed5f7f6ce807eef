package app.report

import java.io.File

/** Checks on a downloaded file kept in the app's storage. */
object ReportCrypto {

    /**
     * True when [file] exists, can be read and, when the server declared a [contentLength], holds
     * exactly that many bytes.
     */
    @JvmStatic
    fun isReadable(file: File, contentLength: Long?): Boolean =
        file.isFile && file.canRead() && (contentLength == null || file.length() == contentLength)
}
