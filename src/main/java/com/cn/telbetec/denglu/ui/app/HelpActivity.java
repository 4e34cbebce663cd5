/*
 * Lists help questions with their answers in a RecyclerView built from two parallel string arrays,
 * and scrolls to the end after an item expands. A button opens the user manual as a web page. The
 * class also holds the contact dialog shared with FeedbackActivity, whose confirm action calls
 * AboutActivity.openQqService.
 */
package com.cn.telbetec.denglu.ui.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.dialog.DialogUtils;
import com.cn.gardelin.ui.browse.WebActivity;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.SlideActivity;
import com.cn.telbetec.denglu.ui.adapter.HelpListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends SlideActivity {
    @Override
    public boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.act_contact) {
            showContactDialog(this);
            return true;
        }
        return super.handleMenuItem(item);
    }

    /**
     * Package-private and static so FeedbackActivity can call it with its own activity, which the
     * confirm lambda captures.
     */
    static void showContactDialog(@NonNull Activity activity) {
        DialogUtils.showConfirmDialog(activity, R.string.mail_my_qq_group, R.string.join_now, (dialog, which) -> AboutActivity.openQqService(activity));
    }

    private List<SparseArray<String>> helpItems;

    @Override
    public int getLayoutId() {
        return R.layout.help_layout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help_menu, menu);
        return true;
    }

    private void loadHelpItems() {
        // Builds a new list on every call, so repeated calls never append duplicates.
        helpItems = new ArrayList<>();
        String[] questions = getResources().getStringArray(R.array.questions);
        String[] answers = getResources().getStringArray(R.array.answers);
        // Questions and answers are paired by index, so answers must have at least as many entries
        // as questions or answers[i] throws.
        for (int i = 0; i < questions.length; i++) {
            SparseArray<String> ques = new SparseArray<>();
            // Each item stores the question at key 0, the answer at key 1 and the constant "B" at
            // key 2.
            ques.put(0, questions[i]);
            ques.put(1, answers[i]);
            ques.put(2, "B");
            helpItems.add(ques);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.help_center);
        RecyclerView recyclerView = findView(R.id.help_recyclerview);
        // Loads the items before the adapter is created, so the adapter receives a filled list.
        loadHelpItems();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        HelpListAdapter adapter = new HelpListAdapter(helpItems);
        recyclerView.setAdapter(adapter);
        // After a 300 ms delay, scrolls to the last item whichever item expanded; with 10 items it
        // scrolls to position 9.
        adapter.setOnExpandListener(view -> view.postDelayed(() -> {
            int size = helpItems.size() - 1;
            recyclerView.smoothScrollToPosition(size);
        }, 300));

        View helpBtn = findView(R.id.help_btn);
        helpBtn.setOnClickListener(v -> WebActivity.open(HelpActivity.this, getString(R.string.tag_user_manual), "https://www.app.example/userm.html"));
    }
}
