/*
 * Shows the entries of a remote directory listing as rows, each with an icon on a colored
 * background, a name, and either a folder description or a formatted size. The rows come from an
 * AsyncListDiffer fed through submitList. Click listeners are attached once per holder, at
 * creation through bindClickListeners, rather than on each bind.
 */
package adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import app.backup.BackupJson
import com.cn.zenlenix.widget.BaseItemAdapter
import com.cn.telbetec.denglu.R
import app.network.DavResource

class FileExploreAdapter : BaseItemAdapter<FileExploreHolder>() {

    /**
     * The diff rules come from FileExploreUtils; getItem and getItemCount both read this differ's
     * currentList.
     */
    private var differ = AsyncListDiffer(this, FileExploreUtils.getFileDiffCallback())

    fun getItem(position: Int): DavResource {
        return differ.currentList[position]
    }

    override fun onBindViewHolder(holder: FileExploreHolder, position: Int) {
        val davResource = getItem(position)

        val holderContext = holder.itemView.context
        // Falls back to the resource name when displayName is null or empty.
        val fileName = davResource.displayName.orEmpty().ifEmpty {
            davResource.name
        }
        // Folders get the folder icon on blue and a fixed description. Files get green when
        // BackupJson.isBackupFile accepts their name and yellow otherwise, with their content
        // length shown as the description.
        if (davResource.isDirectory) {
            holder.iconView.setImageResource(R.drawable.icon_folder)
            holder.iconBackground.setColor(FileExploreHolder.blue)
            holder.descView.text = holderContext.getString(R.string.remote_file_desc_folder)
        } else {
            if (BackupJson.isBackupFile(fileName)) {
                holder.iconView.setImageResource(R.drawable.icon_desktop_256)
                holder.iconBackground.setColor(FileExploreHolder.green)
            } else {
                holder.iconView.setImageResource(R.drawable.icon_desktop_256)
                holder.iconBackground.setColor(FileExploreHolder.yellow)
            }
            holder.descView.text = FileExploreUtils.formatSize(davResource.contentLength)
        }
        holder.nameView.text = fileName
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): FileExploreHolder {
        val holder = FileExploreHolder(inflateItemView(parent, R.layout.item_file_explore))
        bindClickListeners(holder)
        return holder
    }

    fun submitList(list: List<DavResource>) {
        differ.submitList(list)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }
}
