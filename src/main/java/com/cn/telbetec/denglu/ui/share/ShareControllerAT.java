/*
 * Hosts the two share lists in a tabbed ViewPager and lets the user open sharing or clear shared
 * data. Both ShareListFragment pages use this activity's ShareAccountViewModel, so the started
 * flag set here and the query results observed here apply to them too. When the user has no share
 * pair, a guide dialog appears; its result reaches onDialogResult, and button 0 creates the share
 * keys through enableShare. The menu's clear action calls loadQueryResult, whose loading, result
 * and error LiveData return to onShareEnabledResult, onAccountsResult and onError.
 */
package com.cn.telbetec.denglu.ui.share;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.gardelin.ui.browse.WebPageActivity;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.ui.member.MemberInterceptDialog;
import com.google.android.material.tabs.TabLayout;

import app.database2.DataCenter;

import app.util.ToastUtils;

import adapter.PageFragmentAdapter;

import dialog.DialogUtils;
import listener.OnDialogResultListener;

import observer.ApiObserver;
import rx.ErrorConsumer3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareControllerAT extends BaseActivity2 implements OnDialogResultListener {
    private List<ShareListFragment> fragments = new ArrayList<>();
    private ViewPager pager;

    private ShareAccountViewModel shareViewModel;

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .enableDarkMode()
                .setTransparent(true)
                .setFlatten(true)
                .setMenu(R.menu.share_toolbar_menu, this::onMenuItemSelected)
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT);
    }

    /**
     * Only an expired membership blocks entry; unlike Share2OthersAT.launch, no share pair is
     * required here.
     */
    public static void launch(@NonNull FragmentActivity activity) {
        if (DataCenter.getUser().isMemberExpired()) {
            MemberInterceptDialog.show(activity);
            return;
        }
        activity.startActivity(new Intent(activity, ShareControllerAT.class));
    }

    @Override
    public void onDialogResult(DialogFragment fragment, int whichButton) {
        // Only button 0 starts key creation.
        if (whichButton == 0) {
            enableShare(fragment);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.a_share_controller;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        shareViewModel = new ViewModelProvider(this).get(ShareAccountViewModel.class);
        String[] titles = getResources().getStringArray(R.array.shareArrays);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        pager = findViewById(R.id.viewPager);
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), 0, true);
        tabLayout.addTab(tabLayout.newTab().setText(titles[1]), 1, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Any page after the first calls binding.lock(), and returning to page 0 calls
                // binding.unlock().
                if (position > 0) {
                    binding.lock();
                } else {
                    binding.unlock();
                }
            }
        });
        fragments = new ArrayList<>();
        // The first tab holds OTHER_ME and the second ME_OTHER, the reverse of their numeric
        // values (OTHER_ME = 1, ME_OTHER = 0).
        fragments.add(ShareListFragment.newInstance(ShareListType.OTHER_ME));
        fragments.add(ShareListFragment.newInstance(ShareListType.ME_OTHER));
        pager.setAdapter(new PageFragmentAdapter<>(fragments, titles, getSupportFragmentManager()));
        tabLayout.setupWithViewPager(pager);
        // ShareListFragment.onResume loads its list only when started is true; without a pair, the
        // guide dialog is shown instead.
        shareViewModel.started = DataCenter.getUser().hasSharePair();
        if (!shareViewModel.started) {
            ShareGuideDialog.showGuide(getSupportFragmentManager());
        }
        shareViewModel.queryLoading.observe(this, this::onShareEnabledResult);
        shareViewModel.queryResult.observe(this, this::onAccountsResult);
        shareViewModel.queryError.observe(this, this::onError);
    }

    private void enableShare(DialogFragment dialog) {
        // The ApiObserver shows progress with the create_share_pair text. On true, the user gets a
        // non-cancelable notice with a guide button, started becomes true and the guide dialog is
        // dismissed; false only shows an error toast.
        addDisposable(UserAccountApi.getInstance().createSharedAccountKeys()
                .subscribeWith(new ApiObserver<Boolean>(this, R.string.create_share_pair) {
                    @Override
                    public void onSuccess(@NonNull Boolean success) {
                        if (success) {
                            DialogUtils.builder(ShareControllerAT.this)
                                    .setCancelable(false)
                                    .setMessage(R.string.share_opened_tips)
                                    .setPositiveButton(R.string.instructions_for_use, this::onGuideClick)
                                    .show();
                            shareViewModel.started = true;
                            dialog.dismiss();
                        } else {
                            ToastUtils.showError(R.string.field_enable_share);
                        }
                    }

                    private void onGuideClick(DialogInterface dialog, int which) {
                        WebPageActivity.start(ShareControllerAT.this, ShareControllerAT.this.getString(R.string.instructions_for_use), "https://www.share-vault.example/account_share_guide.html");
                    }
                }));
    }

    private void onShareEnabledResult(Boolean enabled) {
        // true shows the progress dialog after a delay, and false dismisses it.
        if (enabled) {
            showDialogDelayed(R.string.create_share_pair);
        } else {
            dismissDialog();
        }
    }

    private void onAccountsResult(Boolean success) {
        if (success) {
            ToastUtils.showSuccess(R.string.clear_share_success);
            // Emptying firstAccounts clears the OTHER_ME page, which observes that LiveData; the
            // ME_OTHER page keeps its list.
            shareViewModel.firstAccounts.setValue(Collections.emptyList());
        } else {
            ToastUtils.showError(R.string.clear_share_failed);
        }
    }

    private void onError(Throwable throwable) {
        // A new ErrorConsumer3 is built for each error.
        new ErrorConsumer3(this, ToastUtils::showError).accept(throwable);
    }

    private void onClearConfirmed(DialogInterface dialog, int which) {
        // Confirming starts the query whose outcome onAccountsResult and onError report.
        shareViewModel.loadQueryResult();
    }

    private boolean onMenuItemSelected(@NonNull MenuItem item) {
        // Items one and two open web pages, and three asks for confirmation before clearing; any
        // other id returns false.
        switch (item.getItemId()) {
            case R.id.one:
                WebPageActivity.start(this, getString(R.string.terms_of_agreement), "https://www.share-vault.example/account_share_agreement.html");
                break;
            case R.id.two:
                WebPageActivity.start(this, getString(R.string.instructions_for_use), "https://www.share-vault.example/account_share_guide.html");
                break;
            case R.id.three:
                DialogUtils.showConfirmDialog(this, R.string.whether_clear_account_data, R.string.confirm, this::onClearConfirmed);
                break;
            default:
                return false;
        }
        return true;
    }
}
