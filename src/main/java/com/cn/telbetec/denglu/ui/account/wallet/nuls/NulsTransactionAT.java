/*
 * Collects a NULS transfer from a form, validates it, submits it through NulsWalletService and
 * shows the outcome in TransResultFragment. The activity is opened by start with a NulsTransfer, a
 * WalletAccount or both, and initView throws when both are null. With a transfer, the form is
 * prefilled and the paying account is picked through NulsSelectFragment; with an account, the
 * payer is fixed and its balance is loaded at once. The loaded balance in availableBalance feeds
 * the amount watcher, and sendTransaction reads the error state that watcher leaves on
 * amountLayout to block a transfer that leaves too little behind.
 */
package com.cn.telbetec.denglu.ui.account.wallet.nuls;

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
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.NulsBalance;
import com.cn.telbetec.denglu.entity.NulsTransfer;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.ui.scan.ScanAgentFragment;
import com.cn.telbetec.denglu.widget.IconEditText;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

import ui.EditTextUtil;

import app.util.ColorUtil;
import app.util.DensityUtils;
import app.util.LogUtils;
import app.util.TextFormat;
import app.util.ToastUtils;
import app.util.ValidateUtils;

import app.api.NulsWalletService;

import app.chain.ChainConfig;

import java.util.List;

import observer.ApiObserver;
import rx.ErrorConsumer3;

/**
 * Transfer screen for NULS: fills the form from a NulsTransfer or a WalletAccount passed via
 * start, checks the input and submits it through NulsWalletService.
 */
public class NulsTransactionAT extends BaseActivity2 {
    /**
     * Smallest balance that must remain after the amount. The amount watcher flags the amount when
     * available minus amount is below it: 1.0 available and 0.9995 typed leaves 0.0005, which is
     * flagged.
     */
    private final static double EXTRA_MIN_TRANSFER_AMOUNT = 0.001;
    /**
     * Only shown in the tip text; no check in this class compares the amount with it.
     */
    private static final double MIN_TRANSFER_AMOUNT = 0.001;
    private IconEditText addressEdit, accountEdit, assetIdEdit, chainIdEdit, amountEdit, remarkEdit, contractEdit;
    private TextInputLayout addressLayout, accountLayout, assetIdLayout, chainIdLayout, amountLayout, contractLayout, remarkLayout;
    private WalletAccount account;
    private TextView maxView, balanceView;
    // -1.0 表示未初始化
    private double availableBalance = -1.0;
    /**
     * Created only when a transfer is passed in; otherwise it stays null and the account field
     * gets no click listener.
     */
    private NulsSelectFragment accountSelectFragment;
    private NulsTransfer transfer;
    /**
     * True when the screen was opened with a transfer and no account, so the payer is picked by
     * the user; it decides which field onAddressScanned unlocks.
     */
    private boolean fromTransfer;
    private ScanAgentFragment scanFragment;

    private static void onMaxClick(View v) {
    }

    /**
     * Parses the available string as a double, and a zero balance sets the insufficient error at
     * once. Setting the transfer amount again re-runs the amount watcher, now with
     * availableBalance known, so a prefilled amount is checked against the balance.
     */
    private void onBalanceLoaded(NulsBalance nulsBalance) {
        availableBalance = Double.parseDouble(nulsBalance.available);
        if (availableBalance == 0.0) {
            amountLayout.setError(getString(R.string.insufficientBalance));
        }
        if (transfer != null) {
            amountEdit.setText(transfer.amount);
        }
        balanceView.setText(getString(R.string.balance_label, nulsBalance.available));
        maxView.setEnabled(true);
    }

    /**
     * The subscription is tied to the activity through addDisposable. A failed load leaves
     * availableBalance unchanged (still -1.0 if no load has succeeded), so the amount watcher then
     * skips its balance check.
     */
    private void loadBalance(String address) {
        addDisposable(NulsWalletService.getInstance().getBalance(address)
                .subscribe(this::onBalanceLoaded,
                        new ErrorConsumer3()));
    }

