/*
 * Shows a four-column grid of preset account templates, built from parallel resource arrays,
 * beside a letter index bar for quick scrolling. loadTemplates creates both the template list and
 * the distinct index letters. Tapping a template opens AddAccountActivity with it and closes this
 * screen. Touching a letter scrolls to the first template whose stored letter matches.
 */
package com.cn.telbetec.denglu.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backup.AccountSorter;

import app.util.ValidateUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.AccountTemplate;
import com.cn.telbetec.denglu.ui.SlideActivity;
import com.cn.telbetec.denglu.ui.adapter.AccountCommonAdapter;
import com.cn.telbetec.denglu.util.LetterComparator;
import com.cn.telbetec.denglu.util.TemplateComparator;
import com.cn.telbetec.denglu.widget.IndexBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonAccountActivity extends SlideActivity {
    private List<String> letters;
    private List<AccountTemplate> templates;
    private AccountCommonAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.title_common_account);
        IndexBarView indexBarView = (IndexBarView) findView(R.id.index_view);
        recyclerView = (RecyclerView) findView(R.id.rv_accounts);
        Button addCustom = (Button) findView(R.id.btn_add_custom);
        addCustom.setOnClickListener(new AddCustomClickListener(this));
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        // Must run before setLetters and the adapter constructor, because both read the lists this
        // call creates.
        loadTemplates();
        indexBarView.setLetters(letters);
        adapter = new AccountCommonAdapter(templates);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((v, pos) -> {
            Intent intent = new Intent(CommonAccountActivity.this, AddAccountActivity.class);
            intent.putExtra("account_template", templates.get(pos));
            startActivity(intent);
            // finish removes this picker, so it does not stay underneath the add screen.
            finish();
        });
        indexBarView.setOnLetterChangeListener(text -> {
            // -1 means no template carries that letter, so the touch is ignored.
            int position = adapter.findPositionByLetter(text);
            if (position == -1) {
                return;
            }
            // GridLayoutManager extends LinearLayoutManager, so with the grid set above this
            // branch is taken and the matching item is pinned to the top with zero offset. Other
            // managers only scroll the item into view.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                linearLayoutManager.scrollToPositionWithOffset(position, 0);
            } else {
                recyclerView.getLayoutManager().scrollToPosition(position);
            }
        });
    }

    /**
     * Derives the index letter from the first character of the name. A digit gives "#". Otherwise
     * the AccountSorter sort key is cut to its first character and uppercased, so a key of "zhang"
     * gives "Z". An empty name throws at substring(0, 1).
     */
    private String getIndexLetter(String name) {
        String letter = AccountSorter.toSortKey(name.substring(0, 1));
        if (ValidateUtils.isNumeric(name.substring(0, 1))) {
            return "#";
        }
        if (letter.length() > 1) {
            return String.valueOf(letter.charAt(0)).toUpperCase();
        }
        return letter.toUpperCase();
    }

    private void loadTemplates() {
        String[] accountNames = getResources().getStringArray(R.array.common_names);
        String[] labelNames = getResources().getStringArray(R.array.common_labels);
        int[] labelIndexes = getResources().getIntArray(R.array.common_label_indexes);
        String[] websites = getResources().getStringArray(R.array.common_websites);
        letters = new ArrayList<>();
        templates = new ArrayList<>(accountNames.length);
        // The four resource arrays are read in parallel by i, so each must have at least as many
        // entries as common_names or the loop throws.
        for (int i = 0; i < accountNames.length; i++) {
            AccountTemplate template = new AccountTemplate();
            template.setAccountName(accountNames[i]);
            template.setLabelIndex(labelIndexes[i]);
            template.setLabelName(labelNames[i]);
            template.setWebSite(websites[i]);

            String letter = getIndexLetter(accountNames[i]);
            // Each letter is kept once, in first-seen order until the sort below.
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
            template.setFirstLatin(letter);
            templates.add(template);
        }
        // Both lists are sorted after the loop. The adapter receives the sorted templates, so
        // click positions and findPositionByLetter results refer to this sorted order.
        Collections.sort(letters, new LetterComparator());
        Collections.sort(templates, new TemplateComparator());
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_common_account;
    }
}
