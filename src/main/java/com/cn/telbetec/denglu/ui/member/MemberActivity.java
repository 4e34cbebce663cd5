/*
 * Runs the member center screen: a member card, a horizontal row of benefits, a horizontal list of
 * purchasable orders, and a pay bar whose price follows the selected order. initView wires every
 * view and subscribes to the order loader. It then does one of three things: asks for agreement
 * through MemberAgreeDialog, reuses member info already held by the ViewModel, or observes the
 * local member-info store and fetches fresh info from UserAccountApi. The orders list and the
 * adapter's selectedPosition decide what the purchase button buys, and that position survives
 * recreation through the saved state. The redeem-code and month-picker dialogs call the account
 * API and update the card only when the returned member differs from the ViewModel's.
 */
package com.cn.telbetec.denglu.ui.member;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.gardelin.ui.browse.WebPageActivity;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.MemberInfo;
import com.cn.telbetec.denglu.entity.MemberOrder;
import com.cn.telbetec.denglu.function.assetloader.MemberOrderLoader;
import com.cn.telbetec.denglu.ui.invite.InviteActivity;
import com.cn.telbetec.denglu.widget.MemberCardView;
import com.cn.telbetec.denglu.widget.OrderItemView;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;

import adapter.MemberFunctionAdapter;
import adapter.MemberOrderAdapter;

import app.database2.DataCenter;
import dialog.DialogUtils;
import observer.ApiObserver;
import rx.ErrorConsumer3;
import adapter.SuggestArrayAdapter;
import app.util.DensityUtils;
import app.util.KeyboardUtils;
import app.util.ToastUtils;
import app.util.ValidateUtils;

import java.util.ArrayList;
import java.util.List;

