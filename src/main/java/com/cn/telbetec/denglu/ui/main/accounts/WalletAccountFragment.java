/*
 * Shows the user's wallet accounts in a list and offers several ways to add accounts through a
 * speed-dial button. initView connects a RecyclerView to an activity-scoped AccountListViewModel,
 * and each wallet list it emits is copied into the accounts field and redrawn. Speed-dial actions
 * start the create-account activity, open a chooser whose index picks one of three import dialogs,
 * or open a single private-key dialog. Each dialog checks its fields in its own OK listener,
 * starts an asynchronous import, and passes the integer result to onImportResult, which shows the
 * outcome and reloads accounts on success. A back-press callback is switched on only while the
 * speed dial is open.
 */
package com.cn.telbetec.denglu.ui.main.accounts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.dialog.ContextMenuDialog;
import com.cn.zenlenix.widget.BaseRecyclerView;
import com.cn.zenlenix.widget.EmptyGuideView;
import com.cn.zenlenix.widget.ScrollHideListener;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.NulsKeystore;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.ui.account.wallet.AccountDetail_WalletAT;
import com.cn.telbetec.denglu.ui.account.wallet.AddAccount_WalletAT;
import com.cn.telbetec.denglu.ui.adapter.WalletListAdapter;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.main.fragment.AccountListViewModel;
import com.cn.telbetec.denglu.util.PassUtils;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import app.api.DynWalletApi;
import app.api.NulsWalletService;
import app.backup.ShareUtils;
import app.util.ToastUtils;
import app.util.ValidateUtils;

import dialog.DialogUtils;

import observer.ApiObserver;

import link.CoinLinkHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * findView, addDisposable and the recyclerView field are not declared here, so they come from the
 * superclass chain, as do the lifecycle hooks overridden at the end.
 */
public class WalletAccountFragment extends BaseAccountFragment {

