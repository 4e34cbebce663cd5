/*
 * Shows the signed-in user's profile and the actions on it: name, masked phone and email, a
 * password tip, a one-time code and two ways to sign out. The cached user from DataCenter drives
 * every summary. refreshUserInfo redraws the summaries and rewires each action icon. It runs again
 * whenever a bind, change or password screen opened with request code 21 comes back with
 * RESULT_OK. Tip edits go to the server and are then copied into the cached user. Signing out
 * either resets the local login state after a confirmation, or calls the server logout after the
 * account password is checked.
 */
package com.cn.telbetec.denglu.ui.user;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.config.AppKVs;
import dialog.DialogUtils;
import app.util.KeyboardUtils;
import com.cn.zenlenix.utils.SystemUiUtils;
import app.util.TextFormat;
import app.util.ToastUtils;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.telbetec.denglu.function.otpauth.OtpAuthUtils;
import com.cn.telbetec.denglu.auth.totp.TotpClock;
import com.cn.telbetec.denglu.auth.totp.TotpCounter;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.ui.user.info.BindEmailAT;
import com.cn.telbetec.denglu.ui.user.info.BindMobileAT;
import com.cn.telbetec.denglu.ui.user.info.ChangeEmailAT;
import com.cn.telbetec.denglu.ui.user.info.ChangeMobileAT;
import com.cn.telbetec.denglu.ui.user.info.ChangePswActivity;
import com.cn.telbetec.denglu.entity.UserEntity;
import observer.ApiObserver;
import app.database2.DataCenter;
import com.cn.telbetec.denglu.widget.DescribeItemView;
import com.cn.telbetec.denglu.widget.SimpleTextWatcher;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class PersonInfoActivity extends BaseActivity2 {
    /**
     * Cached copy of the stored user. It is read in initView and again after request 21 succeeds,
     * and it is changed locally when a new tip is saved. Every refresh method dereferences it, so
     * it must not be null.
     */
    private UserEntity user;
    /**
     * Posts the delayed code reset and the delayed logout confirmation.
     */
    private Handler handler = new Handler();

    /**
     * Reused buffer passed to OtpAuthUtils.formatSpaced for every code.
     */
    private StringBuilder otpBuffer = new StringBuilder();
    /**
     * Supplies the current time, which showOtpCode converts to seconds.
     */
    private TotpClock totpGenerator = new TotpClock();
    // 生成时间间隔模组
    private final TotpCounter otpTimeStep = new TotpCounter(30L);


    private DescribeItemView passwordTipItem;


    private DescribeItemView nameItem;
    private DescribeItemView emailItem;
    private DescribeItemView mobileItem;
    private DescribeItemView otpItem;



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 21 is shared by the password, mobile and email screens, and each success
        // re-renders the fields. The user object is re-read here first.
        if (requestCode == 21 && resultCode == RESULT_OK){
            user = DataCenter.getUser();
            refreshUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isPassTipVisible",passTipVisible);
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.STATUS_LIGHT);
    }

    /**
     * Whether the password tip is shown in plain text. It is saved in outState and restored before
     * the first refresh applies it.
     */
    private boolean passTipVisible = false;

    @Override
    public void initView(Bundle savedInstanceState) {
        Toolbar toolbar1 = (Toolbar) findView(2131297070);
        toolbar1.setNavigationOnClickListener(v -> finish());

        AppBarLayout appBarLayout = (AppBarLayout) findView(2131296366);
        ViewGroup container = (ViewGroup) findView(2131296475);
        SystemUiUtils.addStatusBarPlaceholder(this, container, (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams(), 0);

        nameItem = (DescribeItemView) findView(2131296503);
        mobileItem = (DescribeItemView) findView(2131296508);
        emailItem = (DescribeItemView) findView(2131296499);
        otpItem = (DescribeItemView) findView(2131296504);
        passwordTipItem = (DescribeItemView) findView(2131296505);
        DescribeItemView changePsItem = (DescribeItemView) findView(2131296510);

        //修改总的密码
        changePsItem.setActionIconClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The password change reuses request code 21, so a success also re-reads the user
                // and redraws the fields.
                startActivityForResult(new Intent(PersonInfoActivity.this,ChangePswActivity.class),21);
            }
        });

        // Restored before refreshUserInfo, so the first render uses the saved tip visibility.
        if (savedInstanceState != null){
            passTipVisible = savedInstanceState.getBoolean("isPassTipVisible",false);
        }

        user = DataCenter.getUser();
        // 更新显示用户信息
        refreshUserInfo();

        // After a confirmation, only the local login state is cleared. Unlike the other button,
        // this makes no server call.
        findView(2131296423).setOnClickListener(v -> DialogUtils.showConfirm(this,
                2131821150, 2131821291,
                (dialog, which) -> clearLoginState(this)));


        // This path asks for the account password first and then signs out through the server.
        findView(2131296411).setOnClickListener(v -> showVerifyPasswordDialog());

    }

    @Override
    public int getLayoutId() {
        return 2131492923;
    }

    /**
     * Server logout. On success, all notifications are cancelled and the login screen is opened.
     * The observer is added as a disposable so it is released with the activity.
     */
    private void logout() {
        io.reactivex.rxjava3.core.Observable<Boolean> observable = UserAccountApi.getInstance().logout();
        ApiObserver<Boolean> observer = new ApiObserver<Boolean>(this, 2131820973) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
                LoginActivity.start((Context) PersonInfoActivity.this, false);
            }
        };
        observable.subscribe(observer);
        addDisposable(observer);
    }

    /**
     * 刷新界面的用户信息
     */
    private void refreshUserInfo() {
        nameItem.setSummary(user.userName);
        // An empty phone shows a placeholder and an icon that opens the bind screen; a set phone
        // is masked, and its icon opens the change screen. Listeners are replaced on each refresh.
        // For example, with an empty phone, once binding succeeds the result on 21 re-reads the
        // user with a phone, and the same icon then opens ChangeMobileAT.
        if (TextUtils.isEmpty(user.phone)) {
            mobileItem.setSummary(getString(2131821152));
            mobileItem.setActionIcon(2131230896);
            mobileItem.setActionIconClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(PersonInfoActivity.this, BindMobileAT.class);
                    startActivityForResult(intent, 21);
                }
            });
        } else {
            mobileItem.setSummary(TextFormat.maskPhone(user.phone));
            mobileItem.setActionIcon(2131230922);
            mobileItem.setActionIconClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(PersonInfoActivity.this, ChangeMobileAT.class);
                    startActivityForResult(intent, 21);
                }
            });
        }

        // The same choice is made for email, with TextFormat.maskEmail for the shown value.
        if (TextUtils.isEmpty(user.email)) {
            emailItem.setSummary(getString(2131821152));
            emailItem.setActionIcon(2131230896);
            emailItem.setActionIconClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(PersonInfoActivity.this, BindEmailAT.class);
                    startActivityForResult(intent, 21);
                }
            });
        } else {
            emailItem.setSummary(TextFormat.maskEmail(user.email));
            emailItem.setActionIcon(2131230922);
            emailItem.setActionIconClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Intent intent = new Intent(PersonInfoActivity.this, ChangeEmailAT.class);
                    startActivityForResult(intent, 21);
                }
            });
        }
        // 设置密码提示信息
        refreshPasswordTip();

        // 设置显示用户验证码的总信息
        otpItem.setActionIconClickListener(view -> showOtpCode());
    }

    private void refreshPasswordTip() {
        // The edit icon is used in both branches.
        passwordTipItem.setActionIcon(2131230922);
        // With no tip, the icon opens the editor directly, and there is no visibility toggle to
        // offer.
        if (TextUtils.isEmpty(user.passwordTip)) {
            passwordTipItem.setSummary(getString(2131821088));
            passwordTipItem.setActionIconClickListener(view -> showPasswordTipDialog(user.passwordTip));
        } else {
            passwordTipItem.setSummary(user.passwordTip);
            // A saved tip is drawn masked or plain according to passTipVisible.
            passwordTipItem.setContentTransformation(passTipVisible);
            passwordTipItem.setActionIconClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(this, view, Gravity.END);
                Menu menu = popupMenu.getMenu();
                // The label is chosen each time the menu opens, so it follows the current
                // passTipVisible.
                menu.add(0, 2131296354, 0, passTipVisible ? 2131821104 : 2131821105);
                menu.add(0, 2131296330, 0, 2131820845);
                popupMenu.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == 2131296330) {
                        // Reads user.passwordTip at click time, so a tip saved earlier in this
                        // session is prefilled.
                        showPasswordTipDialog(user.passwordTip);
                        return true;
                    } else if (item.getItemId() == 2131296354) {
                        passTipVisible = !passTipVisible;
                        passwordTipItem.setContentTransformation(passTipVisible);
                        return true;
                    }
                    return false;
                });
                popupMenu.show();
            });
        }
    }


    /**
     * 展示登录的账号的动态码
     */
    private void showOtpCode() {
        // Builds the current code for the user's key and shows it. An empty key completes with no
        // item, so onSuccess never runs and the summary stays as it is. Otherwise the key moves to
        // a computation thread. There, the current time in seconds gives a step value from
        // otpTimeStep, generateCode makes the code and formatSpaced spaces it out. subscribeOn(io)
        // affects only the upstream start, and the result is delivered on the main thread.
        Observable<String> otpObservable = Observable.just(user).flatMap((Function<UserEntity, ObservableSource<String>>) user -> {
            // Users with no key get no code.
            if (TextUtils.isEmpty(user.otpKey)) {
                return Observable.empty();
            }
            return Observable.just(user.otpKey);
        }).observeOn(Schedulers.computation()).map(secretKey -> {
            long count = OtpAuthUtils.toSeconds(totpGenerator.getCurrentTime());
            return OtpAuthUtils.formatSpaced(OtpAuthUtils.generateCode((String) secretKey, otpTimeStep.getValueAtTime(count), null), otpBuffer);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        ApiObserver<String> observer = new ApiObserver<String>(this) {
            @Override
            public void onSuccess(String s) {
                otpItem.setSummary(s);
                // Thirty seconds after being shown, the code is replaced by a fixed string. Each
                // tap posts its own reset.
                handler.postDelayed(
                        () -> otpItem.setSummary(getString(2131821079)),
                        30 * 1000L);
            }
        };
        otpObservable.subscribe(observer);
        addDisposable(observer);
    }

    private void savePasswordTip(String tip) {
        // Sends the new tip. The cached user and the screen change only when the server answers
        // true; otherwise a failure toast is shown and the old tip stays.
        io.reactivex.rxjava3.core.Observable<Boolean> observable = UserAccountApi.getInstance().updatePasswordTip(tip);
        ApiObserver<Boolean> observer = new ApiObserver<Boolean>(this, 2131821074) {
            @Override
            public void onSuccess(Boolean aBoolean) {
                if (aBoolean) {
                    // Re-renders from user.passwordTip after the new tip text is copied into user.
                    user.passwordTip = tip;
                    refreshPasswordTip();
                    ToastUtils.showSuccess(2131821239);
                } else {
                    ToastUtils.show(2131821238);
                }
            }
        };
        observable.subscribe(observer);
        addDisposable(observer);
    }


    /**
     * 展示设置密码提示信息的弹窗
     */
    private void showPasswordTipDialog(@Nullable String oldTip) {
        View contentView = LayoutInflater.from(this).inflate(2131492974, null, false);

        TextInputLayout textInputLayout = contentView.findViewById(2131296725);
        EditText editText = textInputLayout.getEditText();
        // When editing an existing tip, the field is prefilled and the cursor is placed at the
        // end.
        if (!TextUtils.isEmpty(oldTip)) {
            editText.setText(oldTip);
            editText.setSelection(oldTip.length());
        }

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The error is cleared as soon as non-blank text is typed; spaces alone keep it.
                String newText = s.toString().trim();
                if (!TextUtils.isEmpty(newText)) {
                    textInputLayout.setErrorEnabled(false);
                }
            }
        });

        AlertDialog.Builder builder = DialogUtils.builder(this);
        builder.setTitle(2131821201);
        builder.setView(contentView);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(android.R.string.ok, null);
        // The positive button gets a null listener here and its own listener after show, because
        // getButton returns the button only once the dialog is shown. This also keeps the dialog
        // open on an empty entry instead of letting the button dismiss it.
        AlertDialog alertDialog = builder.show();
        // 自己处理按钮事件
        Button confirmBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirmBtn.setOnClickListener(v -> {
            String newTip = editText.getText().toString().trim();
            // Blank or whitespace-only input shows an error and keeps the dialog open. Otherwise
            // the dialog closes and the trimmed text is saved.
            if (TextUtils.isEmpty(newTip)) {
                textInputLayout.setErrorEnabled(true);
                textInputLayout.setError(getString(2131820801));
            } else {
                alertDialog.dismiss();
                savePasswordTip(newTip);
            }
        });
    }

    /**
     * 校验登录密码, 通过后再弹出确认框
     */
    private void showVerifyPasswordDialog() {
        // Checks the entered password and, on a match, asks for confirmation to log out.
        View contentView = LayoutInflater.from(this).inflate(2131492983, null, false);

        TextInputLayout textInputLayout = contentView.findViewById(2131296762);
        EditText editText = textInputLayout.getEditText();

        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String newText = s.toString().trim();
                if (!TextUtils.isEmpty(newText)) {
                    textInputLayout.setErrorEnabled(false);
                }
            }
        });

        AlertDialog.Builder builder = DialogUtils.builder(this);
        builder.setTitle(2131821211);
        builder.setView(contentView);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog alertDialog = builder.show();
        // 自己处理事件
        final Button confirmBtn = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        confirmBtn.setOnClickListener(v -> {
            String newPsw = editText.getText().toString().trim();
            // Compares the trimmed entry with the password of a freshly read user. Empty input or
            // any mismatch shows an error and keeps the dialog open.
            if (!TextUtils.isEmpty(newPsw) && newPsw.equals(DataCenter.getUser().password)) {
                KeyboardUtils.hideSoftInputForActivity(this);
                // The confirmation is posted 150 ms later, after the request to hide the keyboard,
                // and the password dialog is dismissed right away.
                handler.postDelayed(
                        () -> DialogUtils.showConfirm(
                                PersonInfoActivity.this,
                                2131821280,
                                2131821286,
                                (dialog, which) -> logout()
                        ),
                        150
                );
                alertDialog.dismiss();
            } else {
                textInputLayout.setErrorEnabled(true);
                textInputLayout.setError(getString(2131820758));
            }
        });
    }


    /**
     * 清理登陆状态
     */
    private void clearLoginState(Context context) {
        // Local sign-out: cancels all notifications, resets the stored login state and opens the
        // login screen, without a server call.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        AppKVs.resetLoginState();
        LoginActivity.start(context, false);
    }


}
