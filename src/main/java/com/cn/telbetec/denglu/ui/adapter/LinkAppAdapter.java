/*
 * An adapter for a list of installed apps in which each row's check box mirrors the app's
 * isSelected flag. toggleSelection flips that flag, adds the app to or removes it from the
 * caller's linked list (which is changed in place), and redraws the row. onBindViewHolder then
 * shows the flag, so the linked list and the flags must start out in agreement.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.ui.BaseRecyclerAdapter;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.AppInfoEntity;
import com.cn.telbetec.denglu.entity.LoginLinkApp;

import java.util.List;

/**
 * Installed apps with a check box each: a tap links or unlinks the app (the linked list is the
 * one handed in); selectedPosition is the last app tapped.
 */
public class LinkAppAdapter extends BaseRecyclerAdapter<LinkAppAdapter.AppViewHolder> {
    /**
     * These are the rows of the list; the flags on these objects are the selection state, so the
     * caller sees them change.
     */
    private final List<AppInfoEntity> apps;
    private final List<LoginLinkApp> linkedApps;
    /**
     * Stays -1 until the first tap.
     */
    public int selectedPosition = -1;

    public LinkAppAdapter(List<AppInfoEntity> apps, List<LoginLinkApp> linkedApps) {
        this.apps = apps;
        this.linkedApps = linkedApps;
    }

    public void toggleSelection(RecyclerView recyclerView, int position) {
        // The app object itself is added to linkedApps, so it is a LoginLinkApp; adding does not
        // check whether an entry for it is already there.
        AppInfoEntity app = apps.get(position);
        app.isSelected = !app.isSelected;
        if (app.isSelected) {
            linkedApps.add(app);
        } else {
            // Unlinking removes every entry with the same package name, walking backwards so that
            // a removal does not shift an index still to be visited.
            for (int i = linkedApps.size() - 1; i >= 0; i--) {
                if (linkedApps.get(i).packageName.equals(app.packageName)) {
                    linkedApps.remove(i);
                }
            }
        }
        selectedPosition = position;
        // RecyclerView rejects change notices while it computes a layout, so in that case the row
        // is not redrawn now and shows its new state only when it is next bound.
        if (!recyclerView.isComputingLayout()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getDataCount() {
        return apps.size();
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_link_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AppInfoEntity app = apps.get(position);
        holder.iconView.setImageDrawable(app.appIcon);
        holder.nameView.setText(app.name);
        holder.packageView.setText(app.packageName);
        holder.checkBox.setChecked(app.isSelected);
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView iconView;
        final TextView nameView;
        final TextView packageView;
        final AppCompatCheckBox checkBox;

        AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_app_icon);
            nameView = itemView.findViewById(R.id.tv_app_name);
            packageView = itemView.findViewById(R.id.tv_app_package);
            checkBox = itemView.findViewById(R.id.cb_app_linked);
        }
    }
}
