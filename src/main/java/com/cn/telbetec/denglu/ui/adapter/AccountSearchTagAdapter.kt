/*
 * Backs a row of toggleable search filter chips. Each TagInfo holds a label and a mutable selected
 * flag, binding copies that flag into the chip's selected state, and chip clicks are passed by
 * position to the shared item listener. Selection is read back by position, so the list must be in
 * the same order as SearchTag, with position 0 standing for All.
 */
package com.cn.telbetec.denglu.ui.adapter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.cn.zenlenix.widget.BaseItemAdapter
import com.cn.zenlenix.widget.DebouncedClickListener
import com.cn.telbetec.denglu.R
import com.google.android.material.button.MaterialButton
import app.util.ColorUtil

class AccountSearchTagAdapter(private val tagInfoList: List<TagInfo>)
    : BaseItemAdapter<AccountSearchTagAdapter.TagViewHolder>() {

    /**
     * Skips position 0 while counting, so the flags [true, false, true, true] give 2.
     */
    fun countSelected(): Int {
        // index 0 is the "All" tag and is not counted
        return (1 until tagInfoList.size).count { tagInfoList[it].selected }
    }

    enum class SearchTag {
        All,
        Login,
        Custom,
        Share,
        Hardware,
        Wallet
    }

    /**
     * Each selected position becomes the SearchTag with the same ordinal, so position 2 yields
     * Custom; a selected entry past the sixth position has no enum value and throws here.
     */
    fun getSelectedTags(): List<SearchTag> {
        return tagInfoList.mapIndexedNotNull { index, tagInfo ->
            if (tagInfo.selected) {
                SearchTag.values()[index]
            } else {
                null
            }
        }
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        holder.chip.text = tagInfoList[position].tagName
        holder.chip.isSelected = tagInfoList[position].selected
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = inflateItemView(parent, R.layout.item_search_tag)
        return TagViewHolder(view)
    }

    override fun bindClickListeners(holder: TagViewHolder) {
        if (clickListener != null) {
            holder.chip.setOnClickListener(object : DebouncedClickListener() {
                override fun onSingleClick(v: View) {
                    // A holder that no longer maps to an item reports NO_POSITION, and such clicks
                    // are dropped rather than sent with an invalid index.
                    val position = holder.adapterPosition
                    if (position == RecyclerView.NO_POSITION) return
                    clickListener.onItemClick(v, position)
                }
            })
        }
    }

    override fun getItemCount(): Int {
        return tagInfoList.size
    }

    data class TagInfo(
            val tagName: String,
            var selected: Boolean
    )

    class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chip: MaterialButton = itemView.findViewById(R.id.chip_search_tag)

        /**
         * The chip fill is derived from its own text colors for the unselected and selected
         * states, with alpha 40 and 80 out of 255. The fill therefore tracks the text color in
         * each state but stays mostly transparent.
         */
        init {
            chip.supportBackgroundTintList = ColorUtil.createColorStateList(
                    ColorUtils.setAlphaComponent(
                            chip.textColors.getColorForState(intArrayOf(-android.R.attr.state_selected), Color.parseColor("#666666")),
                            40),
                    ColorUtils.setAlphaComponent(
                            chip.textColors.getColorForState(intArrayOf(android.R.attr.state_selected), chip.context.getColor(R.color.colorPrimary)),
                            80))
        }
    }
}
