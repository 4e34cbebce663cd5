/*
 * Binds preset account templates to grid cells. Each cell shows the template name and a
 * rounded-square badge with the first character uppercased. Badge colors come from the shared
 * AccountListAdapter.applyItemStyle, chosen by position. findPositionByLetter lets the index bar
 * map a letter to the first template carrying it. It searches the same list that is displayed, so
 * the caller's sort order decides which item is found.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.ui.BaseRecyclerAdapter;
import app.util.DensityUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.AccountTemplate;

import java.util.List;

public class AccountCommonAdapter extends BaseRecyclerAdapter<AccountCommonAdapter.TemplateViewHolder> {
    private int[] colors = new int[4];
    private int[] alphaColors = new int[4];
    private List<AccountTemplate> templates;
    /**
     * Captured in onCreateViewHolder and read in onBindViewHolder. This works because a holder is
     * always created before it is bound.
     */
    private Context context;

    public AccountCommonAdapter(List<AccountTemplate> templates) {
        this.templates = templates;
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AccountTemplate template = templates.get(position);
        holder.nameView.setText(template.getAccountName());

        // A new drawable is made on every bind, so styling one cell never changes another. The
        // corner radius is 5dp converted to pixels.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        int cornerRadius = DensityUtils.dp2px(context, 5);
        background.setCornerRadius(cornerRadius);
        AccountListAdapter.applyItemStyle(context, background, position, holder.letterView);
        holder.letterView.setBackground(background);
        // substring(0, 1) requires a non-empty account name.
        holder.letterView.setText(template.getAccountName().substring(0, 1).toUpperCase());
    }

    /**
     * Fills this adapter's arrays with four palette colors and the same colors at alpha 0x1a,
     * which is 26 of 255 or about 10 percent opacity.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        Context context = recyclerView.getContext();
        colors[0] = ContextCompat.getColor(context, R.color.md_deep_purple_400);
        colors[1] = ContextCompat.getColor(context, R.color.md_pink_400);
        colors[2] = ContextCompat.getColor(context, R.color.md_blue_400);
        colors[3] = ContextCompat.getColor(context, R.color.md_yellow_400);
        for (int i = 0; i < colors.length; i++) {
            alphaColors[i] = ColorUtils.setAlphaComponent(colors[i], 0x1a);
        }
    }

    @NonNull
    @Override
    public AccountCommonAdapter.TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new AccountCommonAdapter.TemplateViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_common_template, parent, false));
    }

    static class TemplateViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView letterView;

        TemplateViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_template_name);
            letterView = itemView.findViewById(R.id.tv_template_letter);
        }
    }

    /**
     * Scans linearly and returns the first index whose stored first letter equals the argument
     * exactly. It returns -1 for a null or empty list or when nothing matches. Matching is
     * case-sensitive, so index letters and stored letters must be produced the same way, as
     * getIndexLetter does for both.
     */
    public int findPositionByLetter(String letter) {
        if (templates == null || templates.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < templates.size(); i++) {
            if (templates.get(i).getFirstLatin().equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getDataCount() {
        return templates.size();
    }
}
