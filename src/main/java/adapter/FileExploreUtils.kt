/*
 * Provides a single shared DiffUtil callback for DavResource lists and a formatter that turns a
 * byte count into a short size label.
 */
package adapter

import androidx.recyclerview.widget.DiffUtil
import app.network.DavResource

object FileExploreUtils {

    private val fileDiffCallback = object : DiffUtil.ItemCallback<DavResource>() {
        // Items are matched by path alone, so a resource whose path changes counts as one removal
        // plus one insertion.
        override fun areItemsTheSame(oldItem: DavResource, newItem: DavResource): Boolean {
            return oldItem.path == newItem.path
        }

        // Only these four fields trigger a rebind of a matched item; changes to any other field go
        // undetected.
        override fun areContentsTheSame(oldItem: DavResource, newItem: DavResource): Boolean {
            return oldItem.isDirectory == newItem.isDirectory && oldItem.name == newItem.name &&
                oldItem.displayName == newItem.displayName &&
                oldItem.contentLength == newItem.contentLength
        }
    }

    fun getFileDiffCallback(): DiffUtil.ItemCallback<DavResource> {
        return fileDiffCallback
    }

    /**
     * Each step shifts right by 10, which divides by 1024 and truncates: 1536 gives "1 KB" and
     * 5,000,000 gives "4 MB". A negative input stays in the B branch.
     */
    fun formatSize(byteSize: Long): String {
        return if (byteSize < 1024) {
            "$byteSize B"
        } else {
            val kbSize = byteSize shr 10
            if (kbSize < 1024) {
                "$kbSize KB"
            } else {
                val mbSize = kbSize shr 10
                if (mbSize < 1024) {
                    "$mbSize MB"
                } else {
                    "${mbSize shr 10} GB"
                }
            }
        }
    }

}
