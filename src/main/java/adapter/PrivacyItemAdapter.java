/*
 * Shows one card per PrivacyItemUI and reports taps back through an OnItemActionListener.
 * onCreateViewHolder inflates item_privacy_certificate, and the holder finds its views and gives
 * the icon a white oval backdrop once. onBindViewHolder sets the card colour, texts and icon, then
 * switches between the add button and the detail text. The listener is optional and may be set or
 * replaced at any time, because the click handlers read the field when tapped, not when bound.
 */
package adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.PrivacyItemUI;
import com.google.android.material.button.MaterialButton;

import java.util.List;

/**
 * Identity certificates as cards in their accent colour: a certificate already held shows its
 * details, one not yet added shows an add button.
 */
public class PrivacyItemAdapter extends RecyclerView.Adapter<PrivacyItemAdapter.PrivacyItemHolder> {
    private final List<PrivacyItemUI> items;
    /**
     * Null until setOnItemActionListener is called; until then taps do nothing.
     */
    private OnItemActionListener actionListener;

    public PrivacyItemAdapter(@NonNull List<PrivacyItemUI> items) {
        this.items = items;
    }

    public void setOnItemActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @NonNull
    @Override
    public PrivacyItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_privacy_certificate, parent, false);
        return new PrivacyItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PrivacyItemHolder holder, int position) {
        PrivacyItemUI item = items.get(position);
        holder.card.setCardBackgroundColor(item.accentColor);
        holder.title.setText(item.title);
        holder.summary.setText(item.summary);
        // An icon of 0 stands for none, so setImageResource is only called with a non-zero
        // resource.
        if (item.icon != 0) {
            holder.icon.setImageResource(item.icon);
        }
        // When hasAdd is true the add button is hidden and the detail text shown; when false it is
        // the other way round. Exactly one of the two is visible.
        holder.addButton.setVisibility(item.hasAdd ? View.GONE : View.VISIBLE);
        holder.detail.setVisibility(item.hasAdd ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(v -> {
            if (actionListener != null) {
                // The position is read at click time, so it follows any moves since binding.
                // RecyclerView gives NO_POSITION (-1) while the row is being removed.
                actionListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.addButton.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onAddClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Both callbacks get the adapter position of the tapped row, which indexes the list given to
     * the constructor.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);

        void onAddClick(int position);
    }

    static class PrivacyItemHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final TextView title;
        final TextView summary;
        final AppCompatImageView icon;
        final MaterialButton addButton;
        final TextView detail;

        PrivacyItemHolder(@NonNull View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.cardView);
            title = itemView.findViewById(R.id.tv_title);
            summary = itemView.findViewById(R.id.tv_summary);
            icon = itemView.findViewById(R.id.imv_icon);
            addButton = itemView.findViewById(R.id.button_add);
            detail = itemView.findViewById(R.id.tv_detail_holder);
            // Built once per holder rather than on every bind, since it does not depend on the
            // item.
            GradientDrawable iconBg = new GradientDrawable();
            iconBg.setShape(GradientDrawable.OVAL);
            iconBg.setColor(ColorStateList.valueOf(Color.WHITE));
            icon.setBackground(iconBg);
        }
    }
}
