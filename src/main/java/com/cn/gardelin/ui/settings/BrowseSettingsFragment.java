/*
 * Preference screen for browsing options, stored in a preference file named "e" and mirrored into
 * BrowseSettings. onCreatePreferencesFix wires three preferences: a switch whose state is copied
 * into BrowseSettings, a search engine entry that opens a single-choice dialog, and a cache entry
 * whose summary shows the WebView cache size. Cache size and cache clearing run on RxJava io
 * threads, and their results are applied on the main thread. Every subscription goes into
 * compositeDisposable, which onDestroy disposes. The cache summary also acts as state: while it
 * equals the default text, clearing is refused.
 */
package com.cn.gardelin.ui.settings;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import dialog.DialogUtils;
import app.util.ToastUtils;
import app.util2.FileSizeUtils;
import app.util2.WebViewUtils;

import com.cn.zenlenix.app.BasePreferenceFragment;
import com.cn.zenlenix.widget.TextPreference;
import com.cn.gardelin.R;
import com.cn.gardelin.data.local.BrowseSettings;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class BrowseSettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener {

    /**
     * Index into searchEngineEntries; it is kept in step with BrowseSettings so the choice
     * dialog opens on the current engine.
     */
    private int selectedEngineIndex;
    private String[] searchEngineEntries;
    private SwitchPreferenceCompat switchPreference;
    private Preference clearCachePreference;
    private TextPreference searchEnginePreference;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Sums the sizes of WebViewUtils.cachePaths off the main thread, then shows the formatted
     * result in the cache summary.
     */
    private void loadCacheSize() {
        compositeDisposable.add(Observable.just(WebViewUtils.cachePaths)
                .map(FileSizeUtils::getTotalSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateCacheSizeSummary)
        );
    }

    private void updateCacheSizeSummary(String size) {
        // A size of "0B" shows the default summary instead of a size, and canClearCache later
        // reads that exact text as meaning there is nothing to clear.
        if (size.equals("0B")) {
            clearCachePreference.setSummary(R.string.browse_summary_delete_browsing_cache);
        } else {
            clearCachePreference.setSummary(getString(R.string.browse_cache_size) + size);
        }
    }

    private boolean onSwitchClicked(Preference preference) {
        if (preference == switchPreference) {
            BrowseSettings.getInstance().setSafeVerifyEnabled(switchPreference.isChecked());
        }
        // Returning false leaves the click unconsumed, so the preference framework keeps
        // processing it.
        return false;
    }

    private void onEngineSelected(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which is the position in searchEngineEntries, and keeping it lets the dialog reopen with
        // this engine checked.
        selectedEngineIndex = which;
        BrowseSettings.getInstance().setEngine(selectedEngineIndex);
        searchEnginePreference.setText(searchEngineEntries[which]);
    }

    private boolean canClearCache(CharSequence s) {
        if (s.toString().equals(getString(R.string.browse_summary_delete_browsing_cache))) {
            ToastUtils.show(R.string.browse_toast_no_cache_to_clear);
            return false;
        }
        return true;
    }

    /**
     * Takes the summary only so it fits as the map step on the summary stream; the result comes
     * from WebViewUtils.clearCache.
     */
    private static Boolean clearCache(CharSequence summary) {
        return WebViewUtils.clearCache();
    }

    private void onClearCacheResult(Boolean result) {
        if (result) {
            ToastUtils.show(R.string.browse_toast_clear_success);
            clearCachePreference.setSummary(R.string.browse_summary_delete_browsing_cache);
        } else {
            ToastUtils.show(R.string.browse_toast_clear_failed);
        }
    }

    @Override
    public void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, String rootKey) {
        // The file name must be set before setPreferencesFromResource, so the inflated preferences
        // read and write that file.
        getPreferenceManager().setSharedPreferencesName("e");
        setPreferencesFromResource(R.xml.browse_settings, rootKey);

        searchEnginePreference = findPreference("ec");
        clearCachePreference = findPreference("ed");
        switchPreference = findPreference("eb");

        switchPreference.setOnPreferenceClickListener(this::onSwitchClicked);
        clearCachePreference.setOnPreferenceClickListener(this);
        searchEnginePreference.setOnPreferenceClickListener(this);

        selectedEngineIndex = BrowseSettings.getInstance().getEngine();

        searchEngineEntries = getResources().getStringArray(R.array.browse_entries_search_engine);
        // The stored engine index must lie within the entries array, or this lookup throws.
        searchEnginePreference.setText(searchEngineEntries[selectedEngineIndex]);

        loadCacheSize();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing drops pending size or clear results, so they never update the preferences of a
        // destroyed fragment.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == searchEnginePreference) {
            DialogUtils.builder(requireActivity())
                    .setTitle(R.string.browse_select_search_engine)
                    .setSingleChoiceItems(searchEngineEntries, selectedEngineIndex,
                            this::onEngineSelected)
                    .show();
            return true;
        }

        if (preference == clearCachePreference) {
            // The check runs on the main thread, the clearing itself on an io thread.
            compositeDisposable.add(Observable.just(clearCachePreference.getSummary())
                    .filter(this::canClearCache)
                    .observeOn(Schedulers.io())
                    .map(BrowseSettingsFragment::clearCache)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onClearCacheResult)
            );
        }

        // The engine click reports true as handled; the cache click and any other preference fall
        // through to false.
        return false;
    }
}
