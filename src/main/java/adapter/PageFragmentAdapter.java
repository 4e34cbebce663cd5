/*
 * Serves a fixed list of pre-built fragments and their titles to a ViewPager, by position.
 */
package adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PageFragmentAdapter<T extends Fragment> extends FragmentPagerAdapter {
    private List<T> fragments;
    private String[] titles;

    public PageFragmentAdapter(List<T> fragments, String[] titles, FragmentManager fragmentManager) {
        // With this behavior only the current page's fragment is resumed, and the others stay at
        // most started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must hold at least as many entries as fragments, or a title lookup throws.
        return titles[position];
    }

    @Override
    @NonNull
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
