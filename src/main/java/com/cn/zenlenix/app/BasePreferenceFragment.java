/*
 * Preference screen base that gives every subclass the same list divider drawable.
 */
package com.cn.zenlenix.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cn.zenlenix.R;
import com.takisoft.preferencex.PreferenceFragmentCompat;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set after super.onCreateView has built the list, and set again every time the view is
        // created.
        setDivider(ContextCompat.getDrawable(requireContext(), R.drawable.base_divider_preference));
        return view;
    }
}
