/*
 * Shares one DiffUtil callback for DynTxRecord lists: records match by txId and are rebound
 * whenever they are not equal.
 */
package adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.cn.telbetec.denglu.entity.DynTxRecord

object TxRecordUtils {

    private val txDiffCallback = object : DiffUtil.ItemCallback<DynTxRecord>() {
        override fun areItemsTheSame(oldItem: DynTxRecord, newItem: DynTxRecord): Boolean {
            return oldItem.txId == newItem.txId
        }

        // Relies on DynTxRecord's equals(); the lint check that flags equality comparisons in this
        // callback is suppressed.
        @SuppressLint("DiffUtilEquals")
        override fun areContentsTheSame(oldItem: DynTxRecord, newItem: DynTxRecord): Boolean {
            return oldItem == newItem
        }
    }

    fun getTxDiffCallback(): DiffUtil.ItemCallback<DynTxRecord> {
        return txDiffCallback
    }

}
