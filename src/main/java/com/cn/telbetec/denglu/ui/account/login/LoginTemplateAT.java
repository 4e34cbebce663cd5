/*
 * Shows a searchable four-column grid of login templates with an alphabetical index bar, and hands
 * the picked template to EditAccountLoginAT before closing. Typing in the title bar's centre field
 * passes each edit to LoginTemplateVM.search. The ViewModel answers through three LiveData streams
 * observed in initView: the index letters, a flag for the index bar's visibility, and the template
 * list. The template list also feeds the count shown in the title.
 */
package com.cn.telbetec.denglu.ui.account.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.BaseRecyclerView;
import com.cn.zenlenix.widget.TitleBar;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.adapter.AccountAdapter;
import com.cn.telbetec.denglu.widget.IndexBarView;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;

import java.util.List;
import java.util.Locale;

public class LoginTemplateAT extends BaseActivity2 {


    /**
     * Taken from the title bar's centre text view and cast to EditText, so the layout must supply
     * an editable view there.
     */
    private EditText searchInput;
    private BaseRecyclerView recyclerView;
    private IndexBarView indexBar;
    private AccountAdapter accountAdapter;
    private LoginTemplateVM viewModel;
    /**
     * Kept as a field so onDestroy can unregister the same instance that initView added.
     */
    private TextWatcher textWatcher;

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder().enableDarkMode().build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT, UiConfig.WHITE_NAVIGATION, UiConfig.AUTO_RESIZE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The watcher is set in initView, so a page destroyed before that has none to remove.
        if (textWatcher != null) {
            searchInput.removeTextChangedListener(textWatcher);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_login_template;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The ViewModel is scoped to this activity, so it outlives rotation and loadTemplates runs
        // again on each new initView.
        viewModel = new ViewModelProvider(this).get(LoginTemplateVM.class);

        toolbarHelper.setTitle(this.getString(R.string.user));

        TitleBar titlebar = findView(R.id.titlebar);
        searchInput = (EditText) titlebar.getCenterText();
        searchInput.setHint(R.string.input_search);
        searchInput.setGravity(Gravity.CENTER);
        textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                viewModel.search(s);
            }
        };
        searchInput.addTextChangedListener(textWatcher);

        recyclerView = findView(R.id.recyclerView);
        View emptyView = findView(R.id.empty);
        recyclerView.setEmptyView(emptyView);
        // Four items per row, so adapter position p sits in row p / 4.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);

        indexBar = findView(R.id.indexBarView);
        accountAdapter = new AccountAdapter();
        recyclerView.setAdapter(accountAdapter);

        accountAdapter.setOnItemClickListener((view, position) -> selectAccount(view, position));

        // Observers are bound to this activity's lifecycle, so they stop receiving updates once it
        // is destroyed.
        viewModel.getLetterIndex().observe(this, letters -> bindLetters(gridLayoutManager, letters));
        // A true value shows the index bar and false removes it from layout.
        viewModel.getEmptyState().observe(this, visible -> setIndexBarVisible(visible));
        viewModel.getTemplatesLiveData().observe(this, templates -> showAccountCount(templates));
        // Called on every initView, including after recreation, even though the ViewModel instance
        // is reused.
        viewModel.loadTemplates();
    }

    /**
     * Opens the editor with the template at the clicked adapter position, then finishes so going
     * back from the editor skips this picker.
     */
    private void selectAccount(View view, int position) {
        EditAccountLoginAT.startWithTemplate(LoginTemplateAT.this, accountAdapter.getTemplate(position));
        LoginTemplateAT.this.finish();
    }

    /**
     * indexOfLetter returns -1 when no item starts with that letter, and then nothing scrolls.
     * Otherwise the item is placed 400 px below the top edge. For example, index 12 is row 3 of
     * the grid and lands at that offset.
     */
    private void scrollToLetter(GridLayoutManager layoutManager, String letter) {
        int index = accountAdapter.indexOfLetter(letter);
        if (index != -1) {
            layoutManager.scrollToPositionWithOffset(index, 400);
        }
    }


    /**
     * Runs on every letter-list emission, replacing both the letters and the listener. The
     * listener always scrolls the same layout manager.
     */
    private void bindLetters(GridLayoutManager gridLayoutManager, List letters) {
        indexBar.setLetters(letters);
        indexBar.setOnLetterChangeListener((letter) -> {
            scrollToLetter(gridLayoutManager, letter);
        });
    }

    private void setIndexBarVisible(Boolean visible) {
        indexBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Also retitles the page as the user label followed by the count in parentheses. For example,
     * 12 templates give the label then "(12)", with digits formatted for the default locale.
     */
    private void showAccountCount(List templates) {
        accountAdapter.submitList(templates);
        toolbarHelper.setTitle(String.format(Locale.getDefault(), "%s(%d)",
                getString(R.string.user), templates.size()));
    }

}
