/*
 * Shows one-time password entries as cards with a title, the current PIN spaced out character by
 * character, a copy button, and either a countdown view for time-based entries (type 0) or an
 * action button for counter-based ones (type 1). Taps on the buttons are passed to the registered
 * listeners with the row position. The other public methods update rows in place through the
 * RecyclerView's current view holders without rebinding: they refresh a title, show a new counter
 * PIN, advance the countdown phase or redraw time-based PINs. Rows that are not laid out are
 * skipped and read fresh values at their next bind.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.ui.BaseRecyclerAdapter;
import app.util.ColorUtil;
import app.util.DensityUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.PINEntity;
import com.cn.telbetec.denglu.util.PassUtils;
import com.cn.telbetec.denglu.widget.CountdownView;

import java.util.List;

public class OtpAuthListAdapter extends BaseRecyclerAdapter<OtpAuthListAdapter.OtpViewHolder> {

    private List<PINEntity> entries;
    private OnActionClickListener actionClickListener;
    private OnItemClickListener itemClickListener;
    /**
     * One buffer is reused by displayPin for every row, so each call's result is turned into a
     * String before the next call.
     */
    private final StringBuilder pinBuilder = new StringBuilder();

    /**
     * 构造方法。
     *
     * @param entries PIN列表
     */
    public OtpAuthListAdapter(@NonNull List<PINEntity> entries) {
        this.entries = entries;
    }

    public void setOnActionClickListener(@NonNull OnActionClickListener listener) {
        actionClickListener = listener;
    }

    public void setOnItemClickListener(@NonNull OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public OtpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_otp_auth, parent, false);
        return new OtpViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull OtpViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        PINEntity entity = entries.get(position);
        // Each bind builds a white card background whose corner radius is 5 dp converted to pixels
        // for the screen density.
        GradientDrawable drawable = new GradientDrawable();
        Context context = holder.pinView.getContext();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(DensityUtils.dp2px(context, 5f));
        holder.itemView.setBackground(drawable);

        bindTitle(holder.providerView, entity);
        // Either listener may be unset, in which case the tap does nothing.
        holder.copyButton.setOnClickListener(v -> {
            //表项被点击
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, position);
            }
        });
        String pin = entity.getPin();

        //HOTP
        if (entity.getType() == 1) {
            holder.countdownView.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setOnClickListener(v -> {
                //HOTP动作按钮被点击
                if (actionClickListener != null) {
                    actionClickListener.onActionClick(v, position);
                }
            });
        } else {
            //TOTP
            holder.actionButton.setOnClickListener(null);
            holder.countdownView.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
            holder.countdownView.setPhase(0);
        }
        // An empty or null PIN shows the placeholder "_ _ _ _ _ _" instead.
        if (TextUtils.isEmpty(pin)) {
            holder.pinView.setText("_ _ _ _ _ _");
        } else {
            displayPin(holder.pinView, pin);
        }
    }

    /**
     * Re-applies only the title of a visible row after its entity's provider or user name changes.
     * A row that is not laid out has no holder and is left alone.
     */
    public void refreshItem(@NonNull RecyclerView list, int position) {
        final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder instanceof OtpViewHolder) {
            bindTitle(((OtpViewHolder) holder).providerView, entries.get(position));
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindTitle(@NonNull TextView titleView, @NonNull PINEntity entity) {
        // With no provider the title is just the user name; otherwise it reads as the provider
        // followed by the user name in parentheses, such as "Mail (bob)".
        if (TextUtils.isEmpty(entity.getProvider())) {
            titleView.setText(entity.getUserName());
        } else {
            titleView.setText(entity.getProvider() + " (" + entity.getUserName() + ")");
        }
    }

    private void displayPin(@NonNull TextView pinView, @NonNull String pin) {
        // Every character except the last is followed by a non-breaking space, so "123456" becomes
        // "1 2 3 4 5 6" and the digits cannot be wrapped onto two lines.
        PassUtils.clear(pinBuilder);
        for (int i = 0; i < pin.length(); i++) {
            pinBuilder.append(pin.charAt(i));
            if (i < pin.length() - 1) {
                pinBuilder.append("\u00a0");
            }
        }
        pinView.setText(pinBuilder.toString());
    }

    /**
     * Shows the entity's current PIN in a visible counter-based row and disables its action button
     * for 5000 ms, after which a posted task enables it again.
     */
    public void updateHotpPin(@NonNull RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder instanceof OtpViewHolder) {
            final OtpViewHolder vh = (OtpViewHolder) holder;
            vh.actionButton.setEnabled(false);
            displayPin(vh.pinView, entries.get(position).getPin());
            vh.actionButton.postDelayed(() -> vh.actionButton.setEnabled(true), 5000);
        }
    }

    /**
     * Every visible time-based row gets the same phase value.
     */
    public void updateProgress(@NonNull RecyclerView list, float value) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getType() == 0) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder instanceof OtpViewHolder) {
                    ((OtpViewHolder) holder).countdownView.setPhase(value);
                }
            }
        }
    }

    /**
     * Redraws the PIN of each visible time-based row whose entity has a non-null PIN, and leaves
     * the other rows showing what they had.
     */
    public void refreshPins(@NonNull RecyclerView list) {
        for (int i = 0; i < entries.size(); i++) {
            PINEntity entity = entries.get(i);
            if (entity.getType() == 0) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder instanceof OtpViewHolder) {
                    final OtpViewHolder vh = (OtpViewHolder) holder;
                    if (entity.getPin() != null) {
                        displayPin(vh.pinView, entity.getPin());
                    }
                }
            }
        }
    }

    @Override
    public int getDataCount() {
        return entries.size();
    }

    static class OtpViewHolder extends RecyclerView.ViewHolder {
        TextView pinView, providerView;
        CountdownView countdownView;
        AppCompatImageView copyButton, actionButton;


        public OtpViewHolder(@NonNull View itemView) {
            super(itemView);
            pinView = itemView.findViewById(R.id.otp_pin_view);
            providerView = itemView.findViewById(R.id.otp_provider_view);
            countdownView = itemView.findViewById(R.id.count_down_view);
            copyButton = itemView.findViewById(R.id.copy_button);
            actionButton = itemView.findViewById(R.id.action_button);
            // The copy icon is tinted with the text color and the action icon with the color from
            // the numeric resource id. Both are resolved once, when the holder is created.
            int textColorPrimary = ContextCompat.getColor(pinView.getContext(), R.color.textColor);
            int colorPrimary = ContextCompat.getColor(pinView.getContext(), 2131099688);
            ImageViewCompat.setImageTintList(copyButton, ColorUtil.toColorStateList(textColorPrimary));
            ImageViewCompat.setImageTintList(actionButton, ColorUtil.toColorStateList(colorPrimary));
        }
    }

    public interface OnActionClickListener {
        void onActionClick(@NonNull View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(@NonNull View view, int position);
    }
}