    /**
     * Built in initView over the accounts list; onAccountsChanged notifies it after every refill.
     */
    private WalletListAdapter adapter;
    /**
     * Final and refilled in place rather than replaced; onAccountClick indexes it with the clicked
     * row position.
     */
    private final List<WalletAccount> accounts = new ArrayList<>();
    /**
     * Assigned in initView from the activity's ViewModelProvider, so other fragments of the same
     * activity get the same instance; the toggle listener, refresh hooks and onImportResult all
     * need it set first.
     */
    private AccountListViewModel viewModel;
    private SpeedDialView speedDialView;
    /**
     * Loaded lazily by showImportOptions. The three import dialogs use indices 0, 1 and 2 as their
     * titles, and they can only be opened from that chooser, so the array is always loaded by the
     * time they read it.
     */
    private String[] menuTitles;
    /**
     * Created disabled, so it takes no back presses until the speed-dial toggle listener enables
     * it on open; while disabled, back presses go to the other registered handlers or the default
     * behaviour.
     */
    private final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            if (speedDialView != null && speedDialView.isOpen()) {
                // Animated close; the toggle listener then fires with false and disables this
                // callback again.
                speedDialView.close(true);
            }
        }
    };

    /**
     * Only caller is confirmImportWithPassword. The subscription is registered through
     * addDisposable, and the integer result goes to onImportResult.
     */
    private void importWalletByKeystore(@NonNull String password, @NonNull String key) {
        addDisposable(NulsWalletService.getInstance().importNulsAccount(password, key)
                .subscribeWith(new ApiObserver<Integer>(requireActivity(), R.string.tip_import_ing) {
                    @Override
                    public void onSuccess(@NonNull Integer s) {
                        onImportResult(s);
                    }
                }));
    }

    /**
     * Forwards confirm, mnemonic, password and the flag true to importPrivateKey, in that order;
     * the result is handled like the other imports.
     */
    private void importWalletByMnemonic(String confirm, String mnemonic, String password) {
        addDisposable(NulsWalletService.getInstance().importPrivateKey(confirm, mnemonic, password, true)
                .subscribeWith(new ApiObserver<Integer>(requireActivity(), R.string.tip_import_ing) {
                    @Override
                    public void onSuccess(@NonNull Integer s) {
                        onImportResult(s);
                    }
                }));
    }

    private void showImportOptions() {
        // Read once and then reused, so later openings of the chooser skip the resource lookup.
        if (menuTitles == null) {
            menuTitles = getResources().getStringArray(R.array.wallet_import_options);
        }
        // Item positions in this chooser map to dialogs in onImportOptionSelected: 0 private key,
        // 1 mnemonic, 2 keystore.
        new ContextMenuDialog()
                .setMenuTitles(menuTitles)
                .setOnItemClickListener(this::onImportOptionSelected)
                .show(getChildFragmentManager(), "ImportNulsOptions");
    }

    /**
     * Adds three action items in a fixed order, each with a white icon tint and its own background
     * colour, then attaches the overlay and the listeners.
     */
    private void setupSpeedDial(SpeedDialView dialView) {
        dialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_import_privateKey, R.drawable.ic_orbit)
                        .setLabel(R.string.text_import_by_private_key)
                        .setFabImageTintColor(Color.WHITE)
                        .setFabBackgroundColor(ContextCompat.getColor(requireContext(), R.color.wallet))
                        .create()
        );
        dialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_import_dyn_dsuKey, R.drawable.ic_private_key)
                        .setLabel(R.string.text_import_by_dyn_dsuKey)
                        .setFabImageTintColor(Color.WHITE)
                        .setFabBackgroundColor(ContextCompat.getColor(requireContext(), R.color.ethereum))
                        .create()
        );
        dialView.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_wallet_create, R.drawable.ic_wallet_add)
                        .setLabel(R.string.text_create_battery)
                        .setFabImageTintColor(Color.WHITE)
                        .setFabBackgroundColor(Color.parseColor("#f59812"))
                        .create()
        );
        // Called after the three items above are added, so it works on a dial that already holds
        // them.
        ShareUtils.setupSpeedDial(dialView);
        SpeedDialOverlayLayout overlay = (SpeedDialOverlayLayout) findView(R.id.fabOverlay);
        // The overlay is optional; without it the dial works with no dimmed background.
        if (overlay != null) {
            dialView.setOverlayLayout(overlay);
        }
        dialView.setOnChangeListener(new SpeedDialView.OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                return false;
            }

            @Override
            public void onToggleChanged(boolean isOpen) {
                // setLoading receives the inverse of the open state: opening passes false, closing
                // passes true.
                viewModel.setLoading(!isOpen);
                // Keeps the back callback in step with the dial, so back closes an open dial
                // instead of leaving the screen.
                backCallback.setEnabled(isOpen);
            }
        });
        // A long press on the main button is a shortcut to the same create-account screen as the
        // create action.
        dialView.getMainFab().setOnLongClickListener(this::onMainFabLongClick);
        dialView.setOnActionSelectedListener(this::onSpeedDialAction);
    }

    /**
     * Indices match the order of the wallet_import_options array; any other value is ignored.
     */
    private void onImportOptionSelected(int p1) {
        switch (p1) {
            case 0:
                showPrivateKeyImportDialog();
                break;
            case 1:
                showMnemonicImportDialog();
                break;
            case 2:
                showKeystoreImportDialog();
                break;
            default:
                break;
        }
    }

    private boolean onMainFabLongClick(View v) {
        // Uses the same request code 0xE9 as the create action, so both paths return their result
        // under one code; returning true consumes the long click.
        startActivityForResult(new Intent(requireContext(), AddAccount_WalletAT.class), 0xE9);
        return true;
    }

    private boolean onSpeedDialAction(SpeedDialActionItem p1) {
        final int id = p1.getId();
        // Item ids are compared with if/else rather than switch; ids that match none of the three
        // do nothing.
        if (id == R.id.fab_wallet_create) {
            startActivityForResult(new Intent(requireContext(), AddAccount_WalletAT.class), 0xE9);
        } else if (id == R.id.fab_import_privateKey) {
            showImportOptions();
        } else if (id == R.id.fab_import_dyn_dsuKey) {
            // handleAddress gets the first chance at the DYN action; the manual key dialog opens
            // only when it returns false.
            boolean isHandle = CoinLinkHelper.INSTANCE.handleAddress("DYN", requireActivity());
            if (!isHandle) {
                showImportByKeyDialog();
            }
        }
        // Returns false for every action, including handled ones.
        return false;
    }

    private void showHelp(View v) {
        // Action of the empty-list guide view set up in initView.
        DialogUtils.showMessage(requireActivity(), R.string.text_multiple_wallet_tip);
    }

    private void onAccountClick(View v, int position) {
        // Passes the account's uid and its list position to the detail screen; the position is
        // only valid for the list as it was when the row was clicked.
        AccountDetail_WalletAT.start(requireActivity(), accounts.get(position).uid, position);
    }

    private void onAccountsChanged(List<WalletAccount> walletAccounts) {
        // A null emission is ignored and the current rows are kept; an empty list clears them and
        // lets the empty view show.
        if (walletAccounts == null) return;
        if (accounts.size() != 0) accounts.clear();
        accounts.addAll(walletAccounts);
        // Redraws every row, since the whole list is replaced at once.
        adapter.notifyDataSetChanged();
    }

    /**
     * Negative-button handler of the DYN key dialog; the three other cancel handlers below do the
     * same and only dismiss.
     */
    private static void cancelDialogClick(DialogInterface dialog, int p2) {
        dialog.dismiss();
    }

    private static void cancelPasswordDialog(DialogInterface dialog, int p2) {
        dialog.dismiss();
    }

    // Only accepts scanned text that parses as a keystore, then moves focus to the password field
    private static void fillKeystoreFromJson(IconEditText etKeystore, IconEditText etPassword, String result) {
        try {
            // The parsed object is thrown away; parsing only checks that the scanned text fits
            // NulsKeystore. Only JsonSyntaxException is caught here.
            new Gson().fromJson(result, NulsKeystore.class);
            etKeystore.setText(result);
            // The field is made focusable first, because requestFocus has no effect on a view that
            // cannot take focus.
            etPassword.setFocusable(true);
            etPassword.setFocusableInTouchMode(true);
            etPassword.requestFocus();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            ToastUtils.showError(R.string.text_invalid_wallet_file);
        }
    }

    private static void generateRandomPassword(IconEditText editText) {
        // Replaces whatever the user typed with a freshly generated password, passing 16 and 7 to
        // PassUtils.generate.
        final String pwd = PassUtils.generate(16, 7);
        editText.setText(pwd);
    }

    private static void cancelKeystoreDialog(DialogInterface dialog, int p2) {
        dialog.dismiss();
    }

    private static void cancelMnemonicDialog(DialogInterface dialog, int p2) {
        dialog.dismiss();
    }

    /**
     * Fields are checked in a fixed order (confirm field not empty, keystore not empty, password
     * strong), and it returns at the first failure, so only one error is shown per tap and nothing
     * is imported.
     */
    private void confirmImportKeystore(IconEditText etPassword,
                                       IconEditText etKeystore,
                                       IconEditText etConfirm,
                                       TextInputLayout confirmLayout,
                                       TextInputLayout keystoreLayout,
                                       TextInputLayout passwordLayout,
                                       AlertDialog alertDialog,
                                       View v) {

        String password = etPassword.getTextString();
        String keystore = etKeystore.getTextString();
        String confirm = etConfirm.getTextString();
        if (TextUtils.isEmpty(confirm)) {
            confirmLayout.setErrorEnabled(true);
            confirmLayout.setError(getString(R.string.tip_input_empty));
            return;
        }
        if (TextUtils.isEmpty(keystore)) {
            keystoreLayout.setErrorEnabled(true);
            keystoreLayout.setError(getString(R.string.text_enter_keystore));
            return;
        }
        if (!ValidateUtils.isStrongPassword(password)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.password_rule_tip));
            return;
        }
        // Passes confirm, keystore and password to importKeystoreWallet in that order; the integer
        // result goes to onImportResult.
        addDisposable(NulsWalletService.getInstance().importKeystoreWallet(confirm, keystore, password)
                .subscribeWith(new ApiObserver<Integer>(requireActivity(), R.string.tip_import_ing) {
                    @Override
                    public void onSuccess(@NonNull Integer s) {
                        onImportResult(s);
                    }
                }));
        // The dialog closes right after the subscription starts, before any result arrives, so the
        // outcome is reported only by the toasts in onImportResult.
        alertDialog.dismiss();
    }

    /**
     * Same check order as the keystore path: confirm field, then mnemonic, then password strength;
     * the first failure marks its field and stops.
     */
    private void confirmImportMnemonic(IconEditText etPassword,
                                       IconEditText etMnemonic,
                                       IconEditText etConfirm,
                                       TextInputLayout confirmLayout,
                                       TextInputLayout mnemonicLayout,
                                       TextInputLayout passwordLayout,
                                       AlertDialog alertDialog,
                                       View v) {

        String password = etPassword.getTextString();
        String mnemonic = etMnemonic.getTextString();
        String confirm = etConfirm.getTextString();
        if (TextUtils.isEmpty(confirm)) {
            confirmLayout.setErrorEnabled(true);
            confirmLayout.setError(getString(R.string.tip_input_empty));
            return;
        }
        if (TextUtils.isEmpty(mnemonic)) {
            mnemonicLayout.setErrorEnabled(true);
            mnemonicLayout.setError(getString(R.string.text_enter_helpwords));
            return;
        }
        if (!ValidateUtils.isStrongPassword(password)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.password_rule_tip));
            return;
        }
        importWalletByMnemonic(confirm, mnemonic, password);
        alertDialog.dismiss();
    }

    /**
     * Only checks that the key is not empty; any further checking is left to importWallet, whose
     * result comes back as an integer code.
     */
    private void confirmImportPrivateKey(IconEditText etPrivateKey, TextInputLayout inputLayout, AlertDialog alertDialog, View v) {
        String privateKey = etPrivateKey.getTextString();
        if (TextUtils.isEmpty(privateKey)) {
            inputLayout.setErrorEnabled(true);
            inputLayout.setError(getString(R.string.tip_input_empty));
            return;
        }
        addDisposable(DynWalletApi.getInstance().importWallet(privateKey)
                .subscribeWith(new ApiObserver<Integer>(requireActivity(), R.string.tip_import_ing) {
                    @Override
                    public void onSuccess(@NonNull Integer s) {
                        onImportResult(s);
                    }
                }));
        alertDialog.dismiss();
    }

    /**
     * Maps the import code to feedback: 1 shows success and reloads accounts, -1 reports an
     * invalid wallet, -2 a duplicate. Any other value, including 0, produces no toast and no
     * reload.
     */
    private void onImportResult(Integer s) {
        if (s == 1) {
            ToastUtils.showSuccess(R.string.tip_import_success);
            // The reload makes the view model emit a new list, which reaches the screen through
            // onAccountsChanged.
            viewModel.loadAccounts(2);
        } else if (s == -1) {
            ToastUtils.showError(R.string.tip_invalid_wallet);
        } else if (s == -2) {
            ToastUtils.showError(R.string.error_import_duplicate);
        }
    }

    private void showImportByKeyDialog() {
        // Inflated with a null parent because the view is handed to the dialog via setView.
        final View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_import_private_key, null, false);
        final TextInputLayout privateKeyLayout = (TextInputLayout) view.findViewById(R.id.layout_private_key);
        final IconEditText etPrivateKey = (IconEditText) privateKeyLayout.getEditText();
        etPrivateKey.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text is trimmed first, so typing only spaces keeps the error; typing "a"
                // clears it. Errors are set again only by the OK handler.
                String strong = s.toString().trim();
                if (!TextUtils.isEmpty(strong)) privateKeyLayout.setErrorEnabled(false);
            }
        });
        final AlertDialog alertDialog = DialogUtils.builder(requireActivity())
                .setTitle(R.string.text_import_by_dyn_dsuKey)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, WalletAccountFragment::cancelDialogClick)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // The positive button gets its own listener so the dialog stays open when validation fails
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> confirmImportPrivateKey(etPrivateKey, privateKeyLayout, alertDialog, v));
    }

    /**
     * Dialog for the first chooser option: a new password field with a dice icon that fills in a
     * generated password, plus a confirm field.
     */
    private void showPrivateKeyImportDialog() {
        final View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_import_by_private_key, null, false);
        final TextInputLayout passwordLayout = (TextInputLayout) view.findViewById(R.id.layout_new_password);
        // The password rule is shown as helper text up front, and again as an error if the
        // strength check fails on OK.
        passwordLayout.setHelperText(getString(R.string.password_rule_tip));
        final IconEditText etPassword = (IconEditText) passwordLayout.getEditText();
        final TextInputLayout confirmPasswordLayout = (TextInputLayout) view.findViewById(R.id.layout_confirm_new_password);
        final IconEditText etConfirmPassword = (IconEditText) confirmPasswordLayout.getEditText();
        etConfirmPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strong = s.toString().trim();
                if (!TextUtils.isEmpty(strong)) confirmPasswordLayout.setErrorEnabled(false);
            }
        });
        etPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strong = s.toString().trim();
                // The error clears only once the text passes the strength check, not on any input.
                if (ValidateUtils.isStrongPassword(strong)) passwordLayout.setErrorEnabled(false);
            }
        });
        etPassword.setDrawableRight(R.drawable.ic_dice_24px);
        // Keeps the dice icon visible whatever the field contains.
        etPassword.setAlwaysVisible(true);
        etPassword.setRightClickListener(() -> generateRandomPassword(etPassword));

        final AlertDialog alertDialog = DialogUtils.builder(requireActivity())
                .setTitle(menuTitles[0])
                .setView(view)
                .setNegativeButton(android.R.string.cancel, WalletAccountFragment::cancelPasswordDialog)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        // Like the other dialogs, OK gets its own listener so failed checks leave the dialog open.
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> confirmImportWithPassword(etPassword, etConfirmPassword, confirmPasswordLayout, passwordLayout, alertDialog, v));
    }

    /**
     * Checks that the confirm field is not empty and that the password is strong, then passes the
     * password and the confirm field's text to importWalletByKeystore.
     */
    private void confirmImportWithPassword(IconEditText etPassword, IconEditText etConfirmPassword,
                                           TextInputLayout confirmPasswordLayout, TextInputLayout passwordLayout,
                                           AlertDialog alertDialog, View v) {
        String password = etPassword.getTextString();
        String confirmPassword = etConfirmPassword.getTextString();
        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordLayout.setErrorEnabled(true);
            confirmPasswordLayout.setError(getString(R.string.tip_input_empty));
            return;
        }
        if (!ValidateUtils.isStrongPassword(password)) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.password_rule_tip));
            return;
        }
        importWalletByKeystore(password, confirmPassword);
        alertDialog.dismiss();
    }

    /**
     * Dialog for the third chooser option: password, keystore text (with a scan button) and a
     * confirm field.
     */
    private void showKeystoreImportDialog() {
        final View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_import_by_keystore, null, false);
        final TextInputLayout passwordLayout = (TextInputLayout) view.findViewById(R.id.layout_password);
        passwordLayout.setHelperText(getString(R.string.password_rule_tip));
        final IconEditText etPassword = (IconEditText) passwordLayout.getEditText();
        final TextInputLayout keystoreLayout = (TextInputLayout) view.findViewById(R.id.layout_keystore);
        final IconEditText etKeystore = (IconEditText) keystoreLayout.getEditText();
        // The scan icon on the keystore field starts a scan whose result, if it parses, fills this
        // field and moves focus to the password.
        etKeystore.setDrawableRight(R.drawable.ic_scan_24px);
        etKeystore.setAlwaysVisible(true);
        etKeystore.setRightClickListener(() -> scanKeystore(etKeystore, etPassword));
        TextInputLayout confirmPasswordLayout = (TextInputLayout) view.findViewById(R.id.layout_confirm_password);
        IconEditText etConfirm = (IconEditText) confirmPasswordLayout.getEditText();
        etConfirm.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strong = s.toString().trim();
                if (!TextUtils.isEmpty(strong)) confirmPasswordLayout.setErrorEnabled(false);
            }
        });
        etKeystore.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strong = s.toString().trim();
                if (!TextUtils.isEmpty(strong)) keystoreLayout.setErrorEnabled(false);
            }
        });
        (etPassword).addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strong = s.toString().trim();
                if (ValidateUtils.isStrongPassword(strong)) passwordLayout.setErrorEnabled(false);
            }
        });
        final AlertDialog alertDialog = DialogUtils.builder(requireActivity())
                .setTitle(menuTitles[2])
                .setView(view)
                .setNegativeButton(android.R.string.cancel, WalletAccountFragment::cancelKeystoreDialog)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> confirmImportKeystore(etPassword, etKeystore, etConfirm,
                        confirmPasswordLayout, keystoreLayout, passwordLayout, alertDialog, v));
    }

    private void scanKeystore(IconEditText etKeystore, IconEditText etPassword) {
        ((MainActivity) requireActivity()).getScanAgentFragment().startScan(false,
                result -> fillKeystoreFromJson(etKeystore, etPassword, result));
    }

    /**
     * Dialog for the second chooser option: password, mnemonic and confirm fields, each clearing
     * its own error as valid input arrives.
     */
    private void showMnemonicImportDialog() {
        final View view = LayoutInflater.from(requireActivity()).inflate(R.layout.dialog_import_by_mnemonic, null, false);
        final TextInputLayout passwordLayout = (TextInputLayout) view.findViewById(R.id.layout_password);
        passwordLayout.setHelperText(getString(R.string.password_rule_tip));
        final IconEditText etPassword = (IconEditText) passwordLayout.getEditText();
        final TextInputLayout mnemonicLayout = (TextInputLayout) view.findViewById(R.id.layout_mnemonic);
        final IconEditText etMnemonic = (IconEditText) mnemonicLayout.getEditText();
        final TextInputLayout confirmPasswordLayout = (TextInputLayout) view.findViewById(R.id.layout_confirm_password);
        final IconEditText etConfirmPassword = (IconEditText) confirmPasswordLayout.getEditText();

        etConfirmPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strong = s.toString().trim();
                if (!TextUtils.isEmpty(strong)) confirmPasswordLayout.setErrorEnabled(false);
            }
        });
        etMnemonic.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strong = s.toString().trim();
                if (!TextUtils.isEmpty(strong)) mnemonicLayout.setErrorEnabled(false);
            }
        });
        etPassword.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String strong = s.toString().trim();
                if (ValidateUtils.isStrongPassword(strong)) passwordLayout.setErrorEnabled(false);
            }
        });
        final AlertDialog alertDialog = DialogUtils.builder(requireActivity())
                .setTitle(menuTitles[1])
                .setView(view)
                .setNegativeButton(android.R.string.cancel, WalletAccountFragment::cancelMnemonicDialog)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> confirmImportMnemonic(etPassword, etMnemonic, etConfirmPassword,
                        confirmPasswordLayout, mnemonicLayout, passwordLayout, alertDialog, v));
    }

    @Override
    public void onPageSelected(int currentItem) {
        // Closes an open dial without animation when another page is selected; speedDialView is
        // used without a null check, so this relies on initView having run.
        if (currentItem != 2 && speedDialView.isOpen()) speedDialView.close(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the ScrollHideListener added in initView, which holds the speed-dial view of the
        // view being destroyed.
        recyclerView.clearOnScrollListeners();
    }

    @Override
    public void setUserVisibleHint(boolean flag) {
        super.setUserVisibleHint(flag);
        // Null-checked because this hint can be delivered before initView has assigned the view;
        // an open dial is closed without animation when the page becomes visible.
        if (flag && speedDialView != null && speedDialView.isOpen()) {
            speedDialView.close(false);
        }
    }

    @Override
    public void onRefreshRequested() {
        // Uses the same loadAccounts argument as the reload after a successful import.
        viewModel.loadAccounts(2);
    }

    @Override
    public void onNetworkError() {
        // Reloads accounts the same way as a refresh, then shows a success-style toast.
        viewModel.loadAccounts(2);
        ToastUtils.showSuccess(R.string.tip_import_success);
    }

    @Override
    public void onAuthError(int fingerSize) {
        // Reloads accounts and shows a success-style toast; fingerSize is not used here.
        viewModel.loadAccounts(2);
        ToastUtils.showSuccess(R.string.text_biometric_disabled);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wallet_account;
    }

    @Override
    protected void initView(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        // Must come before setupSpeedDial's listeners and the observer below, which all use
        // viewModel.
        viewModel = new ViewModelProvider(requireActivity()).get(AccountListViewModel.class);

        // Assigns the inherited recyclerView field, so the superclass and onDestroyView work on
        // this view.
        recyclerView = (BaseRecyclerView) findView(R.id.rv);
        speedDialView = (SpeedDialView) findView(R.id.speed_dial);
        // The dial is configured before the ScrollHideListener gets it, so scrolling hides a fully
        // set-up button.
        setupSpeedDial(speedDialView);

        recyclerView.addOnScrollListener(new ScrollHideListener(speedDialView));
        final LinearLayoutManager manager = new LinearLayoutManager(requireContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(manager);
        // The adapter gets the accounts field itself, which onAccountsChanged refills in place.
        adapter = new WalletListAdapter(accounts);
        EmptyGuideView guideView = (EmptyGuideView) findView(R.id.guide_view);
        guideView.setAction(getString(R.string.text_help), this::showHelp);
        // The guide view takes over the screen whenever the adapter has no rows.
        recyclerView.setEmptyView(guideView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onAccountClick);

        // Observed with the fragment as lifecycle owner, so updates stop when the fragment is
        // destroyed.
        viewModel.getWalletAccounts().observe(this, this::onAccountsChanged);
        // Registered with the fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    protected void onLazyLoad() {
        // Only records that the wallet guide was shown, and writes the flag only the first time.
        if (!AppKVs.getInstance().isWalletGuideShown()) {
            AppKVs.getInstance().setWalletGuideShown(true);
        }
    }
}
