/*
 * Searches one kind of account (login, custom or wallet, chosen by an intent extra) and shows the
 * matches in a list built for that kind. Each change to the text in the title-bar field goes to
 * filterAccounts. It cancels the pending search, then either clears the list on empty text or
 * starts a delayed Rx chain that queries the DAO on the io scheduler and refills the list on the
 * main thread. Tapping a row opens that account's detail screen with request code 33, and an OK
 * result reruns the current search so edits show up.
 */
package com.cn.telbetec.denglu.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.zenlenix.widget.BaseItemAdapter;
import com.cn.zenlenix.widget.BaseRecyclerView;
import com.cn.zenlenix.widget.TitleBar;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.CustomAccount;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.ui.account.custom.AccountDetail_CustomAT;
import com.cn.telbetec.denglu.ui.account.login.AccountDetail_LoginAT;
import com.cn.telbetec.denglu.ui.account.wallet.AccountDetail_WalletAT;
import com.cn.telbetec.denglu.ui.adapter.AccountLoginAdapter;
import com.cn.telbetec.denglu.ui.adapter.CustomAccountAdapter;
import com.cn.telbetec.denglu.ui.adapter.WalletListAdapter;
import com.cn.telbetec.denglu.ui.main.accounts.CustomAccountFragment;
import com.cn.telbetec.denglu.widget.ClearEditText;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;

import app.util.DensityUtils;
import ui.EditTextUtil;
import app.util.KeyboardUtils;

