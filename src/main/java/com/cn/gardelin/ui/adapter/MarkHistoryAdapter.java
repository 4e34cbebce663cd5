/*
 * Shows a list of history or bookmark entries, each row an icon and the entry's title. The flag
 * given to the constructor picks one icon for every row. The item count comes from the list passed
 * in. The adapter keeps that list's reference and does not copy it, so entries the caller removes
 * from it show after a notify call.
 */
package com.cn.gardelin.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.ui.BaseRecyclerAdapter;
import com.cn.gardelin.R;
import com.cn.gardelin.entity.HistoryBean;

import java.util.List;

public class MarkHistoryAdapter extends BaseRecyclerAdapter<MarkHistoryAdapter.MarkViewHolder> {
  /**
   * Shared with the owning screen, which removes entries from this same list, so positions here
   * stay in step with its notify calls.
   */
  private List<? extends HistoryBean> items;
  private boolean isHistory;

  public MarkHistoryAdapter(List<? extends HistoryBean> items, boolean isHistory) {
    this.items = items;
    this.isHistory = isHistory;
  }

  @Override
  public void onBindViewHolder(@NonNull MarkViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    if (isHistory) {
      holder.icon.setImageResource(R.drawable.browse_ic_history);
    } else {
      holder.icon.setImageResource(R.drawable.browse_ic_bookmark);
    }
    // The position indexes straight into items, so it must be below getDataCount.
    holder.content.setText(items.get(position).getTitle());
  }

  @NonNull
  @Override
  public MarkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new MarkViewHolder(LayoutInflater
        .from(parent.getContext())
        .inflate(R.layout.browse_item_history_mark, parent, false));
  }

  @Override
  public int getDataCount() {
    return items.size();
  }

  /**
   * Holds the row's icon and title views, found once by id when the row layout is inflated, so
   * binding does no lookups.
   */
  static class MarkViewHolder extends RecyclerView.ViewHolder {
    private AppCompatImageView icon;
    private TextView content;

    MarkViewHolder(View view) {
      super(view);
      icon = view.findViewById(R.id.imv_icon_mark);
      content = view.findViewById(R.id.tv_content_mark);
    }
  }
}
