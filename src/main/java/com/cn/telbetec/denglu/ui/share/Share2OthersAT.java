/*
 * Lets the user choose a recipient and share the account passed in the launch intent. launch
 * checks membership and an existing share pair before starting the screen. initView then restores
 * the time unit and verification choices, wires both dropdowns, and connects the recipient search
 * field to ShareUserViewModel, whose LiveData results fill the dropdown adapter. Picking a
 * recipient turns the input into a single chip and stops searching, and removing the chip restores
 * the input. submitShare requires a recipient with a share public key and finishes the screen when
 * the view model reports the share was added.
 */
package com.cn.telbetec.denglu.ui.share;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.gardelin.ui.browse.WebPageActivity;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.member.MemberInterceptDialog;
import com.cn.telbetec.denglu.widget.AutoCompleteTextView2;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputLayout;
import com.cn.telbetec.denglu.R;

import app.database2.DataCenter;

import app.util.DensityUtils;
import app.util.DrawableUtils;
import app.util.KeyboardUtils;
import app.util.LogUtils;
import app.util.ToastUtils;

import ui.EditTextUtil;

import dialog.DialogUtils;

import adapter.SuggestArrayAdapter;

import observer.ApiObserver;
import rx.ErrorConsumer3;

import java.util.List;

public class Share2OthersAT extends BaseActivity2 {
    /**
     * Search watcher; it is attached only while the input is active, so setInputActive adds and
     * removes it, and onDestroy detaches it.
     */
    private TextWatcher watcher;
    /**
     * Holds the account, recipient, time unit and verification flag; as a ViewModel it survives
     * configuration changes, so a chosen shareUser can be redrawn as a chip in initView.
     */
    private ShareUserViewModel viewModel;
    /**
     * Taken from the time input layout's edit text; its trimmed text is what submitShare passes to
     * viewModel.submitShare, and the layout is disabled while the unit is PERMANENT.
     */
    private EditText sharePasswordInput;
    private ChipGroup chipGroup;
    private AutoCompleteTextView2 accountInput;
    private ShareUserAdapter userAdapter;
    private ErrorConsumer3 errorHandler;

