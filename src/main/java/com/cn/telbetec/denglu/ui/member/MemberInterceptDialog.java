/*
 * Bottom dialog that shows the member benefits in a horizontal list and offers to open the member
 * center. Close only dismisses; open dismisses and launches MemberActivity from the host activity.
 * show() displays it at once under the "OpenGuideDialog" tag, unless a MemberInterceptDialog with
 * that tag already exists.
 */
package com.cn.telbetec.denglu.ui.member;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.MemberFunctionAdapter;

import app.util.DrawableUtils;

import com.cn.zenlenix.dialog.BaseBottomDialog;
import com.cn.telbetec.denglu.R;

public class MemberInterceptDialog extends BaseBottomDialog {


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_member_intercept;
    }

    @Override
    protected boolean isCancelOnTouchOutside() {
        return true;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_benefits);
        recyclerView.setNestedScrollingEnabled(false);
        // Nested scrolling is disabled and the over-scroll glow is turned off, so the list scrolls
        // only within its own bounds.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The tag label gets a rounded background of radius 8 in the given blue color.
        view.findViewById(R.id.txt_tag).setBackground(DrawableUtils.createRoundedDrawable(8,
                androidx.core.content.ContextCompat.getColor(requireContext(),
                        R.color.color_FF62A8EA))
        );

        MemberFunctionAdapter functionAdapter = new MemberFunctionAdapter(requireActivity());
        new GridLayoutManager(requireContext(), 4);
        // Benefits scroll horizontally, as they do on the member screen.
        LinearLayoutManager functionLayout = new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(functionLayout);
        recyclerView.setAdapter(functionAdapter);

        Button cancelBtn = view.findViewById(R.id.btn_cancel);
        BaseBottomDialog.applyRoundedButtonStyle(cancelBtn);
        cancelBtn.setOnClickListener(this::onCloseClick);

        Button openBtn = view.findViewById(R.id.btn_open_member);
        openBtn.setOnClickListener(this::onOpenMemberClick);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onOpenMemberClick(View v) {
        dismiss();
        // The member screen is started from the host activity once this dialog is dismissed.
        MemberActivity.launch(requireActivity());
    }

    public static void show(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment old = manager.findFragmentByTag("OpenGuideDialog");
        if (old instanceof MemberInterceptDialog) {
            // nothing to do
        } else {
            // Shown at once with the standard DialogFragment show, without the delayed add that
            // MemberAgreeDialog uses.
            new MemberInterceptDialog().show(manager, "OpenGuideDialog");
        }
    }
}
