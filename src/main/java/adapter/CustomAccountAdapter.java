/*
 * Binds custom account records into rounded card rows, each showing a title, content and last
 * update time, and each changing fill colour while pressed. The adapter keeps the caller's list by
 * reference, so edits to that list show only after the caller sends the matching notify calls.
 */
package adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.TextFormat;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.CustomAccount;

import java.util.List;

public class CustomAccountAdapter
        extends BaseItemAdapter<CustomAccountAdapter.CustomAccountViewHolder> {

    private List<CustomAccount> accounts;

    public CustomAccountAdapter(@NonNull List<CustomAccount> accounts) {
        this.accounts = accounts;
    }

    @Override
    public void onBindViewHolder(@NonNull CustomAccountViewHolder holder, int position) {
        holder.titleText.setText(accounts.get(position).title);
        holder.contentText.setText(accounts.get(position).content);
        // The stored time is in seconds and is passed as such to the formatter, whose result
        // becomes the row's date text.
        long updateTime = accounts.get(position).updateTime;
        holder.timeText.setText(TextFormat.formatDateFromSeconds(updateTime));
    }

    @NonNull
    @Override
    public CustomAccountViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CustomAccountViewHolder(
                inflateItemView(parent, R.layout.item_list_custom_account));
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    static class CustomAccountViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView contentText;
        TextView timeText;

        public CustomAccountViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title_text);
            contentText = itemView.findViewById(R.id.content_text);
            timeText = itemView.findViewById(R.id.time_text);

            // Each holder builds its own drawables, because one drawable instance shared by
            // several rows would carry a single pressed state for all of them.
            int strokeColor = ContextCompat.getColor(itemView.getContext(), R.color.colorSecondaryDark);
            StateListDrawable listDrawable = new StateListDrawable();
            GradientDrawable defaultDrawable = new GradientDrawable();
            GradientDrawable pressedDrawable = new GradientDrawable();
            // Both states share a 1 px stroke, a rectangle shape and a 20 px corner radius. Only
            // the fill differs: white when released and the surface colour when pressed.
            defaultDrawable.setStroke(1, strokeColor);
            pressedDrawable.setStroke(1, strokeColor);
            defaultDrawable.setShape(GradientDrawable.RECTANGLE);
            pressedDrawable.setShape(GradientDrawable.RECTANGLE);
            defaultDrawable.setColor(Color.WHITE);
            int pressedColor = ContextCompat.getColor(itemView.getContext(), R.color.colorSurface);
            pressedDrawable.setColor(pressedColor);
            defaultDrawable.setCornerRadius(20);
            pressedDrawable.setCornerRadius(20);
            // The two entries, not pressed and pressed, between them cover every state set, so the
            // lookup order of the list cannot pick the wrong fill.
            listDrawable.addState(new int[]{-android.R.attr.state_pressed}, defaultDrawable);
            listDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            itemView.setBackground(listDrawable);
        }
    }
}
