/*
 * Caches the icon, name and description views of one file-explorer row and gives the icon its own
 * oval GradientDrawable as background. iconBackground is public, so binding code can recolour each
 * row's circle through it. The companion supplies three fixed colours through getters.
 */
package adapter

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import com.cn.telbetec.denglu.R

class FileExploreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * icon bg
     */
    val iconBackground = GradientDrawable()
    val iconView: AppCompatImageView

    val nameView: TextView

    val descView: TextView

    /**
     * The hex strings are parsed once, when the class is loaded; the getters only return the
     * cached ints.
     */
    companion object ColorPalette {
        private val blueColorValue = "#5DAFEB".toColorInt()
        private val greenColorValue = "#69c36b".toColorInt()
        private val yellowColorValue = "#eec85b".toColorInt()

        val green get() = greenColorValue
        val blue get() = blueColorValue
        val yellow get() = yellowColorValue
    }

    init {
        iconBackground.shape = GradientDrawable.OVAL
        iconView = itemView.findViewById(R.id.imv_icon_file_explore)
        // A new drawable is created for every holder, so recolouring one row's circle never
        // changes another row.
        iconView.background = iconBackground

        nameView = itemView.findViewById(R.id.tv_name_file_explore)

        descView = itemView.findViewById(R.id.tv_desc_file_explore)
    }

}
