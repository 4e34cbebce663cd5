/*
 * Lists purchasable membership orders with a name, a price and either a discount or a limited-sale
 * label, and marks one order as selected. selectedPosition starts at the first row and is read by
 * each bind. setSelectedPosition updates it and redraws the row that lost the selection.
 */
package adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.MemberOrder;
import com.cn.telbetec.denglu.widget.OrderItemView;

import app.util.AppContextHolder;

import java.util.List;
import java.util.Locale;

public class MemberOrderAdapter extends BaseItemAdapter<MemberOrderAdapter.OrderViewHolder> {

    private final List<MemberOrder> orders;
    public int selectedPosition = 0;
    public MemberOrderAdapter(List<MemberOrder> orders) {
        this.orders = orders;
    }

    /**
     * Only the old position is refreshed here; the caller must refresh the new position
     * itself.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            int oldPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(oldPosition);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {
        MemberOrder order = orders.get(position);
        holder.orderView.setOrderName(order.orderName);
        // amountNow is formatted as a whole number, so an amount of 30 shows as "￥30".
        holder.orderView.setOrderAmount(String.format(Locale.getDefault(), "￥%d", order.amountNow));
        // Member type 3 shows the limited-sale label in place of the discount. Every other type
        // shows getDiscount inserted into the discount string resource.
        if (order.memberType == 3) {
            holder.orderView.setLimitedSale();
        } else {
            holder.orderView.setOrderDiscount(AppContextHolder.getContext().getString(R.string.discount,
                    order.getDiscount()));
        }
        // The checked state is recomputed on every bind, so a row refreshed after a selection
        // change shows the right mark.
        holder.orderView.setChecked(position == selectedPosition);
    }

    @NonNull
    @Override
    public OrderViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderViewHolder(new OrderItemView(parent.getContext()));
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        OrderItemView orderView;

        public OrderViewHolder(@NonNull OrderItemView itemView) {
            super(itemView);
            this.orderView = itemView;
        }
    }
}
