/*
 * Shows a list of plain strings, each row with a round colored badge holding its first letter and
 * a radio button. The radio button is made non-clickable, so a row is marked checked only when the
 * caller passes its view to checkRadio. The adapter keeps no selected position of its own.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.ui.BaseRecyclerAdapter;
import com.cn.telbetec.denglu.R;

import java.util.List;

public class AccountSelectAdapter extends BaseRecyclerAdapter<AccountSelectAdapter.SelectViewHolder> {
    private Context context;
    private List<String> items;

    public AccountSelectAdapter(List<String> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A new oval drawable is styled on every bind by the shared
        // AccountListAdapter.applyItemStyle. Each item must be a non-empty string for substring(0,
        // 1).
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        AccountListAdapter.applyItemStyle(context, background, position, holder.letterView);
        holder.letterView.setBackground(background);
        holder.letterView.setText(items.get(position).substring(0, 1).toUpperCase());
        holder.nameView.setText(items.get(position));
    }

    /**
     * Finds rb_check inside the given row view and checks it. It never unchecks other rows.
     */
    public void checkRadio(@NonNull View view) {
        AppCompatRadioButton radioButton = view.findViewById(R.id.rb_check);
        radioButton.setChecked(true);
    }

    @NonNull
    @Override
    public SelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View root = LayoutInflater.from(context)
                .inflate(R.layout.item_account_select, parent, false);
        return new SelectViewHolder(root);
    }

    static class SelectViewHolder extends RecyclerView.ViewHolder {
        private TextView letterView;
        private TextView nameView;
        private RadioButton radioButton;

        SelectViewHolder(@NonNull View itemView) {
            super(itemView);
            letterView = itemView.findViewById(R.id.tv_select_letter);
            nameView = itemView.findViewById(R.id.tv_select_name);
            radioButton = itemView.findViewById(R.id.rb_check);
            // Taps go to the row rather than the radio button.
            radioButton.setClickable(false);
        }
    }

    @Override
    public int getDataCount() {
        return items.size();
    }
}
