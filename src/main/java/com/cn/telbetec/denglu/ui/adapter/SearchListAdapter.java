/*
 * Lists account entries using the row layout, view holder, styling helper and overflow menu
 * listener from AccountListAdapter. Each row shows the account name, the web site in the user-name
 * slot, and a letter badge styled by position. The context for styling is captured in
 * onCreateViewHolder, so it is set before any bind reads it.
 */
package com.cn.telbetec.denglu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.cn.zenlenix.ui.BaseRecyclerAdapter;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.AccountEntity;

import java.util.List;

public class SearchListAdapter extends BaseRecyclerAdapter<AccountListAdapter.AccountViewHolder> {

    private List<AccountEntity> accounts;
    private Context context;

    public SearchListAdapter(List<AccountEntity> accounts) {
        this.accounts = accounts;
    }

    @Override
    public void onBindViewHolder(@NonNull AccountListAdapter.AccountViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        AccountEntity account = accounts.get(position);
        holder.nameView.setText(account.getAccountName());
        holder.userNameView.setText(account.getWebSite());
        AccountListAdapter.applyItemStyle(context, holder.background, position, holder.letterView);
        holder.letterView.setBackground(holder.background);
        // An empty account name shows no letter, since there is no first character to take.
        holder.letterView.setText(account.getAccountName().isEmpty() ? "" : account.getAccountName().substring(0, 1).toUpperCase());
        // A fresh menu listener for this row's account replaces the one left by an earlier bind of
        // the recycled holder.
        holder.moreButton.setOnClickListener(new AccountListAdapter.MoreMenuListener(holder.moreButton, accounts.get(position)));
    }

    @NonNull
    @Override
    public AccountListAdapter.AccountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new AccountListAdapter.AccountViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_account, parent, false));
    }

    @Override
    public int getDataCount() {
        return accounts.size();
    }

}
