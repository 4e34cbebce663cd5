/*
 * Lists names for choosing an avatar, each row showing a coloured initial, the full name and a
 * radio button. The adapter tracks one checked position. checkRadio records it from a clicked row,
 * and onBindViewHolder checks the radio only on that row.
 */
package adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.adapter.AvatarPalette;

import java.util.List;

public class InitialAvatarAdapter extends BaseItemAdapter<InitialAvatarAdapter.InitialViewHolder> {
    private List<String> names;
    private AvatarPalette avatarPalette;
    /**
     * NO_POSITION at the start means no row shows as checked until checkRadio is called.
     */
    private int checkedPosition = RecyclerView.NO_POSITION;

    public InitialAvatarAdapter(List<String> names) {
        this.names = names;
        avatarPalette = new AvatarPalette();
    }

    @Override
    public void onBindViewHolder(@NonNull InitialViewHolder holder, int position) {
        // The palette receives the row position and not the name, so the avatar look follows the
        // index.
        GradientDrawable bg = new GradientDrawable();
        avatarPalette.bindAvatar(holder.initialText, bg, position);
        // Each name must be non-empty, because substring(0, 1) throws on an empty string; "alice"
        // gives the initial "A".
        holder.initialText.setText(names.get(position).substring(0, 1).toUpperCase());
        holder.nameText.setText(names.get(position));
        holder.radioButton.setChecked(position == checkedPosition);
    }

    @Override
    @NonNull
    public InitialViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new InitialViewHolder(inflateItemView(parent, R.layout.item_avatar_select));
    }

    /**
     * Checks the radio in the item view and remembers its position, so a rebound or recycled view
     * shows the radio of its own name only.
     */
    public void checkRadio(@NonNull View v) {
        AppCompatRadioButton radioButton = v.findViewById(R.id.radio_btn);
        radioButton.setChecked(true);
        // v must be a direct child of the RecyclerView. The row checked before is not unchecked
        // here; its radio clears only when that row is next bound.
        checkedPosition = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class InitialViewHolder extends RecyclerView.ViewHolder {
        private TextView initialText;
        private TextView nameText;
        private RadioButton radioButton;

        InitialViewHolder(@NonNull View itemView) {
            super(itemView);
            initialText = itemView.findViewById(R.id.initial_text);
            nameText = itemView.findViewById(R.id.name_text);
            radioButton = itemView.findViewById(R.id.radio_btn);
            // The radio takes no clicks itself, so its state changes only through binding and
            // checkRadio.
            radioButton.setClickable(false);
        }
    }
}
