/*
 * Collects and checks the inputs for a NULS transfer, sends it through NulsSignApi, and shows the
 * outcome in TransResultFragment. startTransfer opens the activity with a prefilled NulsTransfer,
 * a WalletAccount, or both. initView fills the form from these extras and calls loadBalance for
 * the paying account. loadBalance stores availableBalance, which the amount watcher checks on each
 * edit. Tapping btn_scan runs submitTransfer, which validates the fields in order, writes them
 * into the shared transfer object, and sends it with the account key and the entered password.
 */
package com.cn.telbetec.denglu.ui.nuls;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.transition.TransitionManager;
import androidx.transition.c_2;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.app.ViewHelper;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.utils.ColorUtils;
import com.cn.zenlenix.utils.AddressUtils;
import com.cn.zenlenix.utils.LogUtils;
import com.cn.zenlenix.utils.ContactUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.observer.ProgressObserver;
import com.cn.telbetec.denglu.observer.DefaultErrorConsumer;
import com.cn.telbetec.denglu.data.api.ApiConfig;
import com.cn.telbetec.denglu.data.net.NulsSignApi;
import com.cn.telbetec.denglu.entity.NulsTransfer;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.ui.scan.ScanAgentFragment;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.d;
import io.reactivex.disposables.Disposable;

/**
 * Form screen for one transfer. The fields below hold views bound in initView and the state shared
 * by the text watchers, loadBalance and submitTransfer.
 */
public class NulsTransactionAT extends BaseActivity2 {

    private IconEditText payerInput;
    private IconEditText addressInput;
    private IconEditText amountInput;
    private IconEditText passwordInput;
    private IconEditText contractInput;
    private IconEditText chainIdInput;
    private IconEditText assetIdInput;

    private TextInputLayout payerLayout;
    private TextInputLayout addressLayout;
    private TextInputLayout amountLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout contractLayout;
    private TextInputLayout chainIdLayout;
    private TextInputLayout assetIdLayout;

    private TextView submitButton;
    private TextView balanceText;

    /**
     * Created only on the transfer path, where it supplies both the default payer account and any
     * payer the user picks.
     */
    private NulsSelectFragment accountSelectFragment;
    /**
     * Attached once in initView. The address field's scan icon calls startScan on it and receives
     * the scanned string in a callback.
     */
    private ScanAgentFragment scanFragment;

    // 表明是转账方式来的还是从单独的钱包账户来的
    private boolean fromTransfer;

    // 转账参数信息
    private NulsTransfer transfer;

    /**
     * The paying account. Its address becomes transfer.payer and its privateKey is passed to
     * sendTransfer. It stays null until an account is passed in or loaded, and submitTransfer
     * refuses to run while it is null.
     */
    private WalletAccount account;

    /**
     * -1 means no balance has loaded yet, and the amount watcher skips its balance check in that
     * case. loadBalance replaces it with the parsed available balance.
     */
    private double availableBalance = -1;

    @Override
    public int getLayoutId() {
        return R.layout.layout_fragment_constraints;
    }

