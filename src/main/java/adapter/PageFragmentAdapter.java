package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.p_2;

import java.util.List;

/**
 * Fragment pager over a fixed list; only the current page reaches RESUMED.
 */
public class PageFragmentAdapter<T extends Fragment> extends p_2 {
    private List<T> fragments;
    private String[] titles;

    public PageFragmentAdapter(List<T> fragments, String[] titles, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int e() {
        return fragments.size();
    }

    @Override
    public CharSequence g(int position) {
        // titles must have at least as many entries as fragments, or this throws.
        return titles[position];
    }

    @Override
    @NonNull
    public Fragment u(int position) {
        // Returns the stored instance and does not create a new one; each fragment must appear in
        // the list only once.
        return fragments.get(position);
    }
}