public class MemberActivity extends BaseActivity2 {
    /**
     * Shared with MemberOrderAdapter, which receives this same instance; each load empties and
     * refills it in place rather than reassigning it, and selectedPosition indexes into it.
     */
    private final List<MemberOrder> orders = new ArrayList<>();
    /**
     * hitRect and screenLocation are scratch objects reused by isTouchOnScrollableList on every
     * touch event, so hit-testing allocates nothing per event.
     */
    private final RectF hitRect = new RectF();
    private final int[] screenLocation = new int[2];
    /**
     * Used only by the month-option pipeline in showMonthPickerDialog.
     */
    private final ErrorConsumer3 errorHandler = new ErrorConsumer3();
    private PayViewBinder bottomBar;
    private MemberInfoViewModel viewModel;
    private MemberCardView cardView;
    private RecyclerView benefitsList;
    private RecyclerView orderList;
    private MemberOrderAdapter orderAdapter;
    /**
     * Filled lazily on the first invite click and kept for the activity's lifetime.
     */
    private String[] durationOptions;
    /**
     * 0 means no month chosen yet. Suggestions arriving set it to 1, an item click sets it to
     * position plus one, and submitMonthSelection ignores anything below 1.
     */
    private int selectedMonth;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, MemberActivity.class));
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setShowBack(true)
                .setTransparent(true)
                .setMenu(R.menu.menu_member, this::onMenuItemSelected)
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT);
    }

    /**
     * Runs before normal dispatch for every touch event, so the lock state is recomputed from
     * scratch each time, including on the up event.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // lock the swipe gesture while a horizontal list under the finger can scroll
        if (isTouchOnScrollableList(orderList, ev) || isTouchOnScrollableList(benefitsList, ev)) {
            binding.lock();
        } else {
            binding.unlock();
        }
        // The event is dispatched normally whether or not the lock was set.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1638 is handled; a RESULT_OK there reloads member info from the
        // server, and any other request or result is ignored.
        switch (requestCode) {
            case 1638:
                if (resultCode == RESULT_OK) {
                    refreshMemberInfo();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back in initView under the same key, which falls back to 0 when the key is absent.
        outState.putInt("lastCheckedPosition", orderAdapter.selectedPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_member;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void initView(Bundle savedInstanceState) {
        // The ViewModel outlives configuration changes, so its loaded flag and memberInfo from an
        // earlier instance can short-circuit the loading below.
        viewModel = new ViewModelProvider(this).get(MemberInfoViewModel.class);
        // setup title
        toolbarHelper.setTitle(getString(R.string.member_center_title));
        // setup pay bar
        TextView purchaseBtn = findView(R.id.btn_purchase);
        TextView amountText = findView(R.id.text_total);
        TextView dchargeText = findView(R.id.text_dcharge);
        View dividerLine = findView(R.id.line_divider);
        View payBar = findView(R.id.bar_pay);
        bottomBar = new PayViewBinder(purchaseBtn, amountText, dchargeText, dividerLine, payBar);
        bottomBar.applyStyle(2131099747, false, getWindow());
        bottomBar.bindAction(getString(R.string.purchase), new DebouncedClickListener() {

            @Override
            public void onSingleClick(View v) {
                // A permanent member is stopped with a message before any order is looked at.
                if (viewModel.memberInfo.memberType == MemberType.PERMANENT) {
                    DialogUtils.showMessage(MemberActivity.this,
                            "您已经是永久会员了，无需继续付费即可使用所有功能！");
                    return;
                }
                // checkedPosition must be inside orders; before the orders load the list is empty
                // and the tap is ignored.
                if (orderAdapter.selectedPosition < 0 || orderAdapter.selectedPosition >= orders.size()) {
                    return;
                }
                MemberOrder order = orders.get(orderAdapter.selectedPosition);
                PayActivity.start(MemberActivity.this, order);
            }
        });
        findView(R.id.text_month_picker).setOnClickListener(this::onMonthPickerClick);
        findView(R.id.text_redeem_code).setOnClickListener(this::onRedeemClick);
        // setup member card
        cardView = findView(R.id.view_member_card);
        cardView.setCouponClickListener(this::onCouponClick);
        cardView.setInviteClickListener(this::onInviteClick);
        benefitsList = findView(R.id.recycler_benefits);
        benefitsList.setNestedScrollingEnabled(false);
        MemberFunctionAdapter functionAdapter = new MemberFunctionAdapter(this);
        new GridLayoutManager(this, 4);
        // Both this list and the order list scroll horizontally, and both are hit-tested in
        // dispatchTouchEvent.
        LinearLayoutManager functionLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        benefitsList.setLayoutManager(functionLayout);
        benefitsList.setAdapter(functionAdapter);
        // setup order list
        orderList = findView(R.id.recycler_order);
        // With no item animator, notifyDataSetChanged and selection changes redraw items without
        // animation.
        orderList.setItemAnimator(null);
        LinearLayoutManager orderLayout = new LinearLayoutManager(this);
        orderLayout.setOrientation(RecyclerView.HORIZONTAL);
        int mgapSize = DensityUtils.dp2px(getApplicationContext(), 10);
        orderList.setLayoutManager(orderLayout);
        // Adds a 10dp gap, converted to pixels once, after every item except the last. For
        // example, with 3 orders, positions 0 and 1 get mgapSize on their right and position 2
        // gets none.
        orderList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // Filter end
                if (parent.getAdapter() != null) {
                    int pos = parent.getChildAdapterPosition(view);
                    if (pos < parent.getAdapter().getItemCount() - 1) {
                        outRect.set(0, 0, mgapSize, 0);
                    }
                }
            }
        });
        orderAdapter = new MemberOrderAdapter(orders);
        // Restores the selection before the adapter is attached and before orders arrive, so
        // onOrdersLoaded prices the bar from the restored position.
        if (savedInstanceState != null) {
            int checkedPos = savedInstanceState.getInt("lastCheckedPosition", 0);
            orderAdapter.setSelectedPosition(checkedPos);
        }
        orderAdapter.setOnItemClickListener(this::onOrderSelected);
        orderList.setAdapter(orderAdapter);
        // Each emission of the order stream goes to onOrdersLoaded; the subscription is registered
        // through addDisposable.
        addDisposable(MemberOrderLoader.getInstance().getMemberOrder().subscribe(this::onOrdersLoaded,
                new ErrorConsumer3()));
        // check member card cache
        if (!DataCenter.getUser().isMemberValid() && !AppKVs.getInstance().isMemberAgreed()) {
            // show agree dialog to access member info
            MemberAgreeDialog.show(this);
            return;
        }
        // If the ViewModel already holds info, it is shown directly and neither the local store
        // nor the server is queried. If the loaded flag is set but memberInfo is null, execution
        // falls through to a normal load.
        if (viewModel.loaded) {
            MemberInfo cacheInfo = viewModel.memberInfo;
            if (cacheInfo != null) {
                cardView.setData(cacheInfo);
                return;
            }
        }
        // Local store emissions go through applyMemberInfo, which sets the loaded flag;
        // refreshMemberInfo then asks the server as well.
        addDisposable(DataCenter.getMemberInfoDao().observeMemberInfo()
                .subscribe(this::applyMemberInfo,
                        new ErrorConsumer3(false)));
        refreshMemberInfo();
    }

    private void onMonthPickerClick(View v) {
        showMonthPickerDialog();
    }

    private void onRedeemClick(View v) {
        showRedeemDialog();
    }

    private void onCouponClick(View v) {
        CouponActivity.start(MemberActivity.this);
    }

    private void onInviteClick(View v) {
        handleInviteClick(viewModel.getInviteCode());
    }

    /**
     * Moves the adapter selection, checks the tapped view, then reprices the bar. A permanent
     * order shows amountNow alone; every other type shows amountNow together with its discount.
     */
    private void onOrderSelected(View itemView, int pos) {
        orderAdapter.setSelectedPosition(pos);
        ((OrderItemView) itemView).setChecked(true);
        MemberOrder order = orders.get(pos);
        if (order.memberType == MemberType.PERMANENT) {
            // update money
            bottomBar.bindPrice(order.amountNow);
        } else {
            // update money
            bottomBar.bindPriceWithDiscount(order.amountNow,
                    order.getDiscount());
        }
    }

    /**
     * Replaces the list contents in place, then prices the bar from the order at the adapter's
     * selectedPosition, which is the restored one after recreation rather than necessarily the
     * first.
     */
    private void onOrdersLoaded(List<MemberOrder> result) {
        if (!orders.isEmpty()) {
            orders.clear();
        }
        orders.addAll(result);
        orderAdapter.notifyDataSetChanged();
        MemberOrder first = orders.get(orderAdapter.selectedPosition);
        bottomBar.bindPriceWithDiscount(first.amountNow, first.getDiscount());
    }

    /**
     * Setting loaded lets a recreated activity take the cached branch in initView instead of
     * querying again.
     */
    private void applyMemberInfo(MemberInfo info) {
        viewModel.loaded = true;
        cardView.setData(info);
        viewModel.memberInfo = info;
    }

    /**
     * Returns true only for the two handled items, so any other menu item stays unconsumed.
     */
    private boolean onMenuItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_member_agreement) {
            WebPageActivity.start(this, getString(R.string.member_agreement),
                    "https://www.member-app.example/member_agreement.html");
            return true;
        }
        if (item.getItemId() == R.id.action_refresh) {
            refreshMemberInfo();
            return true;
        }
        return false;
    }

    private static void dismissCancelDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Validates the trimmed code and, on failure, shows an error on the input layout while leaving
     * the dialog open. On success it hides the keyboard, starts the exchange, and dismisses the
     * dialog at once without waiting for the response.
     */
    private void submitRedeemCode(EditText input, TextInputLayout inputLayout,
                                  AlertDialog dialog, View view) {
        String redeemCode = input.getText().toString().trim();
        if (!ValidateUtils.isValidCode(redeemCode)) {
            inputLayout.setError(getString(R.string.err_empty_redeem_code));
            return;
        }
        KeyboardUtils.hideSoftInputForActivity(this);
        addDisposable(UserAccountApi.getInstance().exchangeMemberCode(redeemCode)
                .subscribeWith(new ApiObserver<MemberInfo>(this, R.string.inter_loading_redeem) {
                    @Override
                    public void onSuccess(@NonNull MemberInfo memberInfo) {
                        // The card and the ViewModel change only when isSameMember reports a
                        // different member; the success toast is shown either way.
                        if (!viewModel.isSameMember(memberInfo)) {
                            cardView.setData(memberInfo);
                            viewModel.memberInfo = memberInfo;
                        }
                        ToastUtils.show(R.string.operate_success);
                    }
                }));
        dialog.dismiss();
    }

    /**
     * list.get(0) needs at least one entry, which holds because this runs only when memberLevel is
     * at least 1. selectedMonth becomes 1 to match the first label now shown in the field.
     */
    private void onMonthSuggestionsReady(ArrayAdapter<String> adapter, AutoCompleteTextView autoCompleteTextView,
                                         List<String> list) {
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
        autoCompleteTextView.setText(list.get(0));
        // setup default selected
        selectedMonth = 1;
    }

    private static void dismissMonthDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * While selectedMonth is below 1 (it is reset to 0 when the dialog opens), OK does nothing and
     * the dialog stays open. Otherwise the dialog closes and selectedMonth months are purchased.
     */
    private void submitMonthSelection(AlertDialog dialog, View view) {
        if (selectedMonth < 1) {
            return;
        }
        dialog.dismiss();
        addDisposable(UserAccountApi.getInstance().purchaseMember(selectedMonth)
                .subscribeWith(new ApiObserver<MemberInfo>(this, R.string.inter_loading_purchase_by_code) {

                    @Override
                    public void onSuccess(@NonNull MemberInfo memberInfo) {
                        if (!viewModel.isSameMember(memberInfo)) {
                            cardView.setData(memberInfo);
                            viewModel.memberInfo = memberInfo;
                        }
                        ToastUtils.show(R.string.operate_success);
                    }
                }));
    }

    /**
     * Position i maps to i + 1 months; picking the third entry (i = 2) selects 3.
     */
    private void onMonthItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        selectedMonth = i + 1;
    }

    /**
     * Builds one label per month from 1 to memberLevel. For example, 3 gives labels formatted with
     * 1, 2 and 3, and a value below 1 gives an empty list.
     */
    private List<String> buildMonthOptions(Integer memberLevel) {
        List<String> suggestions = new ArrayList<>();
        for (int i = 1; i <= memberLevel; i++) {
            suggestions.add(getString(R.string.month_format, i));
        }
        return suggestions;
    }

    /**
     * TextUtils.isEmpty covers both null and empty, and in either case member info is refreshed
     * instead of opening the invite screen.
     */
    private void handleInviteClick(String code) {
        if (durationOptions == null) {
            durationOptions = getResources().getStringArray(R.array.array_member_duration_option);
        }
        if (TextUtils.isEmpty(code)) {
            refreshMemberInfo();
            return;
        }
        InviteActivity.start(this);
    }

    /**
     * Package-private so MemberAgreeDialog can call it once the user agrees.
     */
    void refreshMemberInfo() {
        addDisposable(UserAccountApi.getInstance().getMemberInfo()
                .subscribeWith(new ApiObserver<MemberInfo>(this, R.string.inter_loading_refresh_member_info) {
                    @Override
                    public void onSuccess(@NonNull MemberInfo memberInfo) {
                        if (!viewModel.isSameMember(memberInfo)) {
                            cardView.setData(memberInfo);
                            viewModel.memberInfo = memberInfo;
                        }
                    }
                }));
    }

    /**
     * Converts the list's bounds to screen coordinates so they compare with the raw event
     * position. For example, a 1080x300 list placed at (0, 800) covers y from 800 to 1100, so a
     * touch at rawY 900 is inside.
     */
    private boolean isTouchOnScrollableList(RecyclerView list, MotionEvent event) {
        list.getLocationOnScreen(screenLocation);
        hitRect.left = screenLocation[0];
        hitRect.top = screenLocation[1];
        hitRect.right = hitRect.left + list.getWidth();
        hitRect.bottom = screenLocation[1] + list.getHeight();
        if (hitRect.contains(event.getRawX(), event.getRawY())) {
            // Let we handled horizontal touch event only!
            return list.canScrollHorizontally(-1);
        }
        return false;
    }

    private void showRedeemDialog() {
        View dialogV = LayoutInflater.from(this)
                .inflate(R.layout.dialog_redeem, null, false);
        TextInputLayout mTextInputLayout = dialogV.findViewById(2131296977);
        EditText input = mTextInputLayout.getEditText();
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error is cleared as soon as the trimmed text is non-empty.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    mTextInputLayout.setErrorEnabled(false);
                }
            }
        });
        // The positive button is given a null listener and its click handler is replaced after
        // show(), so pressing OK no longer auto-dismisses; submitRedeemCode decides when the
        // dialog closes.
        AlertDialog dialog = DialogUtils.builder(this)
                .setTitle(R.string.redeem)
                .setView(dialogV)
                .setNegativeButton(android.R.string.cancel,
                        MemberActivity::dismissCancelDialog)
                .setPositiveButton(R.string.ok, null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> submitRedeemCode(input, mTextInputLayout, dialog, v));
    }

    private void showMonthPickerDialog() {
        View dialogV = LayoutInflater.from(this)
                .inflate(R.layout.dialog_month_picker, null, false);
        TextInputLayout mTextInputLayout = dialogV.findViewById(R.id.textInput);
        final AutoCompleteTextView autoCompleteTextView = dialogV
                .findViewById(R.id.useAsSuggestTil);
        // The level is capped at 6, so a level of 9 offers six months. Below 1 the input is
        // disabled: -1 shows the not-member text, and any other value below 1 shows the expired
        // text.
        int memberLevel = viewModel.getMemberLevel();
        if (memberLevel > 6) {
            memberLevel = 6;
        }
        if (memberLevel < 1) {
            // disable input
            mTextInputLayout.setEnabled(false);
            if (memberLevel == -1) {
                autoCompleteTextView.setText(R.string.not_member);
            } else {
                autoCompleteTextView.setText(R.string.member_expired);
            }
        } else {
            // Reset so OK is ignored until suggestions arrive or an item is picked.
            selectedMonth = 0;
            autoCompleteTextView.setDropDownBackgroundResource(R.drawable.il_shape_menu_background);
            autoCompleteTextView.setDropDownAnchor(R.id.textInput);
            autoCompleteTextView.setOnItemClickListener(this::onMonthItemClick);
            ArrayAdapter<String> adapter = new SuggestArrayAdapter<>(this, android.R.layout.simple_list_item_1);
            autoCompleteTextView.setAdapter(adapter);
            // The option list is built on the computation scheduler and delivered to the adapter
            // on the main thread.
            addDisposable(io.reactivex.rxjava3.core.Observable.just(memberLevel)
                    .map(this::buildMonthOptions)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(list -> onMonthSuggestionsReady(adapter, autoCompleteTextView, list),
                            errorHandler));
        }
        // setCancelable(false) keeps back presses and outside taps from closing the dialog; only
        // Cancel or an accepted OK closes it.
        AlertDialog dialog = DialogUtils.builder(this)
                .setTitle(R.string.purchase_or_renewal)
                .setView(dialogV)
                .setCancelable(false)
                .setInverseBackgroundForced(false)
                .setNegativeButton(android.R.string.cancel,
                        MemberActivity::dismissMonthDialog)
                .setPositiveButton(R.string.ok, null)
                .show();
        // Keeps the soft keyboard hidden when the dialog appears over the suggestion field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> submitMonthSelection(dialog, v));
    }
}
