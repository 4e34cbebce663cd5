/*
 * Shows a list of image cards, each pairing an image resource with a title, and tracks which
 * single card is selected. Each holder sizes its frame once, when it is created, from the window
 * width, so that two cards and their margins fill one row. Each holder also gets a rounded border
 * whose stroke uses a color state list built from transparent and the primary color. Callers
 * report a tap through selectItem, which marks the tapped view at once and rebinds only the
 * previously selected position.
 */
package adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cn.zenlenix.widget.BaseItemAdapter
import com.cn.telbetec.denglu.R
import app.util.ColorUtil
import app.util.DensityUtils

class CardPreviewAdapter(private val dataList: List<Pair<Int, String>>, private val windowWidth: Int) : BaseItemAdapter<CardPreviewAdapter.CardPreviewViewHolder>() {

    /**
     * Position of the selected card; it starts at 0, so the first card is selected before any tap.
     */
    private var selectedIndex = 0

    override fun onBindViewHolder(holder: CardPreviewViewHolder, position: Int) {
        // Only the first card gets the fixed background color. Every other position resets it to
        // transparent, because a recycled holder may have shown item 0 before.
        if (position == 0) {
            holder.imageView.setBackgroundColor(Color.parseColor("#cccccc"))
        } else {
            holder.imageView.setBackgroundColor(Color.TRANSPARENT)
        }
        holder.imageView.setImageResource(dataList[position].first)
        holder.titleView.text = dataList[position].second
        // Selection is worked out again from selectedIndex on every bind, so a recycled view never
        // keeps another item's selected state.
        holder.itemView.isSelected = selectedIndex == position
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): CardPreviewViewHolder {
        return CardPreviewViewHolder(inflateItemView(parent, R.layout.item_thing_card_pic), windowWidth)
    }

    /**
     * Marks the given view selected directly instead of rebinding the new position, then rebinds
     * only the old position so its view clears. The index and the view must belong to the same
     * item. Passing the index that is already selected just marks the view again.
     */
    fun selectItem(index: Int, itemView: View) {
        itemView.isSelected = true
        if (selectedIndex != index) {
            val temp = selectedIndex
            selectedIndex = index
            notifyItemChanged(temp)
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class CardPreviewViewHolder(itemView: View, private val windowWidth: Int) : RecyclerView.ViewHolder(itemView) {

        val imageView: ImageView = itemView.findViewById(R.id.imv_thing_card_preview)
        private val frameView: FrameLayout = itemView.findViewById(R.id.frame_pic_card_preview)
        val titleView: TextView = itemView.findViewById(R.id.tv_tag_card_preview)

        private val borderDrawable = GradientDrawable().also {
            it.cornerRadius = itemView.context.resources.getDimension(R.dimen.card_corner_radius)
            val color = ColorUtil.createColorStateList(
                Color.TRANSPARENT,
                ContextCompat.getColor(itemView.context, R.color.primary_color)
            )
            it.setStroke(DensityUtils.dp2px(itemView.context, 2f), color)
        }

        init {
            frameView.background = borderDrawable
            applyLayoutSize()
        }

        private fun applyLayoutSize() {
            val horizontalPadding = DensityUtils.dp2px(itemView.context, 16f)
            val horizontalSpace = DensityUtils.dp2px(itemView.context, 10f)
            // Card width is half of what is left of the window after two 16dp side paddings and
            // one 10dp gap, and height keeps a 176:264 width-to-height ratio. If dp2px gives 48
            // and 30 pixels, a 1080-pixel window yields (1080 - 96 - 30) / 2 = 477, and 477 * 264
            // / 176 = 715 after integer division.
            val temp = (windowWidth - horizontalPadding * 2 - horizontalSpace) / 2
            val frameHeight = temp * 264 / 176

            // The cast requires the frame's parent in the item layout to be a ConstraintLayout;
            // any other parent makes it throw.
            val border = frameView.layoutParams as ConstraintLayout.LayoutParams
            border.width = temp
            border.height = frameHeight
            frameView.requestLayout()
        }
    }
}
