/*
 * Lists the saved WebDAV accounts, one row each, showing the provider icon and name, the username
 * passed through TextFormat.maskAuto, and the last backup time. The rows live in an
 * AsyncListDiffer. submitList hands a new list to it, the diff runs off the main thread, and the
 * differ then posts item-level updates to this adapter. getItemCount and getAccount read
 * differ.currentList, so they reflect the last list that was applied, which may not be the last
 * one submitted. A single SimpleDateFormat and a single Date are reused for every bind.
 */
package adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.cn.zenlenix.widget.BaseItemAdapter
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.WebDavAccount
import com.cn.telbetec.denglu.ui.backup.WebDavPanelVM
import app.util.AppContextHolder
import app.util.DensityUtils
import app.util.TextFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WebDavListAdapter :
    BaseItemAdapter<WebDavListAdapter.WebDavViewHolder>() {

    companion object WebDavCompanion {
        /**
         * Kept in the companion, so all adapter instances share one callback.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<WebDavAccount>() {
            // Accounts match by uid, so an edited account updates in place instead of being
            // removed and re-added.
            override fun areItemsTheSame(oldItem: WebDavAccount, newItem: WebDavAccount): Boolean {
                return oldItem.uid == newItem.uid
            }

            // These four fields are the account fields that onBindViewHolder reads, so a change to
            // any other field does not need a rebind.
            override fun areContentsTheSame(
                oldItem: WebDavAccount,
                newItem: WebDavAccount
            ): Boolean {
                if (oldItem.providerTag != newItem.providerTag) {
                    return false
                }
                if (oldItem.backupTime != newItem.backupTime) {
                    return false
                }
                if (oldItem.providerName != newItem.providerName) {
                    return false
                }
                if (oldItem.username != newItem.username) {
                    return false
                }
                return true
            }
        }
    }

    /**
     * Passing the adapter makes the differ send its insert, remove, move and change updates
     * straight to this adapter.
     */
    private val differ = AsyncListDiffer(this, WebDavCompanion.diffCallback)
    /**
     * The pattern is fixed, and the default locale only affects how the digits are rendered.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
    private val date = Date()
    /**
     * The provider names are read once, at construction, from the context that AppContextHolder
     * provides. They are indexed through WebDavPanelVM.indexOfProviderTag rather than by the raw
     * tag.
     */
    private val providerNames =
        AppContextHolder.getContext().resources.getStringArray(R.array.webdav_provider_names)

    /**
     * The position indexes the currently applied list, and an out-of-range value throws.
     */
    fun getAccount(position: Int): WebDavAccount {
        return differ.currentList[position]
    }

    override fun onBindViewHolder(holder: WebDavViewHolder, position: Int) {
        val account = getAccount(position)

        // tag 7 is a custom provider that carries its own name
        if (account.providerTag != 7) {
            holder.providerName.text =
                providerNames[WebDavPanelVM.indexOfProviderTag(account.providerTag)]
        } else {
            holder.providerName.text = account.providerName
        }
        // A tag not listed here sets no image, so the view keeps whatever drawable it already had.
        when (account.providerTag) {
            0 -> {
                holder.icon.setImageResource(R.drawable.web_dav_img_jianguoyun)
            }

            1 -> {
                holder.icon.setImageResource(R.drawable.web_dav_img_nutstore)
            }

            2 -> {
                holder.icon.setImageResource(R.drawable.web_dav_img_googledrive)
            }

            3 -> {
                holder.icon.setImageResource(R.drawable.web_dav_img_hidrive)
            }

            4 -> {
                holder.icon.setImageResource(R.drawable.web_dav_img_kdrive)
            }

            5 -> {
                holder.icon.setImageResource(R.drawable.web_dav_img_openclouds)
            }

            6 -> {
                holder.icon.setImageResource(R.drawable.web_dav_img_putio)
            }

            7 -> {
                holder.icon.setImageResource(R.drawable.web_dav_img_custom)
            }

            8 -> {
                holder.icon.setImageResource(R.drawable.web_dav_img_yandex)
            }

            else -> {}
        }
        val username = TextFormat.maskAuto(account.username)
        holder.username.text = username

        val context = holder.itemView.context
        // A backupTime of 0 puts the "never" string into the same template. Any other value,
        // negative ones included, is formatted as epoch milliseconds.
        holder.lastConnectTime.text = if (account.backupTime == 0L) {
            context.getString(
                R.string.webdav_last_backup_time,
                context.getString(R.string.never)
            )
        } else {
            // The shared Date is moved to this account's time before formatting, so the next bind
            // overwrites it.
            date.time = account.backupTime
            context.getString(
                R.string.webdav_last_backup_time,
                dateFormat.format(date)
            )
        }
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): WebDavViewHolder {
        return WebDavViewHolder(inflateItemView(parent, R.layout.item_webdav_list))
    }

    /**
     * AsyncListDiffer applies only the newest of several lists submitted in quick succession, and
     * a list should not be mutated after it is submitted.
     */
    fun submitList(list: List<WebDavAccount>) {
        differ.submitList(list)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    class WebDavViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon_webdav_list_item)
        val providerName: TextView = itemView.findViewById(R.id.tv_providerName)

        val username: TextView = itemView.findViewById(R.id.tv_username)

        val lastConnectTime: TextView = itemView.findViewById(R.id.tv_last_connect_time)

        /**
         * The 45dp corner radius is converted to pixels, while setStroke takes its width of 1
         * directly in pixels.
         */
        private val iconBackground: GradientDrawable = GradientDrawable().also {
            it.cornerRadius = DensityUtils.dp2px(itemView.context, 45f).toFloat()
            it.setStroke(1, "#dddddd".toColorInt())
        }

        init {
            // Each holder builds its own background drawable, so rows share no drawable state.
            icon.background = iconBackground
        }
    }
}