    /**
     * The checks run in order: an expired membership shows the intercept dialog, and a user
     * without a share pair is asked to open sharing, which opens ShareControllerAT on confirm.
     * Only when both checks pass does the activity start, with the account under the
     * "ShareAccount" key that initView requires.
     */
    public static void launch(@NonNull FragmentActivity activity, Parcelable account) {
        if (DataCenter.getUser().isMemberExpired()) {
            MemberInterceptDialog.show(activity);
            return;
        }
        if (!DataCenter.getUser().hasSharePair()) {
            DialogUtils.showConfirm(activity, R.string.please_first_open_sharing, (dialog, which) -> ShareControllerAT.launch(activity));
            return;
        }
        Intent intent = new Intent(activity, Share2OthersAT.class);
        intent.putExtra("ShareAccount", account);
        activity.startActivity(intent);
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .enableDarkMode()
                .setMenu(R.menu.share2others_menu, this::onMenuItemSelected)
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT, UiConfig.WHITE_NAVIGATION, UiConfig.AUTO_RESIZE);
        // With resize mode the layout shrinks when the soft keyboard opens instead of the window
        // being panned.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the keyboard and detaches the watcher so no search starts from text changes during
        // teardown.
        KeyboardUtils.hideSoftInputForActivity(this);
        accountInput.removeTextChangedListener(watcher);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys match those read in initView; the bundle restores both choices when the
        // activity is recreated without its ViewModel.
        outState.putBoolean("isSharedPassVisible", viewModel.needVerify);
        outState.putInt("mShareTimeUnit", viewModel.shareType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.a_share_to;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Gives the window a translucent black background.
        getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.black_alpha_20)));
        viewModel = new ViewModelProvider(this).get(ShareUserViewModel.class);
        if (savedInstanceState != null) {
            // When a key is missing, the defaults are PERMANENT for the time unit and true for
            // verification.
            viewModel.shareType = savedInstanceState.getInt("mShareTimeUnit", ShareTimeUnit.PERMANENT);
            viewModel.needVerify = savedInstanceState.getBoolean("isSharedPassVisible", true);
        }
        toolbarHelper.getToolbar().setSubtitle(getString(R.string.if_want_share_tips));
        viewModel.account = getIntent().getParcelableExtra("ShareAccount");
        // launch always sets this extra, so an activity started another way without it crashes
        // here.
        if (viewModel.account == null) {
            throw new IllegalArgumentException("getIntent>ShareAccount is null");
        }
        TextInputLayout accountInputLayout = findViewById(R.id.accountNameInputLayout);
        AppCompatImageView arrow = findViewById(R.id.imageViewArrow);
        // Only a LoginAccount shows a name line, as "accountName : userName" in a read-only field;
        // any other Parcelable hides the field and its arrow.
        if (viewModel.account instanceof LoginAccount) {
            LoginAccount loginAccount = (LoginAccount) viewModel.account;
            EditText accountEdit = accountInputLayout.getEditText();
            if (accountEdit != null) {
                accountEdit.setText(String.format("%s : %s", loginAccount.accountName, loginAccount.userName));
                EditTextUtil.setEditable(false, accountEdit);
            }
        } else {
            accountInputLayout.setVisibility(View.GONE);
            arrow.setVisibility(View.GONE);
        }
        findViewById(R.id.card_root).setBackground(DrawableUtils.createRoundedDrawable(5, ContextCompat.getColor(getApplicationContext(), R.color.whiteSmoke)));
        AppCompatAutoCompleteTextView timeSuggestions = findViewById(R.id.permanentTimeSuggestions);
        TextInputLayout timeTextInputLayout = findViewById(R.id.permanentTimeInputLayout);
        sharePasswordInput = timeTextInputLayout.getEditText();
        timeSuggestions.setDropDownBackgroundResource(R.drawable.dropdown_background);
        String[] texts = getResources().getStringArray(R.array.shareTimeSuggestions);
        // shareType indexes the suggestions array directly, so the array order must match
        // ShareTimeUnit; with PERMANENT = 3 the array needs at least four entries, and a restored
        // value of 3 shows the fourth text.
        timeSuggestions.setText(texts[viewModel.shareType]);
        // The time field is enabled only for a non-permanent unit; for example HOURS (1) enables
        // it and PERMANENT (3) disables it.
        timeTextInputLayout.setEnabled(viewModel.shareType != ShareTimeUnit.PERMANENT);
        timeSuggestions.setOnItemClickListener((parent, view, position, id) -> onTimeUnitSelected(timeTextInputLayout, parent, view, position, id));
        timeSuggestions.setAdapter(new SuggestArrayAdapter<>(this, android.R.layout.simple_list_item_1, texts));
        timeSuggestions.setDropDownAnchor(R.id.permanentTimeAnchor);

        AutoCompleteTextView suggestions = findViewById(R.id.receiveDataSuggestions);
        String[] visibilities = getResources().getStringArray(R.array.receivePassVisible);
        suggestions.setDropDownBackgroundResource(R.drawable.dropdown_background);
        // Index 0 means verification is needed and index 1 means it is not; onPassVisibleSelected
        // maps positions back the same way.
        suggestions.setText(visibilities[viewModel.needVerify ? 0 : 1]);
        suggestions.setAdapter(new SuggestArrayAdapter<>(this, android.R.layout.simple_list_item_1, visibilities));
        suggestions.setDropDownAnchor(R.id.passVisibleInputLayout);
        AppCompatImageView passVisibleView = findViewById(R.id.passVisibleView);
        passVisibleView.setImageResource(viewModel.needVerify ? R.drawable.ic_password_show : R.drawable.ic_password_hide);
        suggestions.setOnItemClickListener((parent, view, position, id) -> onPassVisibleSelected(passVisibleView, parent, view, position, id));
        chipGroup = findViewById(R.id.chipGroup);
        userAdapter = new ShareUserAdapter(getBaseContext());
        accountInput = findViewById(R.id.accountNameInput);
        accountInput.setShieldFilter(true);
        accountInput.setReplaceSelectionText(false);
        accountInput.setDropDownAnchor(R.id.userHistoryInputLayout);
        EditTextUtil.setupInput(accountInput);
        accountInput.setOnClickListener(this::onInputClick);
        accountInput.setAdapter(userAdapter);
        // A search runs only when the trimmed, lower-cased text has at least three characters; for
        // example " Ab " becomes "ab" and is ignored, while "Abc" searches for "abc". Each search
        // first turns off the adapter's empty-hint mode.
        watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim().toLowerCase();
                if (key.length() < 3) {
                    return;
                }
                userAdapter.setEmptyHintMode(false);
                viewModel.searchUsers(key);
            }
        };
        viewModel.searchResults.observe(this, this::onSuggestionsLoaded);
        TextInputLayout navigation = findViewById(R.id.userHistoryInputLayout);
        navigation.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
        navigation.setEndIconDrawable(R.drawable.ic_arrow_drop_down);
        navigation.setEndIconOnClickListener(this::onDropdownToggle);
        viewModel.userList.observe(this, this::onHistoryLoaded);
        // 加载用户列表
        viewModel.loadUserList();
        errorHandler = new ErrorConsumer3(this, ToastUtils::showError);
        viewModel.errorLiveData.observe(this, this::onError);
        // The watcher is attached after every observer is registered; if a recipient is restored
        // below, setInputActive(false) removes it again.
        accountInput.addTextChangedListener(watcher);
        accountInput.setOnItemClickListener(this::onUserSelected);
        findViewById(R.id.submit).setOnClickListener(this::onSubmitClick);

        // 检查shareUser
        if (viewModel.shareUser != null) {
            // A recipient kept in the ViewModel across recreation is redrawn as a chip, and the
            // search input is locked just as after a fresh selection.
            chipGroup.setVisibility(View.VISIBLE);
            addUserChip(viewModel.shareUser);
            setInputActive(false);
        }
    }

    /**
     * 添加选择用户
     */
    private void addUserChip(@NonNull UserEntity user) {
        // Records the recipient that submitShare reads; removeUserChip clears it again.
        viewModel.shareUser = user;
        Chip chip = new Chip(this, null, R.attr.chipStyle);
        // Every chip gets the same id, which works because the input stays locked while one
        // recipient chip is shown.
        chip.setId(R.id.chip_user);
        ChipDrawable drawable = ChipDrawable.createFromAttributes(this, null, R.attr.chipStandaloneStyle, R.style.Widget_MaterialComponents_Chip_Entry);
        // Corners are rounded to 5 dp, converted to pixels for this device.
        drawable.setShapeAppearanceModel(drawable.getShapeAppearanceModel()
                .withCornerSize(DensityUtils.dp2px(getApplicationContext(), 5))
                .toBuilder()
                .build());
        drawable.setCheckable(false);
        chip.setChipDrawable(drawable);
        chip.setText(user.userName);
        chip.setTag(user);
        chip.setOnCloseIconClickListener(this::removeUserChip);
        ChipGroup.LayoutParams layoutParams = new ChipGroup.LayoutParams(ChipGroup.LayoutParams.WRAP_CONTENT, ChipGroup.LayoutParams.WRAP_CONTENT);
        // Index -1 appends the chip at the end of the group.
        chipGroup.addView(chip, -1, layoutParams);
    }

    /**
     * 移除选择用户
     */
    private void removeUserChip(View v) {
        // Clearing shareUser and reactivating the input returns the screen to search mode, with
        // the text emptied and the keyboard shown.
        chipGroup.removeView(v);
        viewModel.shareUser = null;
        setInputActive(true);
    }

    private void onSubmitClick(View v) {
        submitShare();
    }

    private void onTimeUnitSelected(TextInputLayout layout, AdapterView parent, View view, int position, long id) {
        viewModel.shareType = position;
        // The dropdown position is stored as the unit itself, which relies on the same array order
        // as in initView.
        layout.setEnabled(position != ShareTimeUnit.PERMANENT);
    }

    private void onPassVisibleSelected(AppCompatImageView imageView, AdapterView parent, View view, int position, long id) {
        boolean isSharedPassVisible = position == 0;
        viewModel.needVerify = isSharedPassVisible;
        imageView.setImageResource(isSharedPassVisible ? R.drawable.ic_password_show : R.drawable.ic_password_hide);
    }

    private void onInputClick(View v) {
        // With no items loaded, a tap does not open the dropdown.
        if (userAdapter.getCount() == 0) {
            return;
        }
        accountInput.showDropDown();
    }

    private void onSuggestionsLoaded(List<UserEntity> userEntities) {
        // Search results replace whatever the adapter held, including history, and showDropDown is
        // called whatever the list size.
        userAdapter.setData(userEntities);
        accountInput.showDropDown();
    }

    private void onDropdownToggle(View v) {
        // A tap while the popup is already showing does nothing.
        if (accountInput.isPopupShowing()) {
            return;
        }
        // If the adapter needs a reload, history is fetched again with empty-hint mode on, and
        // onHistoryLoaded opens the dropdown only if the result is non-empty; otherwise the loaded
        // list is shown at once.
        if (userAdapter.needsReload()) {
            viewModel.loadUserList();
            userAdapter.setEmptyHintMode(true);
        } else {
            accountInput.showDropDown();
        }
    }

    private void onHistoryLoaded(List<UserEntity> userEntities) {
        // An empty history is only logged; the adapter keeps its previous data and the dropdown is
        // not opened.
        if (userEntities.isEmpty()) {
            LogUtils.logWithTag("Share2OthersAT", "没有分享用户历史记录！");
        } else {
            userAdapter.setData(userEntities);
            accountInput.showDropDown();
        }
    }

    private void onError(Throwable throwable) {
        errorHandler.accept(throwable);
    }

    private void onUserSelected(AdapterView parent, View view, int position, long id) {
        UserEntity user = userAdapter.getItem(position);
        // Only entries with a uid can become recipients, and choosing one without a uid just
        // clears the typed text. The input is locked before the chip is added, so the watcher is
        // already detached when the text becomes a space.
        if (user.uid != null) {
            setInputActive(false);
            addUserChip(user);
        } else {
            accountInput.setText("");
        }
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Both items open a web page; any other id returns false, so the event is not consumed.
        switch (item.getItemId()) {
            case R.id.one:
                WebPageActivity.start(this, getString(R.string.terms_of_agreement), "https://www.share-vault.example/account_share_agreement.html");
                break;
            case R.id.two:
                WebPageActivity.start(this, getString(R.string.instructions_for_use), "https://www.share-vault.example/account_share_guide.html");
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * 提交分享 shareUser,account
     */
    private void submitShare() {
        UserEntity recipient = viewModel.shareUser;
        // Both checks run before any request: a recipient must be chosen and must have a non-empty
        // sharePubKey, otherwise a toast or a message dialog appears and nothing is sent.
        if (recipient == null) {
            ToastUtils.showError(R.string.please_select_receive_user);
            return;
        }
        if (TextUtils.isEmpty(recipient.sharePubKey)) {
            DialogUtils.showMessage(this, R.string.locate_receive_key_tips);
            return;
        }
        String login = sharePasswordInput.getText().toString().trim();
        addDisposable(viewModel.submitShare(login).subscribeWith(new ApiObserver<Boolean>(this, R.string.sharing_data) {
            @Override
            public void onSuccess(@NonNull Boolean added) {
                // The screen finishes only on true; false keeps it open with an error toast.
                if (added) {
                    ToastUtils.showSuccess(R.string.share_add_success);
                    Share2OthersAT.this.finish();
                } else {
                    ToastUtils.showError(R.string.share_add_failed);
                }
            }
        }));
    }

    private void setInputActive(boolean active) {
        // Active mode reattaches the watcher, focuses the field and shows the keyboard; inactive
        // mode does the reverse, so typing cannot start a search while a chip is shown.
        if (active) {
            accountInput.addTextChangedListener(watcher);
            accountInput.requestFocus();
            accountInput.setClickable(true);
            KeyboardUtils.showSoftInput(accountInput);
        } else {
            accountInput.removeTextChangedListener(watcher);
            accountInput.clearFocus();
            accountInput.setClickable(false);
            KeyboardUtils.hideSoftInput(accountInput);
        }
        EditTextUtil.setEditable(active, accountInput);
        // The chip row is visible only while the input is locked.
        chipGroup.setVisibility(active ? View.GONE : View.VISIBLE);
        // The text is set after the watcher change: an empty string when active and a single space
        // when locked; both trim to fewer than three characters, so neither starts a search.
        accountInput.setText(active ? "" : " ");
    }
}
