/*
 * Navigation host fragment whose root view is a WindowInsetsFrameLayout, so insets are requested
 * again whenever a destination view is added.
 */
package com.cn.zenlenix.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

public class NavHostFixFragment extends NavHostFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final FrameLayout frameLayout = new WindowInsetsFrameLayout(inflater.getContext());
        // Gives the container the fragment's own id, so child destination fragments are placed in
        // this view.
        frameLayout.setId(getId());
        return frameLayout;
    }
}
