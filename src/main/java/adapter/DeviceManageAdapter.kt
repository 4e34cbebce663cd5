/*
 * Lists devices, showing for each an icon by device type, its name, its last-login time and status
 * tags. The list lives in an AsyncListDiffer that diffs each submitted list on a background
 * thread, matching devices by id and comparing contents by equality. Each bind builds a popup menu
 * whose entries depend on whether the device is local and whether it is online, and a chosen entry
 * is reported to itemActionListener. Tag colors and the tag string array are read once from the
 * app context when the adapter is created. Each holder owns its own tag drawables, so recoloring
 * one row never touches another row.
 */
package adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.cn.zenlenix.widget.BaseItemAdapter
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.DeviceInfo
import app.util.AppContextHolder
import app.util.DensityUtils
import app.util.DrawableUtils
import app.util.TextFormat

class DeviceManageAdapter : BaseItemAdapter<DeviceManageAdapter.DeviceViewHolder>() {

    companion object {
        /**
         * Rows match by id, so a device whose fields change is updated in place rather than
         * removed and inserted again; content equality follows DeviceInfo's equals.
         */
        private val diffCallback = object : DiffUtil.ItemCallback<DeviceInfo>() {
            override fun areItemsTheSame(oldItem: DeviceInfo, newItem: DeviceInfo): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: DeviceInfo, newItem: DeviceInfo): Boolean {
                return oldItem == newItem
            }
        }
    }

    private val tag = "DeviceListManageAdapter"

    /**
     * getItem and getItemCount both read this differ's currentList, which changes only once the
     * diff for a submitted list has been applied.
     */
    private val differ = AsyncListDiffer(this, diffCallback)

    private val onlineColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.device_tag_online)
    private val offlineColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.device_tag_offline)
    /**
     * Index 0 is used for the local tag, 1 for trusted and 2 for untrusted, so the array needs at
     * least three entries.
     */
    private var statusTags: Array<String> =
        AppContextHolder.getContext().resources.getStringArray(R.array.device_status_tag)

    /**
     * Receives the chosen menu item id, the device, and that device's index in the current list.
     */
    var itemActionListener: ((Int, DeviceInfo, Int) -> Unit)? = null

    class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val localColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.device_tag_local)
        private val loginColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.device_tag_login)

        val iconView: AppCompatImageView = itemView.findViewById(R.id.icon_device_manage_item)
        val nameView: TextView = itemView.findViewById(R.id.tv_device_name)
        val timeView: TextView = itemView.findViewById(R.id.tv_last_login_time)
        val optionView: AppCompatImageView = itemView.findViewById(R.id.imv_option)

        private val iconBackground = GradientDrawable().also {
            it.cornerRadius = DensityUtils.dp2px(itemView.context, 45f).toFloat()
            // The stroke width of 1 is in pixels, not dp.
            it.setStroke(1, Color.parseColor("#dddddd"))
        }

        val trustTag: TextView = itemView.findViewById(R.id.tv_tag_trust)
        /**
         * This drawable is public because applyTag recolors it on every bind; the white set here
         * is only its starting color, unlike the fixed colors of the other two tags.
         */
        val trustBackground = DrawableUtils.createRoundedDrawable(3f, Color.WHITE)

        val loginTag: TextView = itemView.findViewById(R.id.tv_tag_login)
        private val loginBackground = DrawableUtils.createRoundedDrawable(
            3f,
            ColorUtils.setAlphaComponent(loginColor, 38)
        )

        val localTag: TextView = itemView.findViewById(R.id.tv_tag_local)
        private val localBackground = DrawableUtils.createRoundedDrawable(
            3f,
            ColorUtils.setAlphaComponent(localColor, 38)
        )

        init {
            iconView.background = iconBackground
            trustTag.background = trustBackground
            loginTag.background = loginBackground

            loginTag.setTextColor(loginColor)
            localTag.background = localBackground
            localTag.setTextColor(localColor)
        }
    }

    /**
     * Sets the text and its color, then fills the tag background with that same color at alpha 38,
     * so text and background always share one hue.
     */
    private fun applyTag(view: TextView, drawable: GradientDrawable, text: String, color: Int) {
        view.setTextColor(color)
        view.text = text
        drawable.setColor(ColorUtils.setAlphaComponent(color, 38))
    }

    fun getItem(position: Int): DeviceInfo {
        return differ.currentList[position]
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        val deviceInfo = getItem(position)
        // Brand codes 1, 2 and 3 select the phone, laptop and tablet icons; any other value falls
        // back to the desktop icon.
        val icon = when (deviceInfo.brand) {
            1 -> R.drawable.icon_cell_phone
            2 -> R.drawable.icon_laptop
            3 -> R.drawable.icon_tablet
            else -> R.drawable.icon_desktop
        }
        holder.iconView.setImageResource(icon)
        holder.nameView.text = deviceInfo.name
        holder.timeView.text = TextFormat.formatDateTime(deviceInfo.lastTime)
        // A new listener and popup are built on every bind and capture this position's device, so
        // a recycled row never shows the previous device's menu.
        holder.optionView.setOnClickListener(DeviceMenuListener(holder.optionView, position))

        // Only the login tag's text changes here; its color and background were fixed when the
        // holder was created.
        if (deviceInfo.isOnline) {
            holder.loginTag.text = AppContextHolder.getContext().getString(R.string.device_tag_login)
        } else {
            holder.loginTag.text = AppContextHolder.getContext().getString(R.string.device_tag_logout)
        }
        if (deviceInfo.trusted) {
            applyTag(holder.trustTag, holder.trustBackground, statusTags[1], onlineColor)
        } else {
            applyTag(holder.trustTag, holder.trustBackground, statusTags[2], offlineColor)
        }

        // Visibility is set in both branches because a holder can be recycled between local and
        // non-local devices.
        if (deviceInfo.isLocal) {
            holder.localTag.text = statusTags[0]
            holder.localTag.visibility = View.VISIBLE
        } else {
            holder.localTag.visibility = View.GONE
        }
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        return DeviceViewHolder(inflateItemView(parent, R.layout.item_device_manage))
    }

    /**
     * The diff runs asynchronously, so rows and getItemCount change only when it finishes. A newer
     * submission replaces a diff that is still running.
     */
    fun submitList(list: List<DeviceInfo>) {
        differ.submitList(list)
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    /**
     * Builds the popup once per bind for the device at the bind-time position; a click looks up
     * that device's index in the current list.
     */
    private inner class DeviceMenuListener(anchorView: View, private val position: Int) : View.OnClickListener {

        private val popupMenu = PopupMenu(anchorView.context, anchorView, Gravity.END)

        private val deviceInfo = getItem(position)

        init {
            val menu = popupMenu.menu
            // The local device gets only an edit entry. Other devices get deny and edit, with
            // logout added first when the device is online. Every entry uses order 0, so entries
            // appear in the order they are added.
            if (deviceInfo.isLocal) {
                menu.add(0, R.id.menu_device_edit, 0, R.string.menuEdit)
            } else {
                if (deviceInfo.isOnline) {
                    menu.add(0, R.id.menu_device_logout, 0, R.string.menuLogout)
                }
                menu.add(0, R.id.menu_device_deny, 0, R.string.menuDeny)
                menu.add(0, R.id.menu_device_edit, 0, R.string.menuEdit)
            }
            popupMenu.setOnMenuItemClickListener { onMenuItemClick(it) }
        }

        private fun onMenuItemClick(item: MenuItem): Boolean {
            // Uses the device captured at bind time and its index in the current list, so a list
            // changed since binding still acts on the device this menu was built for.
            val current = differ.currentList.indexOf(deviceInfo)
            // If the device can no longer be found in the list, the click is still consumed but
            // the listener is not called.
            if (current == -1) return true
            itemActionListener?.invoke(item.itemId, deviceInfo, current)
            return true
        }

        override fun onClick(view: View?) {
            popupMenu.show()
        }
    }
}
