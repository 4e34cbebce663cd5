/*
 * Builds one breadcrumb entry from a bare text view that is styled entirely in the holder
 * constructor. Text colour follows the selected state: grey when not selected and the primary
 * colour when selected, so a binder only needs to toggle isSelected. setShowArrow adds or clears a
 * trailing arrow drawable.
 */
package adapter

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.cn.telbetec.denglu.R
import app.util.DensityUtils

class PathViewHolder(
    itemView: AppCompatTextView
) : RecyclerView.ViewHolder(itemView) {
    val textView: AppCompatTextView = itemView

    init {
        val context = itemView.context
        val defaultColor = "#565656".toColorInt()
        val primaryColor = ContextCompat.getColor(context, R.color.primary)
        // The compound drawable is tinted the same grey as unselected text, so the arrow matches
        // it.
        TextViewCompat.setCompoundDrawableTintList(itemView, ColorStateList.valueOf(defaultColor))
        // The negative attribute matches views whose selected flag is off, and the positive one
        // matches selected views.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_selected),
            intArrayOf(android.R.attr.state_selected),
        )
        val colors = intArrayOf(defaultColor, primaryColor)
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        itemView.setTextColor(ColorStateList(states, colors))
        itemView.gravity = Gravity.CENTER

        // One 5dp value, converted to pixels, spaces the arrow from the text and leaves a gap at
        // the end before the next entry.
        val px = DensityUtils.dp2px(context, 5f)
        itemView.compoundDrawablePadding = px
        itemView.setPadding(0, 0, px, 0)
        // The layout params are set here because the view is created in code without inflated
        // params; the width wraps the text and the height fills the row.
        itemView.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.MATCH_PARENT
        )
    }

    fun setShowArrow(show: Boolean) {
        if (show) {
            // The relative end slot places the arrow after the text, so it moves to the left side
            // in right-to-left layouts.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                0, 0, R.drawable.ic_arrow_right_12dp, 0)
        } else {
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
    }
}
