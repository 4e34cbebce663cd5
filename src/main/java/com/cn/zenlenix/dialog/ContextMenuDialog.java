/*
 * Shows an array of titles as a tappable list in a plain AppCompatDialog. The caller chains
 * setMenuTitles and setOnItemClickListener, then calls show. onCreateView builds a divided
 * RecyclerView over MenuAdapter and reads the titles from the instance's own args field. A tap
 * reports the row position to the listener, then dismisses. The listener lives only in a field and
 * is dropped in onDestroyView. MenuAdapter draws each row as a padded TextView with a white,
 * press-tinted background, rounded only at the outer ends of the list.
 */
package com.cn.zenlenix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.R;
import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.zenlenix.widget.DividerItemDecoration;

import ui.EditTextUtil;

import app.util.ColorUtil;
import app.util.DrawableUtils;
import app.util.DensityUtils;

public class ContextMenuDialog extends AppCompatDialogFragment {
    /**
     * Filled by setMenuTitles; show installs it as the fragment's arguments, and onCreateView
     * reads the field itself.
     */
    private final Bundle args = new Bundle();
    private OnItemClickListener listener;

    /**
     * The listener hears the position before the dialog is dismissed; the clicked view is not
     * used.
     */
    private void onItemSelected(View view , int position) {
        if (listener != null) {
            listener.onItemClick(position);
        }
        dismiss();
    }

    @Override
    public void show(@NonNull FragmentManager manager , String tag) {
        setArguments(args);
        // After the manager has saved its state, the menu is just not shown.
        if (!manager.isStateSaved()) {
            super.show(manager, tag);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final View view = getView();
        // Clears the background behind the list so the rows' rounded corners show.
        if (view != null) {
            ((View) view.getParent()).setBackgroundColor(0);
        }
    }

    public ContextMenuDialog setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The array is stored under "menuTitles" and later drives both the row count and the row text.
     */
    public ContextMenuDialog setMenuTitles(@NonNull String[] menuTitles) {
        args.putStringArray("menuTitles" , menuTitles);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater , @Nullable ViewGroup container , @Nullable Bundle savedInstanceState) {
        final RecyclerView recyclerView = new RecyclerView(requireContext());
        final LinearLayoutManager mgr = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(mgr);
        final DividerItemDecoration dividerDecoration = new DividerItemDecoration(requireContext(), mgr.getOrientation());
        GradientDrawable divider = new GradientDrawable();
        divider.setShape(GradientDrawable.RECTANGLE);
        // A 1×1 px shape in the divider colour is the drawable used between rows.
        divider.setSize(1, 1);
        divider.setColor(ContextCompat.getColor(requireContext(), R.color.base_colorDivider));
        dividerDecoration.setDivider(divider);
        recyclerView.addItemDecoration(dividerDecoration);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        String[] menuTitles = args.getStringArray("menuTitles");
        // With no titles set, dismiss() is called and an empty list is returned instead of failing.
        if (menuTitles == null) {
            dismiss();
            return recyclerView;
        }
        // false keeps rows start-aligned instead of centered.
        final MenuAdapter adapter = new MenuAdapter(menuTitles, false);
        recyclerView.setAdapter(adapter);
        // The adapter's click callback passes view and position, matching onItemSelected.
        adapter.setOnItemClickListener(this::onItemSelected);
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the caller's listener together with the view.
        listener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // setStyle runs before getTheme is read, so the dialog gets BaseContextDialogTheme.
        setStyle(STYLE_NORMAL, R.style.BaseContextDialogTheme);
        return new AppCompatDialog(requireContext(), getTheme());
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Holds the given array as is; the row count equals its length.
     */
    public static class MenuAdapter extends BaseItemAdapter<MenuAdapter.TextViewHolder> {
        private String[] titles;
        private boolean centered;

        public MenuAdapter(String[] labels , boolean centered) {
            titles = labels;
            this.centered = centered;
        }

        @NonNull
        @Override
        public TextViewHolder createItemViewHolder(@NonNull ViewGroup parent , int viewType) {
            final TextView item = new TextView(parent.getContext());
            // Rows fill the list's width and wrap their text's height.
            item.setLayoutParams(new ViewGroup.LayoutParams(
                                         ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            );
            return new TextViewHolder(item, centered);
        }

        @Override
        public void onBindViewHolder(@NonNull TextViewHolder holder , int position) {
            holder.label.setText(titles[position]);
            final Context c = holder.label.getContext();
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // One title rounds all four corners. With three titles, row 0 rounds its top, row 2
            // its bottom, and row 1 none.
            float dialogCornerRadius = c.getResources().getDimension(R.dimen.base_contextMenu_dialog_bg_radius);
            // 仅首尾项保留圆角
            if (titles.length == 1) {
                DrawableUtils.setCornerRadii(gradientDrawable, dialogCornerRadius, dialogCornerRadius, dialogCornerRadius, dialogCornerRadius);
            } else {
                if (position == 0) {
                    DrawableUtils.setCornerRadii(gradientDrawable, dialogCornerRadius, dialogCornerRadius, 0, 0);
                } else if (position == titles.length - 1) {
                    DrawableUtils.setCornerRadii(gradientDrawable, 0, 0, dialogCornerRadius, dialogCornerRadius);
                } else {
                    DrawableUtils.setCornerRadii(gradientDrawable, 0, 0, 0, 0);
                }
            }
            // The shape is tinted white normally and base_colorPressed while pressed. A new
            // drawable is made on each bind, so rows never share one.
            final ColorStateList csl = ColorUtil.pressedColors(Color.WHITE, ContextCompat.getColor(c, R.color.base_colorPressed));
            holder.label.setBackground(EditTextUtil.tint(gradientDrawable, csl));
        }

        @Override
        public int getItemCount() {
            return titles.length;
        }

        static class TextViewHolder extends RecyclerView.ViewHolder {
            TextView label;

            /**
             * Every row uses #282828 text at 16 sp, padded 26 dp at the sides and 16 dp above and
             * below.
             */
            TextViewHolder(@NonNull View itemView , boolean centered) {
                super(itemView);
                label = (TextView) itemView;
                label.setTextColor(Color.parseColor("#282828"));
                label.setTextSize(16f);
                if (centered) {
                    label.setGravity(Gravity.CENTER);
                } else {
                    label.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
                }
                int paddingHorizontal = DensityUtils.dp2px(itemView.getContext(), 26f);
                int paddingVertical = DensityUtils.dp2px(itemView.getContext(), 16f);
                label.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
            }
        }
    }
}
