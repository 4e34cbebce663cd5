/*
 * Shows a searchable four-column grid of account templates with a letter index bar, and opens the
 * add-account screen for whichever template is tapped. LoginTemplateViewModel holds the data. Text
 * typed into the title bar's editable center field goes to its search method. Its letters,
 * index-bar visibility and template list feed the index bar, the bar's visibility and the adapter.
 * The index bar asks the adapter for the first position of a letter and moves the grid there.
 * loadTemplates is called last, after the three callbacks are handed to the view model's data.
 */
package com.cn.telbetec.denglu.ui.account;

import android.content.Intent;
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
import com.cn.zenlenix.widget.ToolbarConfig;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.adapter.AccountTemplateAdapter;
import com.cn.telbetec.denglu.widget.IndexBarView;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;

import java.util.Locale;

public class LoginTemplateAT extends BaseActivity2 {
    private LoginTemplateViewModel viewModel;
    private EditText searchEdit;
    private IndexBarView indexBar;
    private AccountTemplateAdapter adapter;
    private TextWatcher textWatcher;
    private BaseRecyclerView recyclerView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_template;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(LoginTemplateViewModel.class);
        titleHelper.setTitle(getString(R.string.title_login_template));
        TitleBar titleBar = findView(R.id.template_title);
        // The search field is the title bar's center view, which buildToolbar makes editable with
        // setCenterEditable; the cast to EditText relies on that.
        searchEdit = (EditText) titleBar.getCenterText();
        searchEdit.setHint(R.string.search_template);
        searchEdit.setGravity(Gravity.CENTER);
        // The watcher is kept in a field so onDestroy can detach it from the search field again.
        searchEdit.addTextChangedListener(textWatcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                viewModel.search(s);
            }
        });

        recyclerView = findView(R.id.recycler_login_template);
        View emptyView = findView(R.id.layout_empty_layout);
        recyclerView.setEmptyView(emptyView);

        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        indexBar = findView(R.id.index_bar_login_template);
        adapter = new AccountTemplateAdapter();
        recyclerView.setAdapter(adapter);
        // The tapped template travels to AddAccount_LoginAT as the "account_template" extra. This
        // screen then finishes, so going back from the new screen skips it.
        adapter.setOnItemClickListener((view, position) -> {
            Intent intent = new Intent(this, AddAccount_LoginAT.class);
            intent.putExtra("account_template", adapter.getItem(position));
            startActivity(intent);
            finish();
        });

        viewModel.getLetters().f(this, items -> {
            indexBar.setLetters(items);
            // The letter listener is set again each time a letter list arrives. A letter for which
            // the adapter returns -1 has no matching template and is ignored.
            indexBar.setOnLetterChangeListener(letter -> {
                final int pos = adapter.getLetterPosition(letter);
                if (pos != -1) {
                    // 对于普通 RecyclerView，滚动到对应首字母的位置
                    layoutManager.C2(pos, 400);
                }
            });
        });

        // The index bar's visibility follows the view model's boolean alone; GONE also removes the
        // space it takes.
        viewModel.getIndexBarVisible().f(this, aBoolean ->
                indexBar.setVisibility(aBoolean ? View.VISIBLE : View.GONE));

        viewModel.getTemplates().f(this, templates -> {
            adapter.setItems(templates);
            // The title becomes the template title string with the list size in parentheses, so
            // with 12 templates it ends in "(12)".
            titleHelper.setTitle(String.format(Locale.getDefault(), "%s(%d)", getString(R.string.title_login_template), templates.size()));
        });

        viewModel.loadTemplates();
    }

    @Override
    protected ToolbarConfig buildToolbar() {
        final ToolbarConfig.Builder builder = new ToolbarConfig.Builder();
        builder.setCenterEditable();
        // The menu click listener always returns false, so no menu click is reported as handled
        // here.
        builder.setMenu(R.menu.login_template, item -> false);
        return builder.build();
    }

    @Override
    protected void configureWindow() {
        setUiFlags(1544);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // textWatcher is only null when initViews never ran.
        if (textWatcher != null) {
            searchEdit.removeTextChangedListener(textWatcher);
        }
    }
}
