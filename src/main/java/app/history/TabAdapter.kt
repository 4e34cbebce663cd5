/*
 * Binds the tab list to the tab panel's rows and passes title and close taps to one Listener set
 * by setListener. Click handlers are attached once per row in onCreateViewHolder. They look up the
 * row's current position at tap time, so they stay right after rows are recycled or moved. The
 * adapter only reads tabs; the owner changes the list and notifies the adapter.
 */
package app.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cn.gardelin.R
import com.cn.gardelin.entity.TabBean

/**
 * Rows of the browser's tab panel: site icon, title (the address while no title is known) and a
 * close button. The selected tab's title is drawn in the accent colour.
 */
class TabAdapter(private val tabs: List<TabBean>, private val context: Context) :
    RecyclerView.Adapter<TabAdapter.ViewHolder>() {

    private var listener: Listener? = null

    interface Listener {
        fun onItemClick(holder: ViewHolder, view: TextView, position: Int)

        fun onCloseClick(holder: ViewHolder, view: ImageView, position: Int)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_icon_tab)
        val title: TextView = itemView.findViewById(R.id.tv_title_tab)
        val close: ImageView = itemView.findViewById(R.id.iv_close_tab)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.browse_item_tab, parent, false)
        val holder = ViewHolder(view)
        holder.title.setOnClickListener {
            // bindingAdapterPosition is NO_POSITION while the row is being removed, and such taps
            // are dropped. With no listener set, taps do nothing.
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) listener?.onItemClick(holder, holder.title, position)
        }
        holder.close.setOnClickListener {
            val position = holder.bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) listener?.onCloseClick(holder, holder.close, position)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tab = tabs[position]
        // A recycled row may still carry a horizontal offset from earlier, so it is put back in
        // place on each bind.
        holder.itemView.translationX = 0f
        holder.title.text = if (tab.title.isNullOrEmpty()) tab.url else tab.title
        holder.title.setTextColor(
            ContextCompat.getColor(
                context,
                if (tab.selected) R.color.browse_colorTabSelected else R.color.browse_colorTabText
            )
        )
        // Setting the fallback icon explicitly keeps a recycled row from showing the previous
        // tab's bitmap.
        val icon = tab.icon
        if (icon != null) {
            holder.icon.setImageBitmap(icon)
        } else {
            holder.icon.setImageResource(R.drawable.browse_ic_safe_browse)
        }
    }

    override fun getItemCount(): Int = tabs.size
}
