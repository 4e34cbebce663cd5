package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/** The suggestions of a drop-down text field, one text row of the given layout each. */
public class SuggestArrayAdapter<T> extends ArrayAdapter<T> {

    public SuggestArrayAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
    }

    public SuggestArrayAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull T[] objects) {
        super(context, resource, objects);
    }
}
