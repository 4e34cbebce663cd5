/*
 * Renders menu entries, each a SparseArray with a label under key 0 and a drawable resource id
 * under key 1, as text views with a tinted icon above the text. createItemViewHolder stores the
 * context and shared colours that onBindViewHolder uses, and updateSelection later retints a bound
 * row's icon.
 */
package app.history;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.gardelin.R;

import app.util.DrawableUtils;

import app.util.DensityUtils;

import java.util.List;

public class MenuAdapter extends BaseItemAdapter<MenuAdapter.MenuViewHolder> {
    private List<SparseArray<Object>> items;
    private Context context;
    //选中颜色
    public static int selectedColor = 0;
    /**
     * Both colours are static and shared by every instance; 0 means not yet read from resources,
     * which createItemViewHolder does.
     */
    public static int normalColor = 0;

    public MenuAdapter(List<SparseArray<Object>> items) {
        this.items = items;
    }

    /**
     * Does nothing when no holder exists at that position. Index 1 of the compound drawables is
     * the top icon set in onBindViewHolder.
     */
    public void updateSelection(@NonNull RecyclerView recyclerView, int position, boolean selected) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
        if (viewHolder instanceof MenuViewHolder) {
            MenuViewHolder holder = (MenuViewHolder) viewHolder;
            Drawable icon = DrawableUtils.wrap(holder.textView.getCompoundDrawables()[1]);
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            if (selected) {
                DrawableCompat.setTint(icon, MenuAdapter.selectedColor);
            } else {
                DrawableCompat.setTint(icon, normalColor);
            }
        }
    }


    static class MenuViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView textView;

        MenuViewHolder(View itemView) {
            super(itemView);
            textView = (AppCompatTextView) itemView;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        // Key 0 must hold a String and key 1 an Integer, or these casts fail.
        String text = (String) items.get(position).get(0);
        int iconId = (int) items.get(position).get(1);
        holder.textView.setText(text);
        //上下padding处理
        if (position / 4 < 1) {
            holder.textView.setPadding(0, DensityUtils.dp2px(context, 30), 0, DensityUtils.dp2px(context, 15));
        } else {
            holder.textView.setPadding(0, DensityUtils.dp2px(context, 15), 0, DensityUtils.dp2px(context, 30));
        }
        // context was set by createItemViewHolder, which runs before any bind.
        Drawable icon = DrawableUtils.wrap(ContextCompat.getDrawable(context, iconId));
        DrawableCompat.setTint(icon, normalColor);
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    @NonNull
    @Override
    public MenuViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        if (selectedColor == 0) {
            selectedColor = ContextCompat.getColor(context, R.color.base_colorPrimary);
        }
        if (normalColor == 0) {
            normalColor = ContextCompat.getColor(context, R.color.browse_colorIconMenu);
        }
        // Built in code: an 11sp label, bottom-centred, with the theme's borderless touch
        // background and 5dp between icon and text.
        AppCompatTextView textView = new AppCompatTextView(context);
        textView.setTextSize(11);
        TypedValue outValue = new TypedValue();
        parent.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true);
        textView.setBackgroundResource(outValue.resourceId);
        textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        textView.setCompoundDrawablePadding(DensityUtils.dp2px(parent.getContext(), 5));
        return new MenuViewHolder(textView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

}
