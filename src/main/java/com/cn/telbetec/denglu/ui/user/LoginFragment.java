/*
 * Drives the login screen. It validates the account and password and signs in through the account
 * API. On success it either records the login and opens the pattern screen, or passes the user and
 * the typed password to the two-factor screen, and it finishes the activity in both cases. The
 * agreement text gets two link spans, and the login button stays disabled until the agreement box
 * is checked. An activity-scoped list view model fills the account drop-down, and the toolbar menu
 * shows a forgot tip or a language picker that saves the choice, reapplies the locale and
 * recreates the activity.
 */
package com.cn.telbetec.denglu.ui.user;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.ViewModelProvider;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.setting.EditPatternAT;
import com.cn.telbetec.denglu.ui.push.UPushManager;
import com.cn.telbetec.denglu.util.Click2WebSpan;
import com.cn.telbetec.denglu.widget.IconEditText;

import dialog.DialogUtils;

import ui.EditTextUtil;

import java.util.List;

import app.linktext.TouchableSpanMovement;

import app.backup.ShareUtils;

import observer.ApiObserver;

import app.util.AppContextHolder;
import app.util.KeyboardUtils;
import app.util.LocaleUtils;
import app.util.ToastUtils;

public class LoginFragment extends BaseFragment2 {
    private IconEditText passwordInput;
    private AutoCompleteTextView accountInput;
    private ArrayAdapter<String> suggestionAdapter;
    /**
     * Parallel to languageNames: the code at the index picked in the language dialog is the one
     * saved, so both string arrays must have the same length and order.
     */
    private String[] languageCodes;
    private String[] languageNames;
    private SpannableStringBuilder agreementText;
    /**
     * Obtained from the activity's provider in initView, so any other fragment of the same
     * activity asking for ListViewModel gets this same instance.
     */
    private ListViewModel viewModel;

    private void onCloseClicked(View view) {
        requireActivity().finish();
    }

