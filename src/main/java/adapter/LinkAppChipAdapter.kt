/*
 * Shows the selected linked apps as Material chips, and tapping a chip's close icon removes that
 * app. The adapter keeps a reference to the caller's mutable list, not a copy. Adds and removes
 * made here change that list directly and post the matching item notification. Changes made to the
 * list from elsewhere are not reported to the RecyclerView.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cn.zenlenix.widget.BaseItemAdapter
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.AppInfoEntity
import com.cn.telbetec.denglu.entity.LoginLinkApp
import com.google.android.material.chip.Chip

class LinkAppChipAdapter(selectedList: MutableList<LoginLinkApp>) :
    BaseItemAdapter<LinkAppChipAdapter.LinkAppChipHolder>() {

    private val selectedApps: MutableList<LoginLinkApp> = selectedList

    /**
     * There is no duplicate check here; isAppSelected can be used first. An AppInfoEntity is
     * stored in a list of LoginLinkApp, so it must be a subtype of it.
     */
    fun addApp(app: AppInfoEntity) {
        selectedApps.add(app)
        notifyItemInserted(selectedApps.size - 1)
    }

    fun getApp(position: Int): LoginLinkApp {
        return selectedApps[position]
    }

    /**
     * Two apps count as the same when their packageName matches; the other fields are ignored.
     */
    fun isAppSelected(app: AppInfoEntity): Boolean {
        return selectedApps.any { app.packageName == it.packageName }
    }

    override fun onBindViewHolder(holder: LinkAppChipHolder, position: Int) {
        val app = getApp(position)
        val text = app.name
        // A null or empty name shows a placeholder label, so a chip is never blank.
        holder.chip.text = if (text.isNullOrEmpty()) "???" else text
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): LinkAppChipHolder {
        return LinkAppChipHolder(inflateItemView(parent, R.layout.item_link_app_chip))
    }

    /**
     * The index must be within the list, or removeAt throws before any notification is sent.
     */
    fun removeApp(index: Int) {
        selectedApps.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun bindClickListeners(holder: LinkAppChipHolder) {
        holder.chip.setOnCloseIconClickListener {
            onChipCloseClick(holder, this, it)
        }
    }

    private fun onChipCloseClick(
        holder: LinkAppChipHolder, adapter: LinkAppChipAdapter, view: View
    ) {
        // The position is read when the click happens, not when the chip was bound, because
        // earlier removals shift the chips after them. NO_POSITION means the holder is no longer
        // laid out at a valid place, so the click is ignored.
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return
        adapter.removeApp(position)
    }

    override fun getItemCount(): Int {
        return selectedApps.size
    }

    class LinkAppChipHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val chip: Chip = itemView.findViewById(R.id.chip_link_app)
    }

}
