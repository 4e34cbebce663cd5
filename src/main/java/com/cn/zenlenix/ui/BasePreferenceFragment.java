/*
 * Preference screen base that replaces the list divider with the app's preference divider
 * drawable.
 */
package com.cn.zenlenix.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.cn.zenlenix.R;
import com.takisoft.preferencex.PreferenceFragmentCompat;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set after super.onCreateView, which builds the list that the divider is applied to.
        setDivider(ContextCompat.getDrawable(requireContext(), R.drawable.base_divider_preference));
        return view;
    }
}