    @Override
    public void onDestroyView() {
        // The base class tears down the view first, and then these references are dropped so a
        // fragment that outlives its view keeps no stale widgets; initView assigns them again when
        // a new view is built.
        super.onDestroyView();
        passwordInput = null;
        accountInput = null;
        suggestionAdapter = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initView(@NonNull View rootView, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(requireActivity()).get(ListViewModel.class);
        languageCodes = getResources().getStringArray(R.array.language_code);
        languageNames = getResources().getStringArray(R.array.language_name);

        toolbarHelper.setTitle(getString(R.string.toolbar_title_login));
        // Uses a raw numeric id; onMenuItemSelected compares against the same number to show the
        // forgot tip.
        toolbarHelper.addMenuItem(2131296353, getString(R.string.action_setting));
        toolbarHelper.addMenuItem(R.id.action_change_language, getString(R.string.action_change_language));

        accountInput = findView(R.id.input_account);
        passwordInput = findView(R.id.input_password);
        EditTextUtil.setDrawableLeft(accountInput, R.drawable.login_button);
        passwordInput.setDrawableLeft(R.drawable.ic_lock_line2);

        Button loginButton = findView(R.id.login_btn_login);
        Button registerButton = findView(R.id.login_btn_register);
        Button forgotButton = findView(R.id.login_btn_forgot);

        loginButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The keyboard is hidden first, then login() validates the fields and sends the
                // request.
                KeyboardUtils.hideSoftInputForActivity(requireActivity());
                login();
            }
        });
        forgotButton.setOnClickListener(this::onForgotClicked);
        registerButton.setOnClickListener(ShareUtils.navigateOnClick(2131296364, R.id.nav_register));

        TextView agreementView = findView(R.id.tv_agreement);
        String eulaText = getString(R.string.eula);
        String privacyText = getString(2131886797);
        // Both link texts are substituted into the agreement format; the same strings are read
        // again below to find where they landed in the result.
        String agreementContent = getString(R.string.agreement_content, eulaText, privacyText);
        agreementText = new SpannableStringBuilder(agreementContent);

        // Locate the two %s placeholders so both inserted texts become links
        String[] texts = getString(R.string.agreement_content).split("%s");
        int eula_length = getString(R.string.eula).length();
        int privacy_length = getString(2131886797).length();
        // Offsets assume the format holds two plain %s placeholders with the EULA first. For a
        // format "Agree to %s and %s", texts[0] is "Agree to " (9 chars), so a 4-char EULA spans
        // 9..13. texts[1] is " and " (5 chars), so the privacy span starts at 18.
        int eula_start = texts[0].length();
        int eula_end = eula_start + eula_length;
        int privacy_start = eula_end + texts[1].length();
        int privacy_end = privacy_start + privacy_length;

        Click2WebSpan eulaSpan = new Click2WebSpan(
                "https://www.app.example/eula/eula.html",
                eulaText);
        Click2WebSpan privacySpan = new Click2WebSpan(
                "https://www.app.example/privacy_policy.html",
                privacyText);
        // The computed ranges must match the substituted strings exactly or the link covers the
        // wrong characters; SPAN_INCLUSIVE_INCLUSIVE also makes each span grow if text is later
        // inserted at its edges.
        agreementText.setSpan(eulaSpan, eula_start, eula_end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        agreementText.setSpan(privacySpan, privacy_start, privacy_end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        agreementView.setText(agreementText);

        // Without a movement method that handles touches on spans, the Click2WebSpan links would
        // not react to taps.
        agreementView.setMovementMethod(TouchableSpanMovement.getSharedInstance());
        AppCompatCheckBox policyCheckBox = findView(R.id.cb_read);
        policyCheckBox.setOnCheckedChangeListener(
                (checkBox, checked) -> onAgreementChecked(loginButton, checkBox, checked));
        // The checkbox starts unchecked and the button disabled together, so login is reachable
        // only after onAgreementChecked enables it.
        policyCheckBox.setChecked(false);
        loginButton.setEnabled(false);

        // Account suggestions for the drop-down
        suggestionAdapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1);
        accountInput.setAdapter(suggestionAdapter);
        accountInput.setOnClickListener(this::showAccountDropDown);
        // Each list the view model publishes replaces the drop-down contents; load() then starts
        // the fetch that fills it.
        viewModel.listData.observe(this, this::updateSuggestions);
        viewModel.load();
    }

    private void showAccountDropDown(View view) {
        accountInput.showDropDown();
    }

    private void updateSuggestions(List<String> data) {
        // clear then addAll replaces rather than appends, so repeated emissions never duplicate
        // suggestions.
        suggestionAdapter.clear();
        suggestionAdapter.addAll(data);
    }

    private void login() {
        // The account is trimmed but the password is used as getTextString returns it. An empty
        // account or a password under 6 characters stops here with a toast and no request.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getTextString();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.show(R.string.msg_hint_login_account);
        } else if (password.length() < 6) {
            ToastUtils.show(R.string.msg_hint_login_password);
        } else {
            // addDisposable hands the subscription to the base fragment; the observer gets the
            // activity and a wait message.
            addDisposable(UserAccountApi.getInstance().loginAndFetchUser(account, password)
                    .subscribeWith(new ApiObserver<UserEntity>(requireActivity(), R.string.text_login_wait) {
                        @Override
                        public void onSuccess(@NonNull UserEntity userEntity) {
                            // With two-factor off the login completes here: the login time is
                            // stored, then the pattern screen is opened with false.
                            if (userEntity.isTwoFAuthOff()) {
                                ToastUtils.show(R.string.text_login_success);
                                AppKVs.getInstance().setLoginTime(System.currentTimeMillis());
                                EditPatternAT.start(requireActivity(), false);
                                requireActivity().finish();
                            } else {
                                // The typed password travels on the entity to the two-factor
                                // screen. The activity is finished in both branches, so going back
                                // does not return to this form.
                                userEntity.password = password;
                                TwoFAPerformAT.launch(requireActivity(), userEntity);
                                requireActivity().finish();
                            }
                        }
                    }));
        }
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setNavigationIcon(R.drawable.login_button_close_1)
                .setFlatten(true)
                .setNavigationClickListener(this::onCloseClicked)
                .setMenuItemListener(this::onMenuItemSelected)
                .build();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Returns true for the two items added in initView and false for any other, leaving those
        // to default handling.
        if (item.getItemId() == 2131296353) {
            DialogUtils.builder(requireActivity())
                    .setMessage(R.string.msg_forgot_tip)
                    .show();
            return true;
        }
        if (item.getItemId() == R.id.action_change_language) {
            showLanguageDialog();
            return true;
        }
        return false;
    }

    private void onForgotClicked(View view) {
        resetPassword();
    }

    private void onAgreementChecked(Button loginButton, CompoundButton checkBox, boolean checked) {
        // The login button follows the checkbox exactly; the push setup call runs on every change,
        // checked or unchecked.
        loginButton.setEnabled(checked);
        UPushManager.initUmengAsync(requireContext());
    }

    private void resetPassword() {
        // With a non-empty trimmed account, the server is asked for that user's reset text, which
        // is shown in a dialog, or a generic failure message if the reply is empty. With no
        // account, a dialog asks for one instead.
        String account = accountInput.getText().toString().trim();
        if (!TextUtils.isEmpty(account)) {
            addDisposable(UserAccountApi.getInstance().getUserByName(account)
                    .subscribeWith(new ApiObserver<String>(requireActivity(), R.string.text_waiting) {
                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(@NonNull String content) {
                            content = TextUtils.isEmpty(content) ? getString(R.string.service_failed) : content;
                            DialogUtils.builder(requireActivity())
                                    .setTitle(R.string.action_forgot)
                                    .setMessage(content)
                                    .show();
                        }
                    }));
        } else {
            DialogUtils.builder(requireActivity())
                    .setMessage(R.string.msg_login_reset_pwd)
                    .show();
        }
    }

    private void showLanguageDialog() {
        // The current language index preselects the choice and is captured here, so
        // onLanguageSelected can skip all work when the same entry is picked again.
        int index = LocaleUtils.getLanguageIndex();
        DialogUtils.builder(requireActivity())
                .setTitle(R.string.dialog_title_change_language)
                .setSingleChoiceItems(languageNames, index, (dialog, which) -> onLanguageSelected(index, dialog, which))
                .show();
    }

    private void onLanguageSelected(int index, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (index != which) {
            // The code at the picked position is saved, then applied to both the application
            // context and the held app context so strings from either use it; recreate then
            // rebuilds the screen in the new language.
            AppKVs.getMultiKVs().setLanguage(languageCodes[which]);
            Context appContext = requireActivity().getApplicationContext();
            LocaleUtils.applyLocale(appContext);
            LocaleUtils.applyLocale(AppContextHolder.getContext());
            // Apply change immediately
            requireActivity().recreate();
        }
    }
}
