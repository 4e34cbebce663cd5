/*
 * Gives an ArrayAdapter a filter that never narrows its items, so an AutoCompleteTextView using it
 * always lists every option. Both constructors pass straight to ArrayAdapter, and getFilter always
 * returns the one shared Filter.
 */
package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * Options of an AutoCompleteTextView used as a drop-down menu: its filter lets every option
 * through, so the whole list shows whatever text the field holds.
 */
public class SuggestArrayAdapter<T> extends ArrayAdapter<T> {
    private final Filter showAllFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The count is every item and no values are set; publishResults ignores both and only
            // tells the view to redraw the full list.
            results.count = getCount();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }
    };

    public SuggestArrayAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
    }

    public SuggestArrayAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull T[] objects) {
        super(context, resource, objects);
    }

    @NonNull
    @Override
    public Filter getFilter() {
        return showAllFilter;
    }
}
