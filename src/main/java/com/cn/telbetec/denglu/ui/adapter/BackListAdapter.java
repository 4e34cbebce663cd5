/*
 * Shows a list of files as rows of their names, each with a leading icon picked by file extension.
 * The adapter holds a File array supplied at construction or through setFiles, which replaces the
 * array and redraws every row. getItem returns the File at a row so callers can act on a tapped
 * entry.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.ui.BaseRecyclerAdapter;
import com.cn.telbetec.denglu.R;

import java.io.File;

public class BackListAdapter extends BaseRecyclerAdapter<BackListAdapter.BackFileViewHolder> {

    /**
     * Must be non-null whenever the list asks for its count or binds a row.
     */
    private File[] files;

    public BackListAdapter(File[] files) {
        this.files = files;
    }

    public void setFiles(File[] files) {
        this.files = files;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BackFileViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BackFileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_backup_file, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BackFileViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Names ending in ".denglu1backup" get the ic_more icon and all others get ic_qr_code.
        // Both branches set the drawable because a recycled row would otherwise keep the previous
        // row's icon.
        if (files[position].getName().endsWith(".denglu1backup")) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_more, 0, 0, 0);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qr_code, 0, 0, 0);
        }
        holder.nameView.setText(files[position].getName());
    }

    @Override
    public int getDataCount() {
        return files.length;
    }

    public File getItem(int position) {
        return files[position];
    }

    static class BackFileViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView nameView;

        BackFileViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name_view);
        }
    }

}