import app.backup.AccountSorter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.database2.DataCenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchAccountActivity extends BaseActivity2 {

    private BaseRecyclerView recyclerView;
    private BaseItemAdapter adapter;
    /**
     * Read once from the intent extra, defaulting to 0; 0 is login, 1 custom and 2 wallet,
     * matching the branches of setupList and filterAccounts.
     */
    private int accountType;
    /**
     * These three final lists are the ones passed to the adapters in setupList; only the one for
     * accountType is ever filled, and the show methods refill it in place instead of reassigning
     * it.
     */
    private final List<LoginAccount> loginAccounts = new ArrayList<>();
    private final List<WalletAccount> walletAccounts = new ArrayList<>();
    private final List<CustomAccount> customAccounts = new ArrayList<>();
    private ClearEditText searchEdit;
    private TextWatcher textWatcher;
    private final Handler handler = new Handler();
    /**
     * Each keystroke disposes the waiting chain, so only text left unchanged for the full 500 ms
     * reaches the database.
     */
    private int searchDelayMillis = 500;
    /** The search in flight; a new keystroke cancels it, so only the latest text's results show. */
    private Disposable searchDisposable;
    /**
     * One comparator instance is reused by every login search; sortLoginAccounts overwrites its
     * key before each sort.
     */
    private AccountSorter.KeySorter comparator = new AccountSorter.KeySorter();

    /**
     * Login and wallet use a single vertical column, while custom accounts use a two-column
     * staggered grid with extra padding and a spacing decoration; the empty view and the chosen
     * adapter are attached last.
     */
    private void setupList(View emptyView) {
        switch (accountType) {
            case 0: {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new AccountLoginAdapter(loginAccounts, this);
                adapter.setOnItemClickListener(this::openLoginDetail);
            }
            break;

            case 2: {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new WalletListAdapter(walletAccounts);
                adapter.setOnItemClickListener(this::openWalletDetail);

            }
            break;

            case 1: {
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);

                recyclerView.setClipToPadding(false);
                // Half of 11 dp in pixels: at density 2.0 that is 22 / 2 = 11 px, added to the
                // left, top and right padding while the bottom keeps its own; clip-to-padding is
                // off so rows scroll through the added space.
                int space = DensityUtils.dp2px(this, 11.0F) / 2;
                recyclerView.setPadding(recyclerView.getPaddingLeft() + space, recyclerView.getPaddingTop() + space
                        , recyclerView.getPaddingRight() + space, recyclerView.getPaddingBottom());
                // The same half-gap value is handed to the grid's item decoration alongside the
                // padding above.
                recyclerView.addItemDecoration(new CustomAccountFragment.SpacingDecoration(space));

                adapter = new CustomAccountAdapter(customAccounts);
                adapter.setOnItemClickListener(this::openCustomDetail);
            }
            break;

            default:
                break;
        }
        recyclerView.setEmptyView(emptyView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Each open method passes the tapped row's uid and position to its detail screen; 33 is the
     * request code onActivityResult matches to rerun the search.
     */
    private void openLoginDetail(View view, int position) {
        LoginAccount account = loginAccounts.get(position);
        AccountDetail_LoginAT.start(this, account.uid, position, 33);
    }

    private void openCustomDetail(View itemView, int position) {
        CustomAccount account = customAccounts.get(position);
        AccountDetail_CustomAT.start(this, account.uid, position, 33);
    }

    private void openWalletDetail(View view, int position) {
        WalletAccount account = walletAccounts.get(position);
        AccountDetail_WalletAT.start(this, account.uid, position, 33);
    }

    /**
     * Copies the results into the final list handed to the adapter in setupList and redraws every
     * row; the search chain calls it on the main thread.
     */
    private void showLoginAccounts(List<LoginAccount> loginAccounts) {
        this.loginAccounts.clear();
        this.loginAccounts.addAll(loginAccounts);
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs on the computation scheduler and sorts the list in place with the shared comparator
     * keyed by the lowercased search text, then returns that same list.
     */
    private List sortLoginAccounts(String keyword, List<LoginAccount> results) {
        comparator.key = keyword;
        Collections.sort(results, comparator);
        return results;
    }

    /**
     * Runs on the io scheduler: the DAO search returns the matches, then each account gets its
     * linked apps from a separate lookup by uid, so a search with n hits costs n + 1 queries.
     */
    private static List queryLoginAccounts(String keyword) {
        List<LoginAccount> accounts = DataCenter.getLoginAccountDao().searchAccounts(keyword);
        for (LoginAccount account : accounts) {
            account.linkApps = DataCenter.getLoginAccountDao().findLinkedApps(account.uid);
        }
        return accounts;
    }

    private void showWalletAccounts(List<WalletAccount> walletAccounts) {
        this.walletAccounts.clear();
        this.walletAccounts.addAll(walletAccounts);
        adapter.notifyDataSetChanged();
    }

    private static List queryWalletAccounts(String keyword) {
        return DataCenter.getWalletAccountDao().searchAccounts(keyword);
    }

    private void showCustomAccounts(List<CustomAccount> customAccounts) {
        this.customAccounts.clear();
        this.customAccounts.addAll(customAccounts);
        adapter.notifyDataSetChanged();
    }

    private static List queryCustomAccounts(String keyword) {
        return DataCenter.getCustomAccountDao().searchAccounts(keyword);
    }


    /**
     * Each keystroke starts a new delayed chain; the 500 ms delay defers the query, and
     * filterAccounts cancels the chain before, so an older result never arrives.
     */
    private void searchCustomAccounts(String keyword) {
        addDisposable(searchDisposable = Observable.just(keyword)
                .delay(searchDelayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(SearchAccountActivity::queryCustomAccounts)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showCustomAccounts));
    }

    /**
     * Same delayed chain as the other two, plus a sort step: results move from the io thread to
     * the computation scheduler before reaching the main thread. The lambda captures this chain's
     * own keyword, so the sort key matches the text the query used.
     */
    private void searchLoginAccounts(String keyword) {
        addDisposable(searchDisposable = Observable.just(keyword)
                .delay(searchDelayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(SearchAccountActivity::queryLoginAccounts)
                .observeOn(Schedulers.computation())
                .map(results -> sortLoginAccounts(keyword, results))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLoginAccounts));
    }

    /**
     * Wallet results are shown in the order the DAO returns them; only login results are
     * re-sorted.
     */
    private void searchWalletAccounts(String keyword) {
        addDisposable(searchDisposable = Observable.just(keyword)
                .delay(searchDelayMillis, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .map(SearchAccountActivity::queryWalletAccounts)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showWalletAccounts));
    }

    /**
     * Disposing first drops a result for text that has since changed, even one whose query has
     * already finished. Empty text clears the list at once with no query, so the screen starts
     * blank.
     */
    private void filterAccounts(String filterContent) {
        if (searchDisposable != null) searchDisposable.dispose();
        if (TextUtils.isEmpty(filterContent)) {
            switch (accountType) {
                case 0:
                    loginAccounts.clear();
                    break;

                case 2:
                    walletAccounts.clear();
                    break;

                case 1:
                    customAccounts.clear();
                    break;
            }
            adapter.notifyDataSetChanged();
            return;
        }
        // Lowercasing happens once here, so the DAO query and the login sort key both see "Mail"
        // as "mail".
        filterContent = filterContent.toLowerCase();
        switch (accountType) {
            case 0:
                searchLoginAccounts(filterContent);
                break;

            case 2:
                searchWalletAccounts(filterContent);
                break;

            case 1:
                searchCustomAccounts(filterContent);
                break;
        }
    }

    /**
     * Pass 0, 1 or 2 as in setupList; the fade pair set here is repeated in finish so entry and
     * exit animate alike.
     */
    public static void start(Activity activity, int accountType) {
        Intent intent = new Intent(activity, SearchAccountActivity.class);
        intent.putExtra("accountType", accountType);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every detail screen is started with request code 33; on OK the field's current text is
        // searched again, and filterAccounts cancels any chain still pending.
        if (requestCode == 33 && resultCode == Activity.RESULT_OK) {
            String filterContent = searchEdit.getTextString();
            filterAccounts(filterContent);
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the watcher keeps text changes during teardown from starting new searches.
        searchEdit.removeTextChangedListener(textWatcher);
        super.onDestroy();
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Must be set before setupList and the hint below, which branch on it and use it as an
        // index into accountTypes, so it must fall within that array.
        accountType = getIntent().getIntExtra("accountType", 0);

        TitleBar titleBar = findView(R.id.title_bar);
        titleBar.getLeftButton().setOnClickListener(this::onBackClick);

        View statusBar = findViewById(R.id.status_bar);
        // The status-bar view takes the title bar's colour, and both elevations are zeroed so no
        // shadow splits them.
        statusBar.setBackgroundColor(titleBar.getBackgroundColor());
        SystemUiUtils.bindInsetHeight(statusBar, this);

        ViewCompat.setElevation(statusBar, 0f);
        ViewCompat.setElevation(titleBar, 0f);

        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(this, 2131951860);
        // The search field is built in code inside a theme wrapper and placed in the title bar's
        // centre; its hint names the account type, so index 1 picks the second entry of
        // accountTypes.
        searchEdit = new ClearEditText(themeWrapper);
        String[] accountTypes = getResources().getStringArray(R.array.accountTypes);
        searchEdit.setHint(getString(R.string.search_accounts, accountTypes[accountType]));
        searchEdit.setDrawableRight(R.drawable.ic_search);
        titleBar.setSomeTextStyle(searchEdit);
        searchEdit.addTextChangedListener(textWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // filter
                String filterContent = s.toString().trim();
                // Trimming makes whitespace-only input count as empty, which clears the list.
                filterAccounts(filterContent);
            }
        });
        searchEdit.setGravity(Gravity.CENTER);
        titleBar.addCenterView(searchEdit);

        View emptyView = findView(R.id.empty_list);
        recyclerView = findView(R.id.recycler_view);
        setupList(emptyView);

        // Focus goes to the field first, and the keyboard is hidden 200 ms later, so the cursor
        // stays in the field without the keyboard covering the list.
        EditTextUtil.requestFocus(searchEdit);
        handler.postDelayed(this::hideKeyboard, 200L);
    }

    private void hideKeyboard() {
        KeyboardUtils.hideSoftInputForActivity(this);
    }

    private void onBackClick(View v) {
        finish();
    }


    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION);
        getWindow().setSoftInputMode(16);
    }
}
