/*
 * Shows the user's one-time-password entries in a list and adds, renames, deletes and refreshes
 * them. The `entries` list is shared: the adapter is built over it, the view model receives it in
 * `init`, and `onEntriesChanged` refills it from the view model's entries holder. New entries
 * arrive by manual input, by scanning a single TOTP/HOTP URI, or by scanning one or more migration
 * batch codes. Each route stores the entries through `OtpAuthRepository`, appends them to
 * `entries`, keeps `AccountSizeHelper.otpCount` in step and notifies the adapter. Periodic pin
 * refresh in the view model is started and stopped as the page is shown, hidden or emptied, and
 * `MessageHandler` carries the view model's updates back to the adapter.
 */
package com.cn.telbetec.denglu.ui.main;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.widget.BaseRecyclerView;
import com.cn.zenlenix.widget.EmptyGuideView;
import com.cn.zenlenix.widget.SpeedDialScrollListener;
import com.cn.gardelin.ui.browse.WebPageActivity;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.api.AppException;
import com.cn.telbetec.denglu.entity.OtpAuthEntity;
import com.cn.telbetec.denglu.function.AccountSizeHelper;
import com.cn.telbetec.denglu.function.otpauth.Base32String;
import com.cn.telbetec.denglu.function.otpauth.OtpAuthUtils;
import com.cn.telbetec.denglu.function.otpauth.migration.MigrationParser;
import com.cn.telbetec.denglu.function.otpauth.migration.OfflineMigration;
import com.cn.telbetec.denglu.function.otpauth.migration.OfflineMigrationEnums;
import com.cn.telbetec.denglu.widget.ClearEditText;
import com.cn.telbetec.denglu.widget.SpinnerHelper;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.textfield.TextInputLayout;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import adapter.OtpAuthAdapter;

import dialog.AlertDialogBuilder;

import helper.ConfirmDialog;

import i9.d_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import model.ImportResult;

import observer.ProgressObserver;

import repository.OtpAuthRepository;

import utils.ClipboardUtils;
import utils.DensityUtils;
import utils.LogUtils;
import utils.MessageDialogs;
import utils.ToastUtils;

/**
 * 账密管理 - 两步验证
 */
