/*
 * Builds a grid of menu entries, each a text label with a tinted icon drawn above it. Each entry
 * is a SparseArray whose key 0 holds the label String and key 1 the drawable resource id.
 * onCreateViewHolder stores the context and fills the two static colours on first use, and both
 * binding and setItemSelected rely on those having been set. setItemSelected swaps a visible
 * entry's icon tint between the primary colour and the plain icon colour.
 */
package com.cn.gardelin.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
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

import com.cn.zenlenix.ui.BaseRecyclerAdapter;
import com.cn.zenlenix.ui.RecyclerViewHelper;
import app.util.DensityUtils;
import com.cn.gardelin.R;

import java.util.List;

public class MenuGridAdapter extends BaseRecyclerAdapter<MenuGridAdapter.MenuViewHolder> {
  /**
   * Shared by every instance; zero means not yet read from resources, so a colour whose value
   * really is zero would be read again on each create.
   */
  public static int primaryColor;
  public static int iconColor;
  private List<SparseArray<Object>> menuItems;
  /**
   * Set only in onCreateViewHolder; binding can use it because RecyclerView creates a holder
   * before it binds one.
   */
  private Context context;

  public MenuGridAdapter(List<SparseArray<Object>> items) {
    menuItems = items;
  }

  @Override
  public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
    super.onBindViewHolder(holder, position);
    // If key 0 is not a String or key 1 not an Integer, the casts throw ClassCastException; if key
    // 1 is missing, unboxing the null throws NullPointerException.
    String label = (String) menuItems.get(position).get(0);
    int icon = (Integer) menuItems.get(position).get(1);

    // Padding depends on the row, with four entries to a row: position 3 gives 3 / 4 = 0, so 30dp
    // above and 15dp below, while position 5 gives 1, so 15dp above and 30dp below.
    holder.label.setText(label);
    // first row of four: more space above, less below
    if (position / 4 < 1)
      holder.label.setPadding(0, DensityUtils.dp2px(context, 30.0F), 0, DensityUtils.dp2px(context, 15.0F));
    else
      holder.label.setPadding(0, DensityUtils.dp2px(context, 15.0F), 0, DensityUtils.dp2px(context, 30.0F));
    Drawable d = RecyclerViewHelper.mutate(ContextCompat.getDrawable(context, icon));
    DrawableCompat.setTint(d, iconColor);
    // The tinted icon becomes the top compound drawable, drawn above the label at its intrinsic
    // size.
    holder.label.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
  }

  @NonNull
  @Override
  public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    context = parent.getContext();
    // Colours are read once and then kept in the statics, so later adapters reuse them whatever
    // context they run in.
    if (primaryColor == 0) {
      primaryColor = ContextCompat.getColor(context, R.color.base_colorPrimary);
    }
    if (iconColor == 0) {
      iconColor = ContextCompat.getColor(context, R.color.browse_colorIconMenu);
    }
    // The holder's whole item view is this text view; no layout is inflated.
    AppCompatTextView textView = new AppCompatTextView(context);
    textView.setTextSize(11);
    TypedValue typedValue = new TypedValue();
    // The borderless ripple attribute exists from Lollipop on; older versions fall back to the
    // bordered selectable background.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      parent.getContext().getTheme()
          .resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, typedValue, true);
    } else {
      parent.getContext().getTheme()
          .resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
    }

    textView.setBackgroundResource(typedValue.resourceId);

    // The label sits at the bottom, centred, with its icon 5dp above it.
    textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    textView.setCompoundDrawablePadding(DensityUtils.dp2px(parent.getContext(), 5.0F));
    return new MenuViewHolder(textView);
  }

  @Override
  public int getDataCount() {
    return menuItems.size();
  }

  /**
   * Only a holder now laid out at that position is changed: for an off-screen position the lookup
   * returns null and nothing happens, and a later rebind tints the icon with iconColor again.
   */
  public void setItemSelected(@NonNull RecyclerView recyclerView, int position, boolean select) {
    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
    if (holder instanceof MenuViewHolder) {
      MenuViewHolder p = (MenuViewHolder) holder;
      // Index 1 of getCompoundDrawables is the top drawable, the icon set in binding; the returned
      // drawable is set back on the label before tinting, so the label shows the one that gets
      // tinted.
      Drawable d = RecyclerViewHelper.mutate(p.label.getCompoundDrawables()[1]);
      p.label.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
      if (select)
        DrawableCompat.setTint(d, primaryColor);
      else DrawableCompat.setTint(d, iconColor);
    }
  }

  static class MenuViewHolder extends RecyclerView.ViewHolder {
    private AppCompatTextView label;

    MenuViewHolder(View view) {
      super(view);
      label = (AppCompatTextView) view;
    }
  }
}
