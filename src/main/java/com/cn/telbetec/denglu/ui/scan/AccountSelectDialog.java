/*
 * Bottom-sheet picker built by chaining setContentRes, setSelectedIndex, setAccountNames and the
 * listener setter, then showDialog. When the view is created, initView reads the names from the
 * argument Bundle, binds them to a vertical list, and marks the preselected row once the list has
 * laid out. A tap reports the row position to the listener and closes the sheet. The title
 * resource and index are plain fields, not arguments, so a zero title makes the sheet dismiss
 * itself instead of building the list.
 */
package com.cn.telbetec.denglu.ui.scan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.dialog.BaseBottomDialog;
import com.cn.telbetec.denglu.R;

import java.util.ArrayList;

import adapter.InitialAvatarAdapter;

/**
 * Bottom sheet listing account names; arguments must be set with setAccountNames before showing,
 * or initView throws.
 */
public class AccountSelectDialog extends BaseBottomDialog {
    @StringRes
    private int contentRes;
    /**
     * Defaults to 0. It indexes the list's current child views, not the adapter data.
     */
    private int selectedIndex;
    private RecyclerView recyclerView;
    private OnAccountSelectedListener listener;

    /**
     * The listener is called before dismiss, because onDismiss clears the listener field.
     */
    private void onAccountClicked(View child, int position) {
        if (listener != null) {
            listener.onAccountSelected(position);
        }
        dismiss();
    }

    /**
     * Runs from a post in initView, so the list has laid out its children before getChildAt is
     * called.
     */
    private void highlightSelected(InitialAvatarAdapter adapter) {
        View child = recyclerView.getChildAt(selectedIndex);
        adapter.checkRadio(child);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_select_account;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.rv_content);
        TextView contentView = view.findViewById(R.id.tv_title);
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalStateException("call AccountSelectDialog$setSelectedContent to set arguments");
        }
        // With no title resource set, the sheet closes right away and no adapter is attached.
        if (contentRes == 0) {
            dismiss();
            return;
        }
        contentView.setText(contentRes);
        ArrayList<String> strings = args.getStringArrayList("selectContents");
        InitialAvatarAdapter adapter = new InitialAvatarAdapter(strings);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((child, position) -> onAccountClicked(child, position));
        // Posting defers the highlight until after the first layout pass; called directly, the
        // list would have no child views yet.
        recyclerView.post(() -> highlightSelected(adapter));
    }

    public AccountSelectDialog setSelectedIndex(int position) {
        selectedIndex = position;
        return this;
    }

    public AccountSelectDialog setOnAccountSelectedListener(@NonNull OnAccountSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The names go into the arguments under "selectContents", the same key initView reads.
     */
    public AccountSelectDialog setAccountNames(@NonNull ArrayList<String> contents) {
        Bundle args = new Bundle();
        args.putStringArrayList("selectContents", contents);
        setArguments(args);
        return this;
    }

    public AccountSelectDialog setContentRes(@StringRes int contentRes) {
        this.contentRes = contentRes;
        return this;
    }

    /**
     * Shows the dialog only when the manager's state is not saved yet, since a commit after
     * onSaveInstanceState would throw.
     */
    public void showDialog(FragmentManager fm) {
        if (!fm.isStateSaved()) {
            show(fm, "AccountSelect");
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Dropping the listener and list reference after dismissal stops the sheet from keeping
        // the host's callback or the old view tree.
        listener = null;
        recyclerView = null;
    }

    /**
     * The position passed is the tapped adapter row, which callers use to index their own parallel
     * lists.
     */
    public interface OnAccountSelectedListener {
        void onAccountSelected(int position);
    }
}
