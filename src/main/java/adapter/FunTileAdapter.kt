/*
 * Shows a fixed list of function tiles. Each tile is a SparseIntArray holding an icon resource
 * under key 0, a title string resource under key 1, and a tint color under key 2.
 */
package adapter

import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cn.zenlenix.widget.BaseItemAdapter
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.widget.CircleBgImageView

class FunTileAdapter(resList: List<SparseIntArray>) : BaseItemAdapter<FunTileAdapter.FunTileViewHolder>() {

    /**
     * Items are read by position on each bind; this adapter does no diffing and sends no change
     * notifications.
     */
    private var items = resList

    class FunTileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val titleView: AppCompatTextView = itemView.findViewById(R.id.tv_name_fun_tile)
        val iconView: CircleBgImageView = itemView.findViewById(R.id.cb_imv_fun_tile)
    }

    override fun onBindViewHolder(holder: FunTileViewHolder, position: Int) {
        // Each map must hold all three keys. A missing key reads as 0, which is not a valid
        // resource id for setImageResource or setText.
        val sparseArray = items[position]

        holder.iconView.setImageResource(sparseArray[0])
        holder.titleView.setText(sparseArray[1])
        holder.iconView.setTintColor(sparseArray[2])
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): FunTileViewHolder {
        return FunTileViewHolder(inflateItemView(parent, R.layout.item_discovery_fun_tile))
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
