/*
 * Scroll listener that hides the floating button or the speed dial, whichever its constructor
 * received, while the list scrolls down and shows it while the list scrolls up; the other field
 * stays null, hence the null checks.
 */
package com.cn.zenlenix.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.leinardi.android.speeddial.SpeedDialView;

public class ScrollHideListener extends RecyclerView.OnScrollListener {
    private FloatingActionButton fab;
    private SpeedDialView speedDial;

    public ScrollHideListener(@NonNull FloatingActionButton fab) {
        this.fab = fab;
    }

    public ScrollHideListener(@NonNull SpeedDialView speedDial) { this.speedDial = speedDial; }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {
            if (fab != null) fab.hide();
            if (speedDial != null) speedDial.hide();
        } else if (dy < 0) {
            if (fab != null) fab.show();
            if (speedDial != null) speedDial.show();
        }
        // 到底部后显示
        if (!recyclerView.canScrollVertically(1)) {
            if (fab != null) fab.show();
            if (speedDial != null) speedDial.show();
        }
    }
}
