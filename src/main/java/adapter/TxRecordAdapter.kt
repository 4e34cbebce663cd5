/*
 * Shows a paged list of transfer records as seen from one address. Each row shows a shortened
 * transaction id, the time, the masked counterparty address, and a signed amount colored by
 * direction. Direction comes from comparing targetAddress with the record's payer address: a match
 * means outgoing, anything else means incoming. Each bind attaches a popup menu tied to that
 * record, which copies either the transaction id or the counterparty address to the clipboard.
 */
package adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.DynTxRecord
import app.util.ClipboardUtils
import app.util.ColorUtil
import app.util.DensityUtils
import app.util.TextFormat

/**
 * Direction is decided from this address's point of view, using exact string equality against
 * payerAddress.
 */
class TxRecordAdapter(private val targetAddress: String) :
    PagedListAdapter<DynTxRecord, TxRecordAdapter.TxRecordViewHolder>(TxRecordUtils.getTxDiffCallback()) {

    class TxRecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val txHashView: TextView = itemView.findViewById(R.id.tv_tx_hash)
        val optionView: ImageView = itemView.findViewById(R.id.imv_option_tx_record)
        val addressView: TextView = itemView.findViewById(R.id.tv_address)
        val amountView: TextView = itemView.findViewById(R.id.tv_amount)
        val timeView: TextView = itemView.findViewById(R.id.tv_createTime)

        /**
         * Each holder gets its own white rounded card with a 1-pixel border, set once as the row
         * background.
         */
        private var background = GradientDrawable().also {
            it.cornerRadius = DensityUtils.dp2px(itemView.context, 8f).toFloat()
            it.setStroke(1, ContextCompat.getColor(itemView.context, R.color.dyn_tx_record_background))
            it.setColor(Color.WHITE)
        }

        init {
            itemView.background = background
            // The option icon's tint is set once here and is not changed per bind.
            ImageViewCompat.setImageTintList(
                optionView,
                ColorUtil.toColorStateList(ContextCompat.getColor(itemView.context, R.color.dyn_tx_record_option_tint))
            )
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: TxRecordViewHolder, position: Int) {
        // PagedListAdapter returns null for a position whose page has not loaded yet. Such a row
        // keeps whatever the holder last showed.
        val record = getItem(position)
        if (record != null) {
            holder.txHashView.text = TextFormat.formatTxId(record.txId)
            holder.timeView.text = TextFormat.formatDateTime(record.transferTime)

            val amount = TextFormat.formatNumber(record.amount)
            // Outgoing when this address is the payer. The row shows the payee and a minus sign,
            // so if formatNumber yields "12.5" the text reads "-12.5 DYN".
            if (targetAddress == record.payerAddress) {
                // 转出
                holder.addressView.text = TextFormat.maskAddress(record.payeeAddress)
                holder.amountView.text = "-$amount DYN"
                holder.amountView.setTextColor(TxColors.outgoingColor)
            } else {
                // 转入
                holder.addressView.text = TextFormat.maskAddress(record.payerAddress)
                holder.amountView.text = "$amount DYN"
                holder.amountView.setTextColor(TxColors.incomingColor)
            }
            // A new listener is built on each bind and captures this record, so the menu always
            // matches the record currently bound.
            holder.optionView.setOnClickListener(TxRecordMenuListener(holder.optionView, record, targetAddress))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TxRecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dyn_tx_record, parent, false)
        return TxRecordViewHolder(view)
    }

    /**
     * The record and address are passed in explicitly, so this listener holds no reference to the
     * adapter.
     */
    class TxRecordMenuListener(
        anchorView: View, private val txRecord: DynTxRecord,
        private val targetAddress: String
    ) : View.OnClickListener {

        private val popupMenu = PopupMenu(anchorView.context, anchorView, Gravity.END)

        init {
            val context = anchorView.context

            val menu = popupMenu.menu
            // The tx-id entry's label is the copy string with "TxID" appended; the address entry
            // uses a string resource directly.
            menu.add(0, R.id.menu_dyn_tx_record_item_tx_id, 0, context.getString(R.string.menu_copy) + "TxID")
            menu.add(0, R.id.menu_dyn_tx_record_item_address, 0, R.string.dyn_tx_item_menu_copy_address)
            popupMenu.setOnMenuItemClickListener { onMenuItemClick(it) }
        }

        /**
         * Returns true for the two entries it handles and false for any other id, so the popup
         * treats other clicks as unhandled.
         */
        private fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.menu_dyn_tx_record_item_tx_id -> {
                    ClipboardUtils.copy(txRecord.txId, "TxID")
                    return true
                }

                R.id.menu_dyn_tx_record_item_address -> {
                    // Picks the counterparty with the same payer test the row used, so the copied
                    // address is the one whose masked form the row shows.
                    if (targetAddress == txRecord.payerAddress) {
                        ClipboardUtils.copy(txRecord.payeeAddress, "Address")
                    } else {
                        ClipboardUtils.copy(txRecord.payerAddress, "Address")
                    }
                    // 复制地址
                    return true
                }
            }
            return false
        }

        override fun onClick(v: View) {
            popupMenu.show()
        }
    }
}