    /**
     * Checks run in order and the first failure stops the send: account, payee, amount, chain id,
     * asset id, balance error, address prefix, testnet prefix and payer equal to payee. Form
     * values are copied into transfer (a new one if none was passed) before the later checks, so a
     * blocked send still leaves transfer updated.
     */
    private void sendTransaction() {
        // Validate
        if (account == null) {
            accountLayout.setError(getString(R.string.error_account_invalid));
            return;
        }

        final String payee = addressEdit.getTextString(), amount = amountEdit.getTextString(),
                remark = remarkEdit.getTextString();
        final String aId = assetIdEdit.getTextString(), cId = chainIdEdit.getTextString(),
                contract = contractEdit.getTextString();
        // The payee may be either a NULS address or a username.
        if (!TextFormat.isNulsAddress(payee) && !ValidateUtils.isUsername(payee)) {
            addressLayout.setError(getString(R.string.editHint_receiveAddress));
            return;
        }
        // An amount that is not a number is rejected here like an empty one; the watcher only
        // logs a bad number and does not block it.
        double amountValue;
        try {
            amountValue = TextUtils.isEmpty(amount) ? 0.0 : Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            amountValue = 0.0;
        }
        if (amountValue <= 0.0) {
            amountLayout.setError(getString(R.string.tip_amount_can_not_be_zero));
            return;
        }
        if (TextUtils.isEmpty(cId)) {
            ToastUtils.show(R.string.error_chain_id_invalid);
            return;
        }
        if (TextUtils.isEmpty(aId)) {
            ToastUtils.show(R.string.error_asset_id_invalid);
            return;
        }
        if (transfer == null) {
            transfer = new NulsTransfer();
        }
        transfer.address = payee;
        transfer.payer = account.address;
        // Precondition: the asset and chain id fields hold integer text, because parseInt throws
        // NumberFormatException on anything else and only emptiness is checked above.
        transfer.assetId = Integer.parseInt(aId);
        transfer.chainId = Integer.parseInt(cId);
        transfer.amount = amount;
        transfer.contractAddress = contract;
        // The error on amountLayout comes from onBalanceLoaded or the amount watcher; any error
        // still shown stops the send with the insufficient-balance toast.
        if (amountLayout.isErrorEnabled()) {
            ToastUtils.show(R.string.insufficientBalance);
            return;
        }
        // NulsTransfer decides whether the payer and payee address prefixes agree.
        if (!transfer.isAddressPrefixMatched()) {
            ToastUtils.show(R.string.error_network_mismatched);
            return;
        }
        // Testnet addresses are rejected by their tNULS prefix on either side.
        if (transfer.address.startsWith("tNULS") || transfer.payer.startsWith("tNULS")) {
            ToastUtils.show(R.string.error_network_testnet);
            return;
        }
        if (transfer.payer.equals(transfer.address)) {
            ToastUtils.show(R.string.error_same_address_of_payer_payee);
            return;
        }

        // Transfer
        addDisposable(NulsWalletService.getInstance().transfer(transfer, account.privateKey, remark)
                .subscribeWith(new ApiObserver<String>(this, R.string.sendingTrans) {
                    // A failed send shows the result fragment with the service message as its tip
                    // and the failure styling.
                    @Override
                    public void onFailure(String message) {
                        TransResultFragment.show(transfer.address, transfer.amount,
                                !TextUtils.isEmpty(transfer.contractAddress),
                                message, false, getSupportFragmentManager());
                    }

                    @Override
                    public void onSuccess(@NonNull String result) {
                        // Hides read_more before the success result is shown. The default tip
                        // leaves the fragment's own success text.
                        findView(R.id.read_more).setVisibility(View.GONE);
                        TransResultFragment.showWithDefaultTip(transfer.address, transfer.amount,
                                !TextUtils.isEmpty(transfer.contractAddress),
                                true, getSupportFragmentManager());
                    }
                }));
    }

    /**
     * A scan accepts only a NULS address, although typing also allows a username. After filling
     * the payee, it makes the account field editable when opened from a transfer, and otherwise
     * the amount field.
     */
    private void onAddressScanned(String address) {
        if (!TextFormat.isNulsAddress(address)) {
            ToastUtils.show(R.string.invalidAddress);
            return;
        }
        addressEdit.setText(address);
        if (fromTransfer) {
            EditTextUtil.setEditable(true, accountEdit);
            return;
        }
        EditTextUtil.setEditable(true, amountEdit);
    }

    private void scanAddress() {
        scanFragment.startScan(false, this::onAddressScanned);
    }

    private void onSendClick(View view) {
        sendTransaction();
    }

    /**
     * Starts an AutoTransition before applying the ConstraintSet, so the change in group
     * visibility and the ic_expand rotation (0 when closed, 90 when open) is animated. The current
     * state is read from the live group, while changes go through the ConstraintSet cloned once in
     * initView.
     */
    private static void toggleDetails(ConstraintLayout container, Group group,
                                      ConstraintSet constraintSet, View header) {
        TransitionManager.beginDelayedTransition(container, new AutoTransition());
        if (group.getVisibility() == View.VISIBLE) {
            constraintSet.setVisibility(R.id.group, View.GONE);
            constraintSet.setRotation(R.id.ic_expand, 0);
            constraintSet.applyTo(container);
        } else {
            constraintSet.setVisibility(R.id.group, View.VISIBLE);
            constraintSet.setRotation(R.id.ic_expand, 90);
            constraintSet.applyTo(container);
        }
    }

