/*
 * Shows HistoryBean records in a RecyclerView, either as one plain run or as date sections. In
 * grouped mode groupByDate must run first: it splits the items into lists sharing getDate, and
 * each list's first entry is shown as that date's header. getItemViewType finds each position in
 * those lists to pick a header or a single, top, middle or bottom record layout,
 * createItemViewHolder inflates it, and onBindViewHolder fills it. removeItem keeps items and the
 * groups in step.
 */
package app.history;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.gardelin.R;
import com.cn.gardelin.entity.HistoryBean;

import app.util2.DateFormatter;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MarkHistoryAdapter extends BaseItemAdapter<RecyclerView.ViewHolder> {

    //列表实体
    private final List<? extends HistoryBean> items;
    //是否按日期分组展示
    private final boolean grouped;
    //按日期分组
    private List<List<HistoryBean>> groups;

    /**
     * Taken from the RecyclerView on attach and used only to format header dates.
     */
    private Context context;

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.context = recyclerView.getContext();
    }

    /**
     * Holder for a date header row, view type 0.
     */
    static class DateViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateText;

        DateViewHolder(View itemView) {
            super(itemView);
            this.dateText = itemView.findViewById(R.id.tv_date_mark);
        }

    }

    /**
     * Holder for a record row, used by view types 1 to 4, which differ only in layout.
     */
    static class MarkViewHolder extends RecyclerView.ViewHolder {
        private final TextView contentText;
        private final TextView urlText;
        private final AppCompatImageView icon;

        MarkViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imv_icon_mark);
            contentText = itemView.findViewById(R.id.tv_content_mark);
            urlText = itemView.findViewById(R.id.tv_url_mark);
            // URLs are shortened in the middle, so both their start and their end stay visible.
            urlText.setEllipsize( TextUtils.TruncateAt.valueOf("MIDDLE"));
        }

    }

    /**
     * @param items   列表
     * @param grouped 是否按日期分组展示
     */
    public MarkHistoryAdapter(List<? extends HistoryBean> items, boolean grouped) {
        super();
        this.items = items;
        this.grouped = grouped;
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        LogUtils.logWithTag("MarkHistoryAdapter", "onCreateVH.viewType->" + viewType);
        RecyclerView.ViewHolder holder;
        // Types come from getItemViewType; any other value, such as the -1 returned for an item
        // found in no group, throws.
        if (viewType == 0) {
            holder = new DateViewHolder(inflateItemView(parent, R.layout.browse_item_history_mark_date));
        } else if (viewType == 1) {//单独
            holder = new MarkViewHolder(inflateItemView(parent, R.layout.browse_item_history_mark));
        } else if (viewType == 2) {//往上
            holder = new MarkViewHolder(inflateItemView(parent, R.layout.browse_item_history_mark_up));
        } else if (viewType == 3) {//中间
            holder = new MarkViewHolder(inflateItemView(parent, R.layout.browse_item_history_mark_mid));
        } else if (viewType == 4) {//往下
            holder = new MarkViewHolder(inflateItemView(parent, R.layout.browse_item_history_mark_low));
        } else {
            throw new IllegalArgumentException("onCreateViewHolder-------------------viewType出现错误");
        }

        return holder;
    }

    @Override
    public void bindClickListeners(@NonNull RecyclerView.ViewHolder holder) {
        LogUtils.logWithTag("MarkHistoryAdapter", "setListeners.viewType->" + holder.getItemViewType());
        // Header rows get no click handling from the base adapter.
        if (holder instanceof MarkViewHolder) {
            //为日期绑定的时候不需要添加设置监听器
            super.bindClickListeners(holder);
        }
    }

    /**
     * Groups are built only on the first call; later calls keep the old grouping even if items
     * changed. notifyDataSetChanged only schedules a relayout, so the grouping below is in place
     * when view types are queried.
     */
    public void groupByDate() {
        notifyDataSetChanged();
        if (null == groups) {
            groups = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Within a group the items keep their list order, but the order of the groups is
                // not guaranteed to follow the order in which dates first appear; a null date
                // makes groupingBy throw NullPointerException.
                Map<?, ? extends List<? extends HistoryBean>> groupingList = items.stream().collect(Collectors.groupingBy(HistoryBean::getDate));
                //收藏列表按日期分组
                for (Map.Entry<?, ? extends List<? extends HistoryBean>> e : groupingList.entrySet()) {
                    groups.add((List<HistoryBean>) e.getValue());
                }
            } else {
                // Streams need API 24: older devices group by the same date in a plain loop.
                for (HistoryBean item : items) {
                    List<HistoryBean> group = null;
                    // Linear search of the groups built so far; TextUtils.equals also matches two
                    // null dates.
                    for (List<HistoryBean> g : groups) {
                        if (TextUtils.equals(g.get(0).getDate(), item.getDate())) group = g;
                    }
                    // An unseen date starts a new group, so the first item with each date becomes
                    // that group's header.
                    if (group == null) groups.add(group = new ArrayList<>());
                    group.add(item);
                }
            }
        }
    }


    /**
     * Reads groups even when not grouped, so groupByDate must have run. The item at position is
     * matched by equals and leaves its group and items together. Example: removing a from [header,
     * a] leaves [header]. When grouped, the group and its header then go too, followed by a full
     * refresh. If no group holds the item, nothing changes.
     */
    public void removeItem(int position) {

        for (int i = 0; i < groups.size(); i++) {//删除数据
            List<HistoryBean> group = groups.get(i);
            for (int j = 0; j < group.size(); j++) {
                if (items.get(position).equals(group.get(j))) {
                    group.remove(j);
                    items.remove(position);
                    notifyItemRemoved(position);
                    if (group.size() == 1 && grouped) { //只有日期那一项
                        groups.remove(group);
                        // The header is removed by equals because its position is not tracked
                        // here.
                        items.remove(group.get(0));
                        notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Scans all groups for each position. For [header, a, b, c]: header gives 0, a 2, b 3, c
        // 4; for [header, a], a gives 1.
        if (grouped) {
            // 每组第一项为日期，其余为该日期下的记录
            for (List<HistoryBean> group : this.groups) {
                for (int i = 0; i < group.size(); i++) {
                    HistoryBean child = group.get(i);
                    if (items.get(position).equals(child)) {
                        if (i == 0) { //如果是日期那一项
                            return 0;
                        } else {
                            if (i == 1) {
                                if (group.size() == 2) { //如果这一组只有两项
                                    return 1;
                                } else {
                                    return 2;
                                }
                            }
                            if (i == group.size() - 1) {
                                return 4;
                            } else {
                                return 3;
                            }
                        }
                    } // if
                } // for
            } // for
        } else {
            // The first item is 1 if alone, else 2; the last is 4; others 3, so three items give
            // 2, 3, 4. Matching uses equals, so an item equal to the first also gets 2.
            return items.get(position).equals(items.get(0)) ? items.size() == 1 ? 1 : 2 : items.get(position).equals(items.get(items.size() - 1)) ? 4 : 3;
        }

        return -1;
    }

    /**
     * 执行绑定ViewHolder
     *
     * @param holder   ViewHolder
     * @param position 开始位置
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Grouped record rows use the history icon.
        if (grouped) {
            if (holder instanceof MarkHistoryAdapter.MarkViewHolder) {
                MarkViewHolder markHolder = (MarkViewHolder) holder;
                markHolder.icon.setImageResource(R.drawable.browse_ic_history);
                markHolder.contentText.setText(
                        items.get(position).getTitle()
                );
                markHolder.urlText.setText(
                        items.get(position).getUrl()
                );

            } else if (holder instanceof MarkHistoryAdapter.DateViewHolder) {
                ((DateViewHolder) holder).dateText.setText(
                        DateFormatter.INSTANCE.formatSourceDate(items.get(position).getDate(), context)
                );

            }

        } else {
            // Ungrouped types are only 1 to 4, so every holder is a MarkViewHolder; these rows use
            // the bookmark icon.
            MarkViewHolder markHolder = (MarkViewHolder) holder;
            markHolder.icon.setImageResource(R.drawable.browse_ic_bookmark);
            markHolder.contentText.setText(
                    items.get(position).getTitle()
            );
            markHolder.urlText.setText(
                    items.get(position).getUrl()
            );

        }
    }
}
