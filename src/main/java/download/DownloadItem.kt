/*
 * Holds one download's URI, state and display file name.
 */
package download

import android.net.Uri
import base.BaseViewModel

class DownloadItem : BaseViewModel() {
    var uri: Uri? = null
    var fileName: String = ""
        private set
    private var label: String = ""
    var state: Int = -1

    fun updateFileName(uri: Uri) {
        val filePath = uri.lastPathSegment ?: ""
        // Keeps the text after the last "/", or else after the last ":", so "primary:a.pdf" gives
        // "a.pdf".
        fileName = if (filePath.contains("/")) {
            filePath.split("/").run {
                this[size - 1]
            }
        } else if (filePath.contains(":")) {
            filePath.split(":").run {
                this[size - 1]
            }
        } else filePath
    }
}
