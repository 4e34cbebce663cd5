/*
 * Shows one-time password accounts as cards with the user name, the current pin, and either a
 * countdown or a remove button. A full bind sets every field. refreshPhase and refreshPins instead
 * push Float and Integer payloads, which the payload overload applies to the existing views, so
 * the timer and pins update without redrawing whole rows. Copy taps go to the ActionListener and
 * remove taps to the ItemClickListener, each with the row's adapter position.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.OtpAuthEntity;
import com.cn.telbetec.denglu.function.otpauth.OtpAuthUtils;
import com.cn.telbetec.denglu.widget.CountdownView;

import app.util.ColorUtil;
import app.util.DensityUtils;

import java.util.List;

public class OtpAccountAdapter extends BaseItemAdapter<OtpAccountAdapter.OtpViewHolder> {
    private List<OtpAuthEntity> entities;
    private ActionListener actionListener;
    private ItemClickListener clickListener2;
    /**
     * A single builder is passed to every formatSpaced call in this adapter, and all of those
     * calls run inside bind methods.
     */
    private final StringBuilder pinBuffer = new StringBuilder();

    public OtpAccountAdapter(@NonNull List<OtpAuthEntity> entities) {
        this.entities = entities;
    }

    private void notifyItemClick(int position, View v) {
        if (clickListener2 != null) {
            clickListener2.onClick(v, position);
        }
    }

    private static void enableButton(OtpViewHolder holder) {
        holder.removeButton.setEnabled(true);
    }

    /**
     * The position is passed through as read, so a listener can receive NO_POSITION (-1) for a row
     * that is being removed.
     */
    private void notifyActionClick(OtpViewHolder holder, View v) {
        if (actionListener != null) {
            actionListener.onAction(v, holder.getBindingAdapterPosition());
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindUserName(@NonNull TextView textView, @NonNull OtpAuthEntity entity) {
        // An empty provider leaves just the user name; otherwise "alice" with the provider "Mail"
        // shows as "alice (Mail)".
        if (TextUtils.isEmpty(entity.provider)) {
            textView.setText(entity.userName);
        } else {
            textView.setText(entity.userName + " (" + entity.provider + ")");
        }
    }

    /**
     * Sends the phase as a Float payload to every row, and the payload overload hands it to each
     * countdown. For three rows and 0.25f, rows 0 to 2 each get setPhase(0.25f) and no text is
     * rebound.
     */
    public void refreshPhase(float phase) {
        notifyItemRangeChanged(0, entities.size(), Float.valueOf(phase));
    }

    /**
     * Integer 2 selects the pin-only refresh in the payload overload, which changes only rows of
     * type 0.
     */
    public void refreshPins() {
        notifyItemRangeChanged(0, entities.size(), Integer.valueOf(2));
    }

    @Override
    public void onBindViewHolder(@NonNull OtpViewHolder holder, int position) {
        OtpAuthEntity entity = entities.get(position);
        bindUserName(holder.nameText, entity);
        final String pin = entity.pin;
        // Type 1 rows show a remove button and no countdown. Every other type shows the countdown
        // reset to phase 0 and has its remove listener cleared, so a recycled view cannot fire the
        // previous row's remove action.
        if (entity.type == 1) {
            holder.countdown.setVisibility(View.GONE);
            holder.removeButton.setVisibility(View.VISIBLE);
            // Reads the position at click time, since an insert or removal above may not rebind
            // this row; a row that is being removed has no position.
            holder.removeButton.setOnClickListener(v -> {
                int current = holder.getBindingAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    notifyItemClick(current, v);
                }
            });
        } else {
            holder.removeButton.setOnClickListener(null);
            holder.countdown.setVisibility(View.VISIBLE);
            holder.removeButton.setVisibility(View.GONE);
            holder.countdown.setPhase(0);
        }
        // An empty or null pin shows a placeholder of six underscores.
        if (TextUtils.isEmpty(pin)) {
            holder.pinText.setText("_ _ _ _ _ _");
        } else {
            holder.pinText.setText(OtpAuthUtils.formatSpaced(pin, pinBuffer));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull OtpViewHolder holder, int position, @NonNull List<Object> payloads) {
        // RecyclerView passes an empty list when a full bind is needed, so every field is bound.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Float payloads move the countdown, Integer payloads select a partial refresh
            for (Object object : payloads) {
                if (object instanceof Float) {
                    holder.countdown.setPhase((float) object);
                } else if (object instanceof Integer) {
                    int type = (int) object;
                    switch (type) {
                        case 1: {
                            OtpAuthEntity entity = entities.get(position);
                            bindUserName(holder.nameText, entity);
                            break;
                        }
                        // Pins are refreshed only on type 0 rows, and a null pin leaves the old
                        // text in place.
                        case 2:
                            OtpAuthEntity entity = entities.get(position);
                            if (entity.type == 0) {
                                String pin = entity.pin;
                                if (pin != null) {
                                    holder.pinText.setText(OtpAuthUtils.formatSpaced(pin, pinBuffer));
                                }
                            }
                            break;
                        // Type 3 shows the pin and disables the remove button for 5000 ms. The
                        // delayed task re-enables the button on this holder, whichever row the
                        // holder shows by then.
                        case 3:
                            holder.removeButton.setEnabled(false);
                            String pin = entities.get(position).pin;
                            holder.pinText.setText(OtpAuthUtils.formatSpaced(pin, pinBuffer));
                            holder.removeButton.postDelayed(() -> enableButton(holder),
                                    5000);
                            break;
                    }
                }

            }
        }
    }

    @NonNull
    @Override
    public OtpViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        OtpViewHolder holder = new OtpViewHolder(inflateItemView(parent, R.layout.item_otp_account));

        // Each holder gets its own background: a white fill, 8 dp corners and a 1 px stroke in the
        // surface colour.
        GradientDrawable bg = new GradientDrawable();
        Context context = holder.pinText.getContext();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(DensityUtils.dp2px(context, 8));
        bg.setStroke(1, ContextCompat.getColor(context, R.color.colorSurface));
        holder.itemView.setBackground(bg);

        // The copy listener is set once here and reads the position at tap time, so it stays
        // correct after rebinding.
        holder.copyButton.setOnClickListener(v -> notifyActionClick(holder, v));
        return holder;
    }

    public void setActionListener(@NonNull ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setItemClickListener(@NonNull ItemClickListener clickListener) {
        this.clickListener2 = clickListener;
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Tells the RecyclerView that adapter changes do not change its own size, so item updates
        // need no full relayout of the list.
        recyclerView.setHasFixedSize(true);
        super.onAttachedToRecyclerView(recyclerView);
    }

    public interface ActionListener {
        void onAction(@NonNull View v, int position);
    }

    public interface ItemClickListener {
        void onClick(@NonNull View v, int position);
    }

    static class OtpViewHolder extends RecyclerView.ViewHolder {
        TextView pinText;
        TextView nameText;
        CountdownView countdown;
        AppCompatImageView copyButton;
        AppCompatImageView removeButton;

        public OtpViewHolder(@NonNull View itemView) {
            super(itemView);
            pinText = itemView.findViewById(R.id.pin_text);
            nameText = itemView.findViewById(R.id.user_name_text);
            countdown = itemView.findViewById(R.id.countdown_view);
            copyButton = itemView.findViewById(R.id.copy_button);
            removeButton = itemView.findViewById(R.id.remove_button);
            int color = ContextCompat.getColor(pinText.getContext(), R.color.img_copy_color);
            int color2 =
                    ContextCompat.getColor(pinText.getContext(), R.color.blue_dark);
            ImageViewCompat.setImageTintList(copyButton, ColorUtil.toColorStateList(color));
            ImageViewCompat.setImageTintList(removeButton, ColorUtil.toColorStateList(color2));
        }
    }
}
