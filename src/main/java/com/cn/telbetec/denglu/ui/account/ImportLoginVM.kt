/*
 * A plain mutable holder kept by the ViewModel store, so the choices survive configuration changes
 * but not the death of the process. The file name is looked up from the URI's content provider,
 * not set by the caller.
 */
package com.cn.telbetec.denglu.ui.account

import android.net.Uri
import android.provider.OpenableColumns
import androidx.lifecycle.ViewModel
import app.util.AppContextHolder

/**
 * The import screen's choices, kept across re-creation: the source picked in the dropdown (-1 while
 * none is), the chosen file and its display name, and the pasted text.
 */
class ImportLoginVM : ViewModel() {
    private var importType = -1
    private var fileUri: Uri? = null
    private var fileName: String? = null
    private var pasteContent = ""

    fun getImportType() = importType

    fun setImportType(type: Int) {
        importType = type
    }

    fun getFileUri() = fileUri

    fun setFileUri(uri: Uri?) {
        fileUri = uri
    }

    fun getFileName() = fileName

    /** Reads the file's display name from its provider; null when the provider gives none. */
    fun loadFileName(uri: Uri) {
        // Cleared first, so a failed or empty query leaves null instead of the previous file's
        // name.
        fileName = null
        // query may return null, and then nothing is read; use closes the cursor either way.
        AppContextHolder.getContext().contentResolver
            .query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    // Only the first row's display-name column is read.
                    fileName = cursor.getString(0)
                }
            }
    }

    fun getPasteContent() = pasteContent

    fun setPasteContent(content: String) {
        pasteContent = content
    }
}