    /**
     * Takes the first account of the list, so an empty list throws IndexOutOfBoundsException. It
     * then reloads the balance for that payer.
     */
    private void onAccountsSelected(List<WalletAccount> accounts) {
        account = accounts.get(0);
        accountEdit.setText(account.address);
        loadBalance(account.address);
    }

    /**
     * Replaces the payer and reloads its balance; availableBalance keeps the previous account's
     * value until the new load arrives.
     */
    private void onAccountSelected(WalletAccount account) {
        this.account = account;
        accountEdit.setText(account.address);
        loadBalance(this.account.address);
    }

    /**
     * Only registered when accountSelectFragment was created, so the fragment is non-null here.
     */
    private void onAccountFieldClick(View v) {
        accountSelectFragment.showAccountPicker();
    }

    /**
     * At least one of transfer and account must be non-null, or initView throws. The extra keys
     * must match the ones initView reads back.
     */
    public static void start(@NonNull Context context, @Nullable NulsTransfer transfer, @Nullable WalletAccount account) {
        Intent starter = new Intent(context, NulsTransactionAT.class);
        starter.putExtra("NulsTransfer", transfer);
        starter.putExtra("WalletAccount", account);
        context.startActivity(starter);
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.AUTO_RESIZE, UiConfig.WHITE_NAVIGATION);
        getWindow().setSoftInputMode(16);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nuls_transaction;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Builds the form first and reads the extras last. This way the chain and asset defaults
        // are replaced by a transfer's values, and the text watchers are already attached when the
        // prefill sets text.
        toolbarHelper.setTitle(getString(R.string.transfer_info));
        toolbarHelper.getToolbar().setElevation(DensityUtils.dp2px(getApplicationContext(), 1));
        scanFragment = ScanAgentFragment.newInstance(getSupportFragmentManager());
        ((TextView) findView(R.id.tipNotStable)).setText(getString(R.string.transfer_min_tip, MIN_TRANSFER_AMOUNT));
        // Setup max label
        maxView = findView(R.id.select_max);
        maxView.setVisibility(View.GONE);
        maxView.setEnabled(false);
        maxView.setOnClickListener(NulsTransactionAT::onMaxClick);
        // Setup balance label
        balanceView = findView(R.id.tv_balance);
        // The placeholder stays until onBalanceLoaded writes the real balance.
        balanceView.setText(getString(R.string.balance_label, "..."));
        // Setup edittexts
        chainIdLayout = findView(R.id.input_chain_id);
        chainIdEdit = (IconEditText) chainIdLayout.getEditText();
        // Defaults: the chain id from ChainConfig and asset id 1; a prefilled transfer replaces
        // both later.
        chainIdEdit.setText(String.valueOf(ChainConfig.getChainId()));
        assetIdLayout = findView(R.id.input_asset_id);
        assetIdEdit = (IconEditText) assetIdLayout.getEditText();
        assetIdEdit.setText(String.valueOf(1));
        contractLayout = findView(R.id.input_contract);
        contractEdit = (IconEditText) contractLayout.getEditText();
        addressLayout = findView(R.id.input_address);
        // The username label is appended to the hint because the payee may also be a username.
        addressLayout.setHint(addressLayout.getHint().toString().concat(" / ").concat(getString(R.string.username)));
        addressEdit = (IconEditText) addressLayout.getEditText();
        addressEdit.setAlwaysVisible(true);
        addressEdit.setDrawableRight(R.drawable.img_scan);
        accountLayout = findView(R.id.input_account);
        accountEdit = (IconEditText) accountLayout.getEditText();
        // Clears the account error once non-blank text appears; blank text leaves the error in
        // place.
        accountEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    accountLayout.setErrorEnabled(false);
                }
            }
        });
        addressEdit.setRightClickListener(this::scanAddress);
        addressEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    addressLayout.setErrorEnabled(false);
                }
            }
        });
        amountLayout = findView(R.id.input_amount);
        amountLayout.setHint(TextUtils.concat(amountLayout.getHint(), " NULS"));
        amountEdit = (IconEditText) amountLayout.getEditText();
        amountEdit.addTextChangedListener(new DecimalInputTextWatcher(DecimalInputTextWatcher.Type.decimal, 8) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                final String amountStr = s.toString().trim();
                // An empty amount keeps -1.0. The balance check then passes (2.0 - (-1.0) = 3.0),
                // and because -1.0 is not above 0, any existing error is kept.
                double amount = -1.0;
                if (!TextUtils.isEmpty(amountStr)) {
                    try {
                        amount = Double.parseDouble(amountStr);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogUtils.logErrorWithTag("NulsTransactionAT", "NumberFormatException");
                        // A bad number leaves the error state as it is.
                        return;
                    }
                }
                // Only runs the check with a loaded balance. With balance 1.0, amount 0.9995
                // leaves 0.0005 and sets the insufficient error, while amount 0.5 leaves 0.5 and
                // goes to the clearing branch.
                if (availableBalance != -1.0 && availableBalance - amount < EXTRA_MIN_TRANSFER_AMOUNT) {
                    amountLayout.setErrorEnabled(false);
                    amountLayout.setError(getString(R.string.insufficientBalance));
                } else if (amountLayout.isErrorEnabled() && amount > 0) {
                    amountLayout.setErrorEnabled(false);
                }
            }
        });
        remarkLayout = findView(R.id.input_remark);
        remarkEdit = (IconEditText) remarkLayout.getEditText();

        Button submitBtn = findView(R.id.nuls_send);
        submitBtn.setOnClickListener(this::onSendClick);
        // Toggle view of more options
        final Group extraOptionGroup = findView(R.id.group);
        // Chain id, asset id and contract inputs are shown and hidden together; the group starts
        // hidden.
        extraOptionGroup.setReferencedIds(new int[]{R.id.input_chain_id, R.id.input_asset_id, R.id.input_contract});
        extraOptionGroup.setVisibility(View.GONE);
        // Setup cool animation
        final ConstraintSet constraintSet = new ConstraintSet();
        final ConstraintLayout container = findView(R.id.container);
        // Cloned once before any toggle, so every toggle edits this same copy of the constraints.
        constraintSet.clone(container);
        final View optionsView = findView(R.id.options);
        GradientDrawable foregroundDrawable = new GradientDrawable();
        foregroundDrawable.setCornerRadius(getResources().getDimension(R.dimen.item_corner));
        optionsView.setBackground(EditTextUtil.createRippleBackground(foregroundDrawable,
                ColorUtil.pressedColors(Color.parseColor("#f0f0f0"), Color.parseColor("#e8e8e8"))));
        optionsView.setOnClickListener(v -> toggleDetails(container, extraOptionGroup, constraintSet, v));

        // Prefill arguments
        transfer = getIntent().getParcelableExtra("NulsTransfer");
        account = getIntent().getParcelableExtra("WalletAccount");
        // The screen needs a transfer, an account or both to fill the payer or the form.
        if (transfer == null && account == null) {
            throw new IllegalArgumentException("NulsTransfer and WalletAccount are both empty!");
        }
        if (transfer != null) {
            fromTransfer = true;
            chainIdEdit.setText(String.valueOf(transfer.chainId));
            assetIdEdit.setText(String.valueOf(transfer.assetId));

            if (!TextUtils.isEmpty(transfer.address)) {
                addressEdit.setText(transfer.address);
            }
            if (!TextUtils.isEmpty(transfer.contractAddress)) {
                contractEdit.setText(transfer.contractAddress);
            }
            // This runs before any balance load, so the watcher skips its balance check here;
            // onBalanceLoaded sets the amount again once the balance is known.
            amountEdit.setText(transfer.amount);

            accountEdit.setAlwaysVisible(true);
            accountEdit.setDrawableRight(R.drawable.ic_round_arrow_drop_down_24);
            accountSelectFragment = NulsSelectFragment.newInstance(getSupportFragmentManager(), false);
            // Both listeners set account and load its balance; NulsSelectFragment decides which
            // one it calls.
            accountSelectFragment.setAccountsListener(this::onAccountsSelected);
            accountSelectFragment.setAccountSelectListener(this::onAccountSelected);

            EditTextUtil.setEditable(false, accountEdit);
            accountEdit.setOnClickListener(this::onAccountFieldClick);
        }
        // Runs after the transfer branch, so when both extras are given, fromTransfer ends false
        // and the passed account is the fixed payer.
        if (account != null) {
            fromTransfer = false;
            EditTextUtil.setEditable(false, accountEdit);
            accountEdit.setText(account.address);
            loadBalance(account.address);
        }
    }
}
