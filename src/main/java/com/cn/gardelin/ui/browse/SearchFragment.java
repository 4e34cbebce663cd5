/*
 * A search panel that edits a url or query in the title bar's center text field and submits it to
 * the activity-scoped BrowseVM, which the activity observes to load the page. Each time it is
 * shown it prefills the current page url, except the home page, with all text selected, and opens
 * the keyboard. Submitting, tapping the body outside the title bar, or tapping clear on an empty
 * field hides the panel and the keyboard.
 */
package com.cn.gardelin.ui.browse;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.widget.TitleBar;
import com.cn.gardelin.R;
import com.cn.gardelin.viewmodel.BrowseVM;

import callback.Dismissible;
import app.util.KeyboardUtils;

@Deprecated
public class SearchFragment extends BaseFragment2 implements Dismissible {
    private BrowseVM viewModel;
    private EditText searchInput;

    public SearchFragment() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.browse_fragment_search;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        View bodyView = findView(R.id.view_browse_search);
        TitleBar titleBar = (TitleBar) findView(R.id.titleBar_search);
        // The layout must give the title bar an EditText as its center view, or this cast throws
        // ClassCastException.
        searchInput = (EditText) titleBar.getCenterText();
        titleBar.getLeftButton().setOnClickListener(this::onClearClick);
        titleBar.getRightButton().setOnClickListener(this::onSearchClick);

        viewModel = new ViewModelProvider(requireActivity()).get(BrowseVM.class);
        bodyView.setOnClickListener(this::onBackClick);

        searchInput.setOnEditorActionListener(this::onEditorAction);
        // The input and both buttons get the same touch handler so drags on them are not taken
        // over by a parent.
        setTouchListeners(titleBar.getCenterText(), titleBar.getLeftButton(), titleBar.getRightButton());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTouchListeners(@NonNull View... views) {
        for (View view : views) {
            view.setOnTouchListener(SearchFragment::onTouchIntercept);
        }
    }

    private void onClearClick(View view) {
        // Clearing takes two taps: the first empties the field and the second, on an empty field,
        // closes the panel; text of only spaces counts as empty.
        if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
            dismissSelf();
        } else {
            searchInput.setText("");
        }
    }

    private void onSearchClick(View view) {
        submitSearch();
    }

    private void onBackClick(View view) {
        dismissSelf();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Only the Go and Search keyboard actions submit; for others, false lets the default
        // editor handling run.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitSearch();
            handled = true;
        }
        // Return true if handled, false otherwise
        return handled;
    }

    private static boolean onTouchIntercept(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            // Get the parent view (container view).
            // Disable touch events from being intercepted by the container.
            view.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // The framework passes false when the fragment is shown, so this branch prepares the panel
        // each time it appears.
        if (!isVisibleToUser) {
            String url = viewModel.getUrl();
            if (!TextUtils.isEmpty(url) && !url.equals("file:///android_asset/home.html")) {
                searchInput.setText(url);
                // Selecting the whole url lets the first keystroke replace it.
                searchInput.setSelection(0, searchInput.getText().toString().length());
            }
            KeyboardUtils.showSoftInput(searchInput);
        }
    }

    private void dismissSelf() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) return;
        fragmentManager.beginTransaction().hide(this).commit();
        //hide soft keyboard
        KeyboardUtils.hideSoftInputForActivity(requireActivity());
    }

    private void submitSearch() {
        // The trimmed text is submitted as is, including an empty string.
        viewModel.submitQuery(searchInput.getText().toString().trim());
        KeyboardUtils.hideSoftInputForActivity(requireActivity());
        dismissSelf();
    }

    @Override
    public void dismiss() {
        dismissSelf();
    }

    @Override
    public boolean isShowing() {
        // Being hidden is how this panel counts as dismissed.
        return !isHidden();
    }
}