    @Override
    public void initView(Bundle bundle) {
        titleBar.setTitle(getString(R.string.title_transaction));
        // The scan result comes back through the callback given to startScan on the address
        // field's right icon.
        scanFragment = ScanAgentFragment.attach(getSupportFragmentManager());
        ((TextView) findView(R.id.tv_fee_tip)).setText(getString(R.string.msg_transfer_fee_tip, 0.001d));
        submitButton = (TextView) findView(R.id.tv_submit);
        // Sending is wired to btn_scan below. This view starts hidden and is enabled only once
        // loadBalance receives a balance.
        submitButton.setVisibility(View.GONE);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(v -> {});
        balanceText = (TextView) findView(R.id.tv_available_balance);
        // Placeholder text until loadBalance writes the fetched available amount.
        balanceText.setText(getString(R.string.balance_available_prefix, "..."));
        // chainId
        chainIdLayout = (TextInputLayout) findView(R.id.lt_chain_id);
        chainIdInput = (IconEditText) chainIdLayout.getEditText();
        // The defaults are the chain id from ApiConfig and asset 1. On the transfer path both are
        // overwritten from the intent further down.
        chainIdInput.setText(String.valueOf(ApiConfig.getChainId()));
        // assetId
        assetIdLayout = (TextInputLayout) findView(R.id.lt_asset_id);
        assetIdInput = (IconEditText) assetIdLayout.getEditText();
        assetIdInput.setText(String.valueOf(1));
        // contract address
        contractLayout = (TextInputLayout) findView(R.id.lt_contract_address);
        contractInput = (IconEditText) contractLayout.getEditText();
        // 转账地址
        addressLayout = findView(R.id.lt_address);
        // Appends " / " and the contact label to the hint, because submitTransfer accepts a
        // contact as well as an address.
        addressLayout.setHint(addressLayout.getHint().toString().concat(" / ").concat(getString(R.string.contact)));
        addressInput = (IconEditText) addressLayout.getEditText();
        addressInput.setAlwaysVisible(true);
        addressInput.setDrawableRight(R.drawable.ic_scan_qr_code);
        // 选择账户
        payerLayout = findView(R.id.lt_nuls_account);
        payerInput = (IconEditText) payerLayout.getEditText();
        // Clears the payer error as soon as any non-blank text appears. Text made only of
        // whitespace leaves the error in place.
        payerInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tmpString = s.toString().trim();
                if (!TextUtils.isEmpty(tmpString)) {
                    payerLayout.setErrorEnabled(false);
                }
            }
        });
        // A scanned string that fails AddressUtils.isValidAddress only shows a toast and leaves
        // the field unchanged. Contacts are not accepted from a scan.
        addressInput.setRightClickListener(() -> scanFragment.startScan(false, s -> {
                    if (!AddressUtils.isValidAddress(s)) {
                        ToastUtils.show(R.string.msg_error_address);
                    } else {
                        addressInput.setText(s);
                        // The next field depends on how the screen was opened: on the transfer
                        // path the payer still has to be chosen, otherwise the amount comes next.
                        if (fromTransfer) {
                            ViewHelper.setFocusable(true, payerInput);
                        } else {
                            ViewHelper.setFocusable(true, amountInput);
                        }
                    }
                }));
        addressInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tmpString = s.toString().trim();
                if (!TextUtils.isEmpty(tmpString)) {
                    addressLayout.setErrorEnabled(false);
                }
            }
        });
        // 转账金额
        amountLayout = findView(R.id.lt_amount);
        // TextUtils.concat keeps the hint as a CharSequence, so any styling in the resource hint
        // survives the " NULS" suffix.
        amountLayout.setHint(TextUtils.concat(amountLayout.getHint(), " NULS"));
        amountInput = (IconEditText) amountLayout.getEditText();
        // The base watcher runs first, then the text is parsed. Blank text leaves amount at -1,
        // and unparseable text returns early without touching the error.
        amountInput.addTextChangedListener(new DecimalInputTextWatcher(DecimalInputTextWatcher.Type.decimal, 8) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                String tmpString = s.toString().trim();
                double amount = -1;
                if (!TextUtils.isEmpty(tmpString)) {
                    try {
                        amount = Double.parseDouble(tmpString);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogUtils.error("NulsTransactionAT", "NumberFormatException");
                        return;
                    }
                }
                // Flags the amount when less than 0.001 would remain, the same figure shown in the
                // fee tip. For example, a balance of 1.0 and an amount of 0.9995 leave 0.0005, so
                // the error is set, while an amount of 0.5 passes. Blank text gives an amount of
                // -1, so the difference is balance + 1 and no error is shown.
                if (availableBalance != -1 && ((availableBalance - amount < 0.001D))) {
                    amountLayout.setErrorEnabled(false);
                    amountLayout.setError(getString(R.string.msg_balance_insufficient));
                } else if (amountLayout.K() && amount > 0) {
                    amountLayout.setErrorEnabled(false);
                }
            }
        });
        // 输入密码
        passwordLayout = findView(R.id.lt_password);
        passwordInput = (IconEditText) passwordLayout.getEditText();
        ((Button) findView(R.id.btn_scan)).setOnClickListener(v -> submitTransfer());
        // 展开隐藏选项
        Group hiddenGroup = findView(R.id.group_hidden);
        // Chain id, asset id and contract address form the advanced options. They start hidden,
        // and the advance button toggles them.
        hiddenGroup.setReferencedIds(new int[]{R.id.lt_chain_id, R.id.lt_asset_id, R.id.lt_contract_address});
        hiddenGroup.setVisibility(View.GONE);

        final ConstraintSet constraintSet = new ConstraintSet();
        ConstraintLayout rootContainer = (ConstraintLayout) findView(R.id.lt_root);
        constraintSet.c(rootContainer);
        View advanceButton = findView(R.id.view_advance_button);
        // Rounded background for the advance button, with ripple colours taken from the two-colour
        // state list.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.dp_5));
        advanceButton.setBackground(ViewHelper.createRippleDrawable(gradientDrawable, ColorUtils.createColorStateList(
                Color.parseColor("#e9eaef"), Color.parseColor("#e3e5ea")
        )));
        // Each click reads the group's current visibility and switches it to the opposite state.
        // beginDelayedTransition is called first so that the layout change which follows is
        // animated.
        advanceButton.setOnClickListener(v -> {
            // 动画
            TransitionManager.beginDelayedTransition(rootContainer, new c_2());
            if (hiddenGroup.getVisibility() == View.VISIBLE) {
                constraintSet.l(R.id.group_hidden, View.GONE);
                constraintSet.k(R.id.btn_go_advance, 0f);
                constraintSet.a(rootContainer);
            } else {
                constraintSet.l(R.id.group_hidden, View.VISIBLE);
                constraintSet.k(R.id.btn_go_advance, 90f);
                constraintSet.a(rootContainer);
            }
        });

        // 获取交易参数(来自转账的原始参数数据 或 空)
        transfer = getIntent().getParcelableExtra("NulsTransfer");
        // Both extras come from the keys written by startTransfer, and either one may be null.
        final WalletAccount walletAccount = getIntent().getParcelableExtra("WalletAccount");

        // Without a prefilled transfer or an account there is no source for the payer, so initView
        // throws rather than showing an empty form.
        if (transfer == null && walletAccount == null) {
            throw new IllegalArgumentException("NulsTransfer and WalletAccount are both empty!");
        }
        if (transfer != null) {
            // 从转账方式来的，说明会进行选择转出地址
            fromTransfer = true;
            // Copies the prefilled values into the form. Address and contract are set only when
            // non-empty; otherwise those fields keep their current text.
            chainIdInput.setText(String.valueOf(transfer.chainId));
            assetIdInput.setText(String.valueOf(transfer.assetId));
            if (!TextUtils.isEmpty(transfer.address)) {
                addressInput.setText(transfer.address);
            }
            if (!TextUtils.isEmpty(transfer.contractAddress)) {
                contractInput.setText(transfer.contractAddress);
            }
            // The amount is set here and again in loadBalance, so the watcher checks it a second
            // time once the balance is known.
            amountInput.setText(transfer.amount);
            payerInput.setAlwaysVisible(true);
            payerInput.setDrawableRight(R.drawable.ic_drop_down);
            // The picker receives the current network flag. Its load listener takes the first
            // loaded account as the default payer, and its select listener replaces that choice.
            // Both listeners fetch the chosen account's balance.
            accountSelectFragment = NulsSelectFragment.newInstance(getSupportFragmentManager(), ApiConfig.isTestNet);
            accountSelectFragment.setOnLoadListener(dbAddressEntities -> {
                account = dbAddressEntities.get(0);
                payerInput.setText(account.address);
                // 获取默认账户余额
                loadBalance(account.address);
            });
            accountSelectFragment.setOnSelectListener(dbAddressEntity -> {
                account = dbAddressEntity;
                payerInput.setText(account.address);
                // 获取选择账户余额
                loadBalance(account.address);
            });
            // On this path the payer is picked from the account dialog, which opens when the field
            // is clicked.
            ViewHelper.setFocusable(false, payerInput);
            payerInput.setOnClickListener(v -> accountSelectFragment.showAccountDialog());
        }
        // This branch runs after the transfer branch. When both extras are present, the passed
        // account becomes the payer and fromTransfer ends up false, while the transfer's other
        // prefilled fields stay in the form.
        if (walletAccount != null) {
            fromTransfer = false;
            account = walletAccount;
            ViewHelper.setFocusable(false, payerInput);
            payerInput.setText(walletAccount.address);
            // 获取选择账户余额
            loadBalance(walletAccount.address);
        }
    }

    @Override
    protected void onBeforeSetContentView() {
        setStatusBarStyle(8);
        setSoftInputMode(16);
    }

    /**
     * Fetches the balance for address and tracks the request through addDisposable. Only the
     * success callback writes availableBalance and enables the submit view; failures go to
     * DefaultErrorConsumer.
     */
    private void loadBalance(String address) {
        addDisposable(NulsSignApi.getInstance().getBalance(address).C(accountBalance -> {
            // The available field arrives as a string. For example, "12.5" parses to 12.5, which
            // the amount watcher then compares against.
            availableBalance = Double.parseDouble(accountBalance.available);
            // A zero balance flags the amount immediately, before anything is typed.
            if (availableBalance == 0) {
                amountLayout.setError(getString(R.string.msg_balance_insufficient));
            }
            // Setting the prefilled amount again fires the amount watcher now that the balance is
            // known, so an amount larger than the balance gets flagged.
            if (transfer != null) {
                amountInput.setText(transfer.amount);
            }
            balanceText.setText(getString(R.string.balance_available_prefix, accountBalance.available));
            submitButton.setEnabled(true);
        }, new DefaultErrorConsumer()));
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and returns. The order
     * is payer, address, amount, chain id, asset id, balance error, transfer.isValid, network
     * prefix, and finally same address.
     */
    private void submitTransfer() {
        if (account == null) {
            payerLayout.setError(getString(R.string.msg_invalid_account));
            return;
        }

        String address = addressInput.getTextString();
        String amount = amountInput.getTextString();
        String password = passwordInput.getTextString();

        String assetId = assetIdInput.getTextString();
        String chainId = chainIdInput.getTextString();
        String contractAddress = contractInput.getTextString();

        // The recipient may be a chain address or a contact accepted by ContactUtils. Only text
        // that fails both checks is rejected.
        if (!AddressUtils.isValidAddress(address) && !ContactUtils.isValidContact(address)) {
            addressLayout.setError(getString(R.string.msg_error_address));
            return;
        }
        double parsedAmount;
        // Empty or unparseable text counts as 0 and falls into the invalid-amount branch. For
        // example, "abc" and "" both give 0, while "0.5" passes.
        try {
            parsedAmount = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            parsedAmount = 0;
        }
        if (TextUtils.isEmpty(amount) || parsedAmount <= 0) {
            amountLayout.setError(getString(R.string.msg_invalid_amount));
            return;
        }
        if (TextUtils.isEmpty(chainId)) {
            ToastUtils.show(R.string.msg_error_chain_id_empty);
            return;
        }
        if (TextUtils.isEmpty(assetId)) {
            ToastUtils.show(R.string.msg_error_asset_id_empty);
            return;
        }
        // The transfer path reuses the object from the intent. The wallet path creates one on its
        // first submit, and later submits overwrite that same object.
        if (transfer == null) {
            transfer = new NulsTransfer();
        }
        // These fields are written before the remaining checks, so a submit that fails later still
        // leaves its values in transfer.
        transfer.address = address;
        transfer.payer = account.address;
        transfer.assetId = Integer.parseInt(assetId);
        transfer.chainId = Integer.parseInt(chainId);
        transfer.amount = amount;
        transfer.contractAddress = contractAddress;

        if (amountLayout.K()) {
            ToastUtils.show(R.string.msg_balance_insufficient);
            return;
        }

        if (!transfer.isValid()) {
            ToastUtils.show(R.string.msg_parameters_missing);
            return;
        }
        // 主网以nuls开头，测试网以tNuls开头
        if (ApiConfig.isTestNet) {
            // On testnet, either side starting with "NULS" is rejected; a "tNULS..." address does
            // not match because it starts with "t". On mainnet the reverse check rejects "tNULS".
            if (transfer.address.startsWith("NULS") || transfer.payer.startsWith("NULS")) {
                ToastUtils.show(R.string.msg_error_mainnet_address);
                return;
            }
        } else {
            if (transfer.address.startsWith("tNULS") || transfer.payer.startsWith("tNULS")) {
                ToastUtils.show(R.string.msg_error_testnet_address);
                return;
            }
        }
        // Sending to the paying address itself is refused.
        if (transfer.payer.equals(transfer.address)) {
            ToastUtils.show(R.string.msg_error_same_address);
            return;
        }

        // 开始交易
        final d<String> transObservable = NulsSignApi.getInstance().sendTransfer(transfer, account.privateKey,
                password);
        // Shows progress with msg_handling while the send runs. When a hash comes back, it reveals
        // fl_result and opens TransResultFragment as a success, marked as a token transfer when a
        // contract address was entered. The hash itself is not displayed.
        final ProgressObserver<String> observer = new ProgressObserver<String>(this, R.string.msg_handling) {
            @Override
            public void onResult(String hash) {
                // 显示交易结果Fragment
                findView(R.id.fl_result).setVisibility(View.VISIBLE);
                TransResultFragment.startFragmentWithoutTip(transfer.payer,
                        transfer.amount, !TextUtils.isEmpty(transfer.contractAddress),
                        true, getSupportFragmentManager());
            }
        };
        transObservable.G(observer);
        // Registers the observer for disposal together with the activity's other requests.
        addDisposable((Disposable) observer);
    }

    /**
     * Either argument may be null, but not both, or initView throws. The extra keys must match the
     * ones read in initView.
     */
    public static void startTransfer(@NonNull Context context, @Nullable NulsTransfer transfer, @Nullable WalletAccount account) {
        final Intent intent = new Intent(context, NulsTransactionAT.class);
        intent.putExtra("NulsTransfer", transfer);
        intent.putExtra("WalletAccount", account);
        context.startActivity(intent);
    }
}
