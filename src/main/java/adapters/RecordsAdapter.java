/*
 * Shows a paged list of NulsTxRecord rows, and PagedListAdapter passes each new page to DIFF to
 * work out which rows changed. onCreateViewHolder inflates item_nuls_tx_record. onBindViewHolder
 * formats each record through TextFormat: a shortened transaction id, a masked address, the
 * record's own display value and its creation time.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.NulsTxRecord;

import app.util.TextFormat;

/** Pages of an address's NULS transactions: hash, counterparty, signed amount and time. */
public class RecordsAdapter extends PagedListAdapter<NulsTxRecord, RecordsAdapter.RecordHolder> {

    /**
     * Two rows are the same transaction when their hashes match, so txHash must not be null. Their
     * contents count as unchanged when NulsTxRecord.equals says so, and then the row is not
     * rebound.
     */
    private static final DiffUtil.ItemCallback<NulsTxRecord> DIFF = new DiffUtil.ItemCallback<NulsTxRecord>() {
        @Override
        public boolean areItemsTheSame(@NonNull NulsTxRecord oldItem, @NonNull NulsTxRecord newItem) {
            return oldItem.txHash.equals(newItem.txHash);
        }

        @Override
        public boolean areContentsTheSame(@NonNull NulsTxRecord oldItem, @NonNull NulsTxRecord newItem) {
            return oldItem.equals(newItem);
        }
    };

    public RecordsAdapter() {
        super(DIFF);
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        /**
         * Found once per inflated row; binding only sets their text.
         */
        final TextView hashView, addressView, amountView, timeView;

        RecordHolder(@NonNull View itemView) {
            super(itemView);
            hashView = itemView.findViewById(R.id.tv_tx_hash);
            addressView = itemView.findViewById(R.id.tv_address);
            amountView = itemView.findViewById(R.id.tv_amount);
            timeView = itemView.findViewById(R.id.tv_createTime);
        }
    }

    @NonNull
    @Override
    public RecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecordHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_nuls_tx_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecordHolder holder, int position) {
        // getItem also tells the PagedList which position is in view, which is what makes it load
        // the pages around it.
        NulsTxRecord record = getItem(position);
        // placeholders are off, but a row can still be bound before its page has arrived
        if (record == null) {
            return;
        }
        holder.hashView.setText(TextFormat.formatTxId(record.txHash));
        holder.addressView.setText(TextFormat.maskNulsAddress(record.address));
        holder.amountView.setText(record.getDisplayValue());
        holder.timeView.setText(TextFormat.formatDateTime(record.createTime));
    }
}