public class OtpAuthFragment extends BaseFragment2 implements Refreshable, AccountPage {
    /**
     * Edited only in place (clear, add, remove) because the adapter and the view model both hold
     * this same list object. After every change `otpCount` is adjusted to match and the adapter is
     * notified.
     */
    private final List<OtpAuthEntity> entries = new ArrayList<>();
    private OtpAuthViewModel viewModel;
    // views
    private SpeedDialView speedDialView;
    private BaseRecyclerView recyclerView;
    private OtpAuthAdapter adapter;
    private RecyclerView.ItemAnimator itemAnimator;
    /**
     * Created disabled and enabled by `onToggleChanged` only while the speed dial is open. While
     * enabled, Back closes the dial instead of taking its normal action.
     */
    private final OnBackPressedCallback backPressCallback = new OnBackPressedCallback(false) {
        @Override
        public void b() {
            if (speedDialView != null && speedDialView.isOpen()) {
                speedDialView.close(true);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return 2131493060;
    }

    @Override
    public void scrollToTop() {
        // Null until `initView` has run.
        if (recyclerView != null) {
            recyclerView.t1(0);
        }
    }

    @Override
    public void N0() {
        super.N0();
        viewModel.getEntries().n(entries);
    }

    @Override
    public void P0() {
        super.P0();
        recyclerView.u();
        viewModel.release();
    }

    @Override
    public void S0(boolean hidden) {
        super.S0(hidden);
        LogUtils.e("OtpAuthFragment", "onHiddenChanged->" + hidden);
        // When hidden, the speed dial is closed without animation and pin refresh stops. When
        // shown again, refresh restarts.
        if (hidden) {
            if (speedDialView != null && speedDialView.isOpen()) {
                speedDialView.close(false);
            }
            viewModel.stopRefresh();
        } else {
            viewModel.startRefresh();
        }
    }

    @Override
    public void Y0() {
        super.Y0();
        viewModel.stopRefresh();
    }

    @Override
    public void d1() {
        super.d1();
        if (!v0()) {
            viewModel.startRefresh();
        }
    }

    /**
     * `pos` must be a valid index into `entries`, or `remove` throws. Refresh is stopped before
     * the adapter is notified and is restarted through `startRefresh` 1000 ms later, so no
     * periodic update runs in that gap.
     */
    @Override
    public void removeEntry(int pos) {
        entries.remove(pos);
        AccountSizeHelper.getInstance().otpCount--;
        viewModel.stopRefresh();
        adapter.t(pos);
        recyclerView.postDelayed(this::startRefresh, 1000);
        LogUtils.e("OtpAuthFragment", "getRemoveDuration=" + itemAnimator.o());
        ToastUtils.showSuccess(2131886833);
    }

    @Override
    public void refresh() {
        // Reloading goes through the view model, and the result comes back through
        // `onEntriesChanged`.
        viewModel.reload();
    }

    @Override
    public void onPageSwitched() {

    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        TextView titleView = findView(R.id.viewQuickReturnHeader);
        ThemeHelper.bindHeader(titleView, findView(R.id.layoutHeader), new ViewModelProvider(I1())
                .get(ThemeViewModel.class), this);
        titleView.setText(2131886518);
        MessageHandler handler = new MessageHandler(this);
        // Obtained from the same provider as the theme view model, so both are shared with
        // whatever that provider scopes them to.
        viewModel = new ViewModelProvider(I1()).get(OtpAuthViewModel.class);
        // 引导界面和列表
        final EmptyGuideView emptyGuideView = findView(R.id.emptyGuideView);
        recyclerView = findView(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(J1());
        recyclerView.setLayoutManager(layoutManager);
        itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);
        // itemDecoration
        final int padding = DensityUtils.dp2px(J1(), 12);
        // Every item gets a 12 dp offset on the left, top and right and none at the bottom. The
        // gap between items therefore comes only from the top offset, e.g. 12 dp between the first
        // and second card.
        recyclerView.h(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                outRect.set(padding, padding, padding, 0);
            }
        });
        // The empty guide's action button opens the EULA page.
        emptyGuideView.setActionListener(this::openEula);
        recyclerView.setEmptyView(emptyGuideView);
        // adapter
        adapter = new OtpAuthAdapter(entries);
        // Both callbacks receive the adapter position, which the handlers use directly as an index
        // into `entries`.
        adapter.setOnMenuClickListener((v, pos) -> showEntryMenu(v, pos));
        adapter.setOnRefreshClickListener((v, pos) -> refreshPin(v, pos));
        recyclerView.setAdapter(adapter);
        // Must run before the scroll listener is added, because `initSpeedDial` assigns
        // `speedDialView`, which `SpeedDialScrollListener` is given.
        initSpeedDial();
        recyclerView.l(new SpeedDialScrollListener(speedDialView));
        // Gives the view model the shared list and the handler whose messages (0 for progress, 1
        // for a full redraw) update the adapter.
        viewModel.init(entries, handler);
        viewModel.getEntries().h(this, this::onEntriesChanged);
        addBackPressCallback();
    }

    private void addBackPressCallback() {
        I1().e().a(this, backPressCallback);
    }

    /**
     * Replaces the shared list's contents rather than the reference, sets `otpCount` to the new
     * size, redraws everything and starts refresh.
     */
    private void onEntriesChanged(List<OtpAuthEntity> dataList) {
        entries.clear();
        AccountSizeHelper.getInstance().otpCount = dataList.size();
        entries.addAll(dataList);
        adapter.k();
        viewModel.startRefresh();
    }

    /**
     * Used as a method reference for the delayed restart in `removeEntry`.
     */
    private void startRefresh() {
        viewModel.startRefresh();
    }

    private void openEula(View view) {
        WebPageActivity.start(I1(), i0(2131886512), "https://www.otp-app.example/eula/otp-auth.html");
    }

