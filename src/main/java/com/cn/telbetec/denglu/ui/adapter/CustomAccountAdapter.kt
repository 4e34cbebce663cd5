/*
 * Lists custom accounts as cards showing each entry's title and content, with an overflow button
 * per card. The button opens a popup whose two items copy either the title or the content to the
 * clipboard with a matching confirmation message. A tap on the card itself goes to the shared item
 * listener with the holder's current adapter position.
 */
package com.cn.telbetec.denglu.ui.adapter

import android.content.Context
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import com.cn.zenlenix.widget.BaseItemAdapter
import com.cn.zenlenix.widget.DebouncedClickListener
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.CustomAccount
import com.google.android.material.card.MaterialCardView
import app.util.ClipboardUtils

class CustomAccountAdapter(private val mData: List<CustomAccount>)
    : BaseItemAdapter<CustomAccountAdapter.CustomAccountViewHolder>() {

    private fun showMoreMenu(context: Context, position: Int, anchor: View) {
        val popupMenu = PopupMenu(context, anchor, Gravity.END)
        val menu = popupMenu.menu
        // Both items share id 0, so onMenuItemClick tells them apart by order: 0 copies the title,
        // 1 copies the content.
        menu.add(Menu.NONE, 0, 0, R.string.copy_account)
        menu.add(Menu.NONE, 0, 1, R.string.copy_password)
        popupMenu.setOnMenuItemClickListener {
            onMenuItemClick(position, context, it)
        }
        popupMenu.show()
    }

    /**
     * Each copy passes a confirmation string naming account or password; an order other than 0 or
     * 1 copies nothing. Returning false reports the click to the popup as not handled.
     */
    private fun onMenuItemClick(position: Int, context: Context, item: MenuItem): Boolean {
        when (item.order) {
            0 -> {
                ClipboardUtils.copy(mData[position].title, context.getString(R.string.copied_account))
            }
            1 -> {
                ClipboardUtils.copy(mData[position].content, context.getString(R.string.copied_password))
            }
        }
        return false
    }

    override fun onBindViewHolder(holder: CustomAccountViewHolder, position: Int) {
        val account = mData[position]
        holder.titleView.text = account.title
        holder.contentView.text = account.content
        val context = holder.itemView.context
        // The listener keeps the position given to this bind call and indexes mData with it when a
        // menu item is chosen.
        holder.moreButton.setOnClickListener {
            showMoreMenu(context, position, it)
        }
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): CustomAccountViewHolder {
        val view = inflateItemView(parent, R.layout.item_account_custom_2)
        return CustomAccountViewHolder(view)
    }

    override fun bindClickListeners(holder: CustomAccountViewHolder) {
        if (clickListener != null) {
            holder.card.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // Clicks that arrive after the holder has lost its item position are ignored.
                    val position = holder.adapterPosition
                    if (position == RecyclerView.NO_POSITION) return
                    clickListener.onItemClick(v, position)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    class CustomAccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val card: MaterialCardView = itemView.findViewById(R.id.card_custom_item_2)
        val moreButton: ImageView = itemView.findViewById(R.id.imv_more)
        val titleView: TextView = itemView.findViewById(R.id.tv_title_cus_account)
        val contentView: TextView = itemView.findViewById(R.id.tv_content_cus_account)
    }

}
