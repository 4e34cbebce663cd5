/*
 * The adapter for an auto-complete drop-down. setData replaces the rows and turns the hint off;
 * the screen turns the hint on when it wants an empty list to show the prompt row. Because the
 * filter passes everything through, the drop-down always shows exactly what was last set.
 */
package com.cn.telbetec.denglu.ui.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Recipients offered under the user-name field: search results or earlier recipients. With no
 * users it shows one hint row (a user without uid, which the screen does not accept). Its filter
 * keeps the list as it is, since the server does the searching.
 */
public class ShareUserAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<UserEntity> users = new ArrayList<>();
    /**
     * Only matters while users is empty: then getCount is 1 and that one row is the hint.
     */
    private boolean emptyHintMode;

    private final Filter keepAllFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Only the count is filled in and the values stay null. publishResults just redraws,
            // so the typed constraint never narrows the list.
            FilterResults results = new FilterResults();
            results.count = users.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // This is the text put into the field when a row is chosen. Choosing the hint row puts
            // the hint text into the field, since that text is the hint's userName.
            return resultValue instanceof UserEntity ? ((UserEntity) resultValue).userName : "";
        }
    };

    public ShareUserAdapter(Context context) {
        this.context = context;
    }

    void setData(List<UserEntity> data) {
        users.clear();
        // A null list clears the rows, just as an empty one does.
        if (data != null) {
            users.addAll(data);
        }
        emptyHintMode = false;
        notifyDataSetChanged();
    }

    void setEmptyHintMode(boolean emptyHintMode) {
        this.emptyHintMode = emptyHintMode;
        notifyDataSetChanged();
    }

    /** Whether there is nothing to show, so the earlier recipients must be loaded again. */
    boolean needsReload() {
        return users.isEmpty();
    }

    @Override
    public int getCount() {
        if (users.isEmpty()) {
            return emptyHintMode ? 1 : 0;
        }
        return users.size();
    }

    @Override
    public UserEntity getItem(int position) {
        // A new hint object is built on each call, whatever the position, so two calls never
        // return the same instance; its uid is left unset.
        if (users.isEmpty()) {
            UserEntity hint = new UserEntity();
            hint.userName = context.getString(R.string.please_select_receive_user);
            return hint;
        }
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused, and only its text is set.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).userName);
        return view;
    }

    @Override
    public Filter getFilter() {
        return keepAllFilter;
    }
}