    /**
     * Adds three actions (manual input, photo scan, import), wires an overlay layout if the layout
     * has one, and ties the back callback to the dial's open state.
     */
    private void initSpeedDial() {
        speedDialView = findView(R.id.speedDialView);
        // 手动输入
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.action_manual_input, 2131230983)
                .setLabel(2131886125)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(Color.parseColor("#4caf50"))
                .create());
        // 扫描添加
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.action_photo, 2131231020)
                .setLabel(2131886126)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(Color.parseColor("#f59812"))
                .create());
        // 从Google导入
        speedDialView.addActionItem(new SpeedDialActionItem.Builder(R.id.fab_import, 2131230976)
                .setLabel(2131886196)
                .setFabImageTintColor(Color.WHITE)
                .setFabBackgroundColor(Color.parseColor("#2296f0"))
                .create());
        ConfirmDialog.setup(speedDialView);
        // overlay_layout
        final SpeedDialOverlayLayout overlayLayout = findView(R.id.overlayLayout);
        if (overlayLayout != null) {
            ViewCompat.r0(overlayLayout, 1f);
            speedDialView.setOverlayLayout(overlayLayout);
        }
        // listener
        speedDialView.setOnChangeListener(new SpeedDialView.OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                return false;
            }

            @Override
            public void onToggleChanged(boolean isOpen) {
                // Keeps the back callback's enabled state equal to the dial's open state.
                backPressCallback.setEnabled(isOpen);
            }
        });
        speedDialView.setOnActionSelectedListener(this::onSpeedDialAction);
    }

    /**
     * Returns false for every action. An unknown id does nothing.
     */
    private boolean onSpeedDialAction(SpeedDialActionItem actionItem) {
        final int id = actionItem.getId();
        if (id == R.id.action_manual_input) {
            showManualAddDialog();
        } else if (id == R.id.action_photo) {
            ((MainActivity) I1()).getScanner().startScan(false, this::handleScannedUri);
        } else if (id == R.id.fab_import) {
            showImportDialog();
        }
        return false;
    }

    /**
     * Handles the single-entry scan path. When `parseUri` yields null, the text cannot be read as
     * a URI and an error message is shown instead.
     */
    private void handleScannedUri(String scanResult) {
        final Uri uri = OtpAuthUtils.parseUri(scanResult);
        if (uri != null) {
            parseOtpUri(uri);
        } else {
            MessageDialogs.show(recyclerView, i0(2131886411));
        }
    }

    /**
     * Written by `convertOtpParameters` inside the import chain and read later by
     * `addImportedEntries`. It is kept as a field so the counts survive from one step to the
     * success callback.
     */
    private ImportResult importResult;

    /**
     * Used only by the import flow, so scans go to the batch parser in `handleScanResult`. The
     * photo action instead routes scans to `handleScannedUri`.
     */
    private void openScanner() {
        ((MainActivity) I1()).getScanner().startScan(false, this::handleScanResult);
    }

    private void handleScanResult(String scanResult) {
        LogUtils.e("OtpAuthFragment", "scanResult received");
        // The chain parses and merges migration batches, converts and imports them (which sets
        // `importResult`), generates pins, and finally delivers the list to `addImportedEntries`
        // through the progress observer's `onSuccess`. An `AppException` thrown for an incomplete
        // batch ends the chain before `onSuccess`.
        addDisposable(d_2.v(scanResult)
                .x(z9.a_2.a())
                .w(OtpAuthFragment::parseMigrationPayload)
                .G(z9.a_2.b())
                .w(this::convertOtpParameters)
                .x(z9.a_2.a())
                .w(this::generatePins)
                .x(k9.a_2.a())
                .H(new ProgressObserver<List<OtpAuthEntity>>(I1(), 2131886769) {
                    @Override
                    public void onSuccess(@NonNull List<OtpAuthEntity> data) {
                        addImportedEntries(data);
                    }
                }));
    }

    /**
     * The dialog shows the total, added and skipped counts from `importResult`. All converted
     * entries are then appended to the list and counted.
     */
    private void addImportedEntries(@NonNull List<OtpAuthEntity> data) {
        // 显示[导入结果]
        AlertDialogBuilder.showMessage(I1(), j0(2131886926, importResult.total, importResult.added, importResult.skipped));
        entries.addAll(data);
        AccountSizeHelper.getInstance().otpCount += data.size();
        // True only when the list was empty before this import. For example, 0 existing + 2
        // imported gives 2 == 2 and refresh starts, while 3 existing + 2 gives 5 != 2.
        if (entries.size() == data.size()) {
            viewModel.startRefresh();
        }
        // The inserted range starts at the old size. Example: 3 existing entries plus 2 imported
        // gives start 3 and 2 as the second argument.
        adapter.r(entries.size() - data.size(), data.size());
        recyclerView.t1(adapter.f());
    }

    //生成动态码
    private List generatePins(List<OtpAuthEntity> list) {
        // Fills `pin` on each entry in place and returns the same list object.
        for (OtpAuthEntity entry : list) entry.pin = viewModel.generatePin(entry);
        return list;
    }

    /**
     * Maps each migration parameter to an entity. The counter is narrowed from long to int, the
     * secret is passed through `Base32String.encode`, HOTP becomes type 1 and TOTP type 0, and any
     * other type keeps the entity's default. Entries are stored by `importAll` here, before any
     * pin exists, and its counts go to `importResult`.
     */
    private List convertOtpParameters(ArrayList parameters) {
        final List<OtpAuthEntity> dataList = new ArrayList<>();
        for (OfflineMigration.OtpParameters item : (ArrayList<OfflineMigration.OtpParameters>) parameters) {
            OtpAuthEntity entry = new OtpAuthEntity();
            entry.counter = (int) item.getCounter();
            entry.secret = Base32String.encode(item.getSecret().E());
            entry.userName = item.getName();
            entry.provider = item.getIssuer();
            if (item.getType() == OfflineMigrationEnums.OtpType.HOTP) {
                entry.type = 1;
            } else if (item.getType() == OfflineMigrationEnums.OtpType.TOTP) {
                entry.type = 0;
            }
            dataList.add(entry);
            LogUtils.e("OtpAuthFragment", "parameters->" + entry.toString());
        }
        importResult = OtpAuthRepository.getInstance().importAll(dataList);
        return dataList;
    }

    /**
     * Static, so the parts collected so far outlive a single scan and are shared by every instance
     * of the fragment. Each scan contributes one part of a batch.
     */
    private static final List<OfflineMigration.MigrationPayload> migrationPayloads = new ArrayList<>();

    /**
     * Accumulates batch parts until the batch is complete. Take a batch of size 3: index 0 arrives
     * with 0 collected and is added, then 1 != 3 throws. Index 1 is added and 2 != 3 throws. Index
     * 2 is added and 3 == 3 returns the merged parameters. Every throw keeps the parts already
     * collected for the next scan.
     */
    private static ArrayList parseMigrationPayload(String data) {
        final OfflineMigration.MigrationPayload payload = MigrationParser.parse(data);
        LogUtils.e("OtpAuthFragment", "payload->" + payload.getBatchIndex() + "/" + payload.getBatchSize());
        List<OfflineMigration.MigrationPayload> payloads = migrationPayloads;
        // reset if we see a different batchId
        if (!payloads.isEmpty() && payloads.get(0).getBatchId() != payload.getBatchId()) {
            payloads.clear();
        }
        // add payload if it's the expected batch_index.
        if (payloads.size() != payload.getBatchIndex()) {
            throw new AppException("扫码结果解析错误");
        }
        payloads.add(payload);
        // check if we have received all payloads from the batch
        if (payloads.size() != payloads.get(0).getBatchSize()) {
            throw new AppException("扫码结果解析错误");
        }
        ArrayList parameters = new ArrayList<>();
        for (OfflineMigration.MigrationPayload p : payloads) parameters.addAll(p.getOtpParametersList());
        // Emptied once merged, so the next import starts a new batch.
        payloads.clear();
        return parameters;
    }


    /**
     * The copy, rename and delete items return true. Any other item returns false, leaving the
     * click unhandled.
     */
    private boolean onEntryMenuItem(int pos, MenuItem menuItem) {
        final OtpAuthEntity entry = entries.get(pos);
        int id = menuItem.getItemId();
        if (id == R.id.action_copy) {
            ClipboardUtils.copy(entry.pin, i0(2131887258));
        } else if (id == R.id.action_edit) {
            showRenameDialog(pos);
        } else if (id == R.id.action_delete) {
            // Deletion happens only after confirmation. The entry and `pos` are captured when the
            // menu item is chosen.
            AlertDialogBuilder.showConfirm(I1(), 2131886958, (dialog, which) -> deleteEntry(entry, pos, dialog, which));
        } else {
            return false;
        }
        return true;
    }

    private void showEntryMenu(View v, int pos) {
        // The menu is anchored to the tapped row view and aligned with Gravity.END.
        final PopupMenu popupMenu = new PopupMenu(J1(), v, Gravity.END);
        final Menu menu = popupMenu.a();
        popupMenu.b().inflate(2131558426, menu);
        popupMenu.d(menuItem -> onEntryMenuItem(pos, menuItem));
        popupMenu.e();
    }

    /**
     * Renames an entry. The positive button's click listener is attached after the dialog is built
     * and calls `dismiss` itself only on success, so a rejected name leaves the dialog open with
     * an error.
     */
    private void showRenameDialog(int pos) {
        View dialogContent = LayoutInflater.from(J1()).inflate(2131493032, null, false);
        TextInputLayout nameEditLayout = dialogContent.findViewById(R.id.editTextLayout);
        EditText nameEditText = nameEditLayout.getEditText();
        final String oldName = entries.get(pos).userName;
        nameEditText.setText(oldName);
        // Puts the cursor at the end of the old name. `oldName` must be non-null here.
        nameEditText.setSelection(oldName.length());
        nameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The error is cleared as soon as the text is non-blank after trimming.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    nameEditLayout.setErrorEnabled(false);
                }
            }
        });
        AlertDialog dialog = AlertDialogBuilder.newBuilder(I1())
                .R(2131886138)
                .o(dialogContent)
                .z(android.R.string.cancel, (dialog1, which) -> dialog1.dismiss())
                .D(android.R.string.ok, null)
                .G();
        dialog.e(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            final String newName = nameEditText.getText().toString().trim();
            final String uid = entries.get(pos).uid;
            // Comparison happens after trimming. For example, "bob " typed over "bob" counts as
            // unchanged and is rejected.
            if (TextUtils.isEmpty(newName) || newName.equals(oldName)) {
                nameEditLayout.setErrorEnabled(true);
                nameEditLayout.setError(i0(2131886410));
                return;
            }
            // The in-memory entry is changed and that one row is notified before the repository is
            // updated by uid.
            entries.get(pos).userName = newName;
            adapter.m(pos, 1);
            OtpAuthRepository.getInstance().updateUserName(uid, newName);
            dialog.dismiss();
        });
    }

    /**
     * Recomputes one entry's pin on demand. An empty result is only logged, and the old pin stays
     * on screen.
     */
    private void refreshPin(View v, int pos) {
        final String pin = viewModel.generatePin(entries.get(pos));
        if (TextUtils.isEmpty(pin)) {
            LogUtils.e("OtpAuthFragment", "OnRefreshIconClickListener->generatePIN==null");
            return;
        }
        entries.get(pos).pin = pin;
        adapter.m(pos, 3);
    }

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep it alive. Messages
     * that arrive after it is collected are dropped. Any `what` other than 0 or 1 is ignored.
     */
    private static class MessageHandler extends Handler {
        WeakReference<OtpAuthFragment> fragmentRef;

        MessageHandler(OtpAuthFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            final OtpAuthFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            if (msg.what == 1) {
                fragment.adapter.refreshAll();
            } else if (msg.what == 0) {
                // `msg.obj` must be a Float for a progress message, or the cast fails.
                fragment.adapter.setProgress((Float) msg.obj);
            }
        }
    }

    /**
     * Removes the row from the repository by uid first, then from the list and adapter. `dialog`
     * and `which` are unused.
     */
    private void deleteEntry(OtpAuthEntity entry, int pos, DialogInterface dialog, int which) {
        OtpAuthRepository.getInstance().delete(entry.uid);
        removeEntry(pos);
    }

    /**
     * Reset to 0 on every parse, so a HOTP URI without a counter stores 0.
     */
    private int hotpCounter = 0;

    /**
     * The authority selects the type: "totp" gives 0, "hotp" gives 1. For HOTP a counter query of
     * "5" sets 5, while "abc" fails parsing and shows an error. Any other authority shows an error
     * and returns.
     */
    private void parseOtpUri(@NonNull Uri uri) {
        final String path = uri.getPath();
        final String host = uri.getAuthority();
        hotpCounter = 0;
        int type;
        switch (host) {
            case "totp":
                type = 0;
                break;
            case "hotp":
                type = 1;
                String counter = uri.getQueryParameter("counter");
                if (counter != null) {
                    try {
                        hotpCounter = Integer.parseInt(counter);
                    } catch (NumberFormatException e) {
                        LogUtils.w("OtpAuthFragment", "parseSecret -> Invalid counter in URI");
                        MessageDialogs.show(recyclerView, i0(2131886411));
                        return;
                    }
                }
                break;
            default:
                LogUtils.w("OtpAuthFragment", "parseSecret -> Invalid or missing authority in URI");
                MessageDialogs.show(recyclerView, i0(2131886411));
                return;
        }

        // The account name from the path and a secret that `decodeSecret` accepts are both
        // required. A missing issuer is only logged, so `provider` can be empty or null.
        final String user = OtpAuthUtils.parseUserName(path);
        if (TextUtils.isEmpty(user)) {
            LogUtils.w("OtpAuthFragment", "parseSecret -> Missing user id (accountName) in URI");
            MessageDialogs.show(recyclerView, i0(2131886411));
            return;
        }
        final String secret = uri.getQueryParameter("secret");
        if (TextUtils.isEmpty(secret)) {
            LogUtils.w("OtpAuthFragment", "parseSecret ->  Secret key not found in URI");
            MessageDialogs.show(recyclerView, i0(2131886412));
            return;
        }
        final String issuer = uri.getQueryParameter("issuer");
        if (TextUtils.isEmpty(issuer)) {
            LogUtils.w("OtpAuthFragment", "parseIssUser ->  IssUser key not found in URI");
        }
        if (OtpAuthUtils.decodeSecret(secret) == null) {
            LogUtils.w("OtpAuthFragment", "parseSecret ->  Secret key not found in URI");
            MessageDialogs.show(recyclerView, i0(2131886412));
            return;
        }
        final OtpAuthEntity entry = new OtpAuthEntity();
        entry.secret = secret;
        entry.type = type;
        entry.counter = hotpCounter;
        entry.provider = issuer;
        entry.userName = user;
        // A matching entry only triggers a confirm dialog. Confirming adds the entry anyway, so
        // duplicates can be stored.
        if (OtpAuthRepository.getInstance().exists(entry)) {
            // 提示：密钥已存在
            AlertDialogBuilder.showConfirm(I1(), 2131886930,
                    (dialog, which) -> confirmAddEntry(entry, dialog, which));
        } else {
            addEntry(entry);
        }
    }

    private void confirmAddEntry(OtpAuthEntity entry, DialogInterface dialog, int which) {
        dialog.dismiss();
        addEntry(entry);
    }

    /**
     * Builds the manual add dialog with live validation on both fields. The same `checkSecret`
     * codes are applied again on submit.
     */
    private void showManualAddDialog() {
        final View dialogView = LayoutInflater.from(J1()).inflate(2131493014, null, false);
        TextInputLayout userNameLayout = dialogView.findViewById(R.id.userNameLayout);
        TextInputLayout secretKeyLayout = dialogView.findViewById(R.id.secretKeyLayout);
        EditText userNameEditText = userNameLayout.getEditText();
        EditText secretKeyEditText = secretKeyLayout.getEditText();
        // 监听[userId]
        userNameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    userNameLayout.setErrorEnabled(false);
                }
            }
        });
        // 监听[secret]
        secretKeyEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = s.toString();
                int error = OtpAuthUtils.checkSecret(key);
                // From `checkSecret`, 0 means valid, while -2 and -1 show different messages. Any
                // other non-zero code leaves the current error text as it was.
                if (error != 0) {
                    secretKeyLayout.setEnabled(true);
                    switch (error) {
                        case -2:
                            secretKeyLayout.setError(i0(2131886413));
                            break;
                        case -1:
                            secretKeyLayout.setError(i0(2131886414));
                            break;
                        default:
                            break;
                    }
                } else {
                    secretKeyLayout.setErrorEnabled(false);
                }
            }
        });
        // spinner[type]
        Spinner typeSelector = dialogView.findViewById(R.id.spinner);
        // The selected spinner position later becomes the entry type directly. Position 0
        // therefore maps to type 0, which the URI and import paths use for TOTP, and position 1
        // maps to HOTP.
        SpinnerHelper.bind(J1(), typeSelector, c0().getStringArray(2130903053));
        // 认证器Issuer
        ClearEditText providerEditText = dialogView.findViewById(R.id.issuerEditText);
        AlertDialog dialog = AlertDialogBuilder.newBuilder(I1())
                .R(2131887086)
                .D(2131887237, null)
                .z(android.R.string.cancel, (dialog1, which) -> dialog1.dismiss())
                .o(dialogView)
                .G();
        // Custom listener on the positive button, so validation failures in `submitManualEntry`
        // return without closing the dialog.
        dialog.e(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(v -> {
                    final int type = typeSelector.getSelectedItemPosition();
                    final String provider = providerEditText.getTextString();
                    submitManualEntry(dialog, userNameLayout, secretKeyLayout, type, provider);
                });
    }

    /**
     * The user id is checked with `isEmpty` without trimming, so whitespace-only input passes
     * here, unlike in the rename dialog. The secret must pass `checkSecret`. Only then is the
     * dialog dismissed and an entry built with counter 0.
     */
    private void submitManualEntry(DialogInterface dialog, TextInputLayout userNameEditLayout, TextInputLayout secretKeyLayout,
                                   int type, String provider) {
        final String userId = userNameEditLayout.getEditText().getText().toString();
        final String secret = secretKeyLayout.getEditText().getText().toString();
        if (TextUtils.isEmpty(userId)) {
            // userEmpty
            userNameEditLayout.setErrorEnabled(true);
            userNameEditLayout.setError(i0(2131886829));
            return;
        }
        int err = OtpAuthUtils.checkSecret(secret);
        if (err != 0) {
            secretKeyLayout.setEnabled(true);
            switch (err) {
                case -2:
                    secretKeyLayout.setError(i0(2131886413));
                    break;
                case -1:
                    secretKeyLayout.setError(i0(2131886414));
                    break;
                default:
                    break;
            }
            return;
        }
        userNameEditLayout.setErrorEnabled(false);
        secretKeyLayout.setErrorEnabled(false);
        dialog.dismiss();
        final OtpAuthEntity entry = new OtpAuthEntity();
        // An empty issuer leaves `provider` at the entity's default.
        if (!TextUtils.isEmpty(provider)) {
            entry.provider = provider;
        }
        entry.secret = secret;
        entry.userName = userId;
        entry.type = type;
        entry.counter = 0;
        addEntry(entry);
    }

    /**
     * The pin is generated before saving so that the new row shows it at once. If the repository
     * add fails, an error toast is shown and the list stays unchanged.
     */
    private void addEntry(@NonNull OtpAuthEntity entry) {
        entry.pin = viewModel.generatePin(entry);
        if (OtpAuthRepository.getInstance().add(entry)) {
            ToastUtils.showSuccess(2131886831);
            entries.add(entry);
            AccountSizeHelper.getInstance().otpCount++;
            // Refresh is started only when this is the first entry, since a non-empty list already
            // has refresh running from an earlier start.
            if (entries.size() == 1) {
                viewModel.startRefresh();
            }
            // The new row is at the last index, e.g. index 3 after the fourth entry is added.
            adapter.n(entries.size() - 1);
        } else {
            ToastUtils.showError(2131886832);
        }
    }

    /**
     * Confirming starts the batch scanner, cancel dismisses the dialog, and the third button opens
     * the EULA page.
     */
    private void showImportDialog() {
        AlertDialogBuilder.newBuilder(I1())
                .R(2131886717)
                .x(2131886940)
                .D(2131886196, (dialog, which) -> onImportConfirmed(dialog, which))
                .z(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .B(2131886175, this::onEulaClicked)
                .G();
    }

    private void onEulaClicked(DialogInterface dialog, int which) {
        WebPageActivity.start(I1(), i0(2131886175), "https://www.otp-app.example/eula/otp-auth.html");
    }

    /**
     * `dialog` and `which` are unused. This only opens the scanner whose results go to
     * `handleScanResult`.
     */
    private void onImportConfirmed(DialogInterface dialog, int which) {
        openScanner();
    }
}
