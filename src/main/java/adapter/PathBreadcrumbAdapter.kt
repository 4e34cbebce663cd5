package adapter

import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.cn.zenlenix.widget.BaseItemAdapter

class PathBreadcrumbAdapter : BaseItemAdapter<PathViewHolder>() {

    // path segments
    private var pathSegments: MutableList<String> = mutableListOf()

    private val pathBuilder: StringBuilder = StringBuilder()

    // the local folder that the root segment stands for (local backup browser)
    private var rootPath = ""

    /**
     * Starts over at the folder [root], shown by its name, followed by the non-empty [segments]
     * below it.
     */
    fun setRoot(root: String, segments: Array<String>) {
        rootPath = root
        pathSegments = mutableListOf()
        addPathSegment(root.substringAfterLast('/'))
        segments.filter { it.isNotEmpty() }.forEach { pathSegments.add(it) }
        notifyDataSetChanged()
    }

    /** The local folder that the last segment names: the root folder and the segments after it. */
    fun getCurrentPath(): String {
        val path = buildDisplayPath()
        return if (path.isEmpty()) rootPath else "$rootPath/$path"
    }

    /**
     * Joins the segments after the root one and appends [newPath].
     */
    fun buildPath(newPath: String): String {
        // The builder is reused between calls, so it must be emptied before each build.
        if (pathBuilder.isNotBlank()) {
            pathBuilder.clear()
        }
        // Segments after the root each end in "/", so ["root","a","b"] with newPath "c" gives
        // "a/b/c".
        pathSegments.forEachIndexed { idx, subPath ->
            // skip the root segment
            if (idx > 0) {
                pathBuilder.append(subPath).append("/")
            }
        }
        return pathBuilder.append(newPath).toString()
    }

    fun buildDisplayPath(): String {
        if (pathBuilder.isNotBlank()) {
            pathBuilder.clear()
        }
        // The last segment takes no trailing slash: ["root","a","b"] gives "a/b"; a root-only list
        // gives "".
        pathSegments.forEachIndexed { idx, subPath ->
            // skip the root segment
            if (idx > 0) {
                pathBuilder.append(subPath)
                if (idx < pathSegments.size - 1) {
                    pathBuilder.append("/")
                }
            }
        }
        return pathBuilder.toString()
    }

    /**
     * pop the segments not in the range
     */
    fun popToIndex(idx: Int) {
        // Keeps segments 0..idx; with 5 segments and idx 2, the two after idx are removed.
        val originSize = pathSegments.size
        val newSize = idx + 1
        // subList returns a view backed by the old list, and later additions go through that view.
        pathSegments = pathSegments.subList(0, newSize)
        notifyItemRangeRemoved(newSize, originSize - idx - 1)
        // to update is selected state
        notifyItemChanged(idx)
    }

    /**
     * append a new path segment
     * @param pathName can empty.
     */
    fun addPathSegment(pathName: String) {
        // The first segment added is always the root; a blank name is swapped for a label so it
        // never shows empty.
        if (pathSegments.isEmpty()) {
            // the root segment
            pathSegments.add(pathName.ifBlank {
                // the root needs a visible label
                " ... "
            })
        } else {
            pathSegments.add(pathName)
        }

        // refresh the previous item so it shows its arrow
        notifyItemChanged(pathSegments.size - 2)
        // For the root, size - 2 is -1, so the refresh targets no existing item.
        notifyItemInserted(pathSegments.size - 1)
    }

    override fun onBindViewHolder(holder: PathViewHolder, position: Int) {
        val segment = pathSegments[position]
        holder.textView.text = segment
        // Only the last segment is selected and drawn without an arrow; every earlier one shows an
        // arrow.
        if (position == pathSegments.size - 1) {
            holder.setShowArrow(false)
            holder.textView.isSelected = true
        } else {
            holder.setShowArrow(true)
            holder.textView.isSelected = false
        }
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): PathViewHolder {
        val text = AppCompatTextView(parent.context)
        return PathViewHolder(text)
    }

    override fun getItemCount(): Int {
        return pathSegments.size
    }
}
