/*
 * Login screen that also handles re-login for a user who is already known. A static instance
 * field, set in initData and cleared in onDestroy, lets finishInstance close the screen from
 * elsewhere. The "reLogin" extra selects the path: when true, the stored user from DataCenter
 * prefills the name and login goes through reloginWithPassword; otherwise it goes through
 * loginAndFetchUser. Clicks on the login, register and switch-account buttons all go to one
 * LoginClickListener built with this activity.
 */
package com.cn.telbetec.denglu.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.ui.BaseActivity;
import com.cn.zenlenix.utils.SystemUiUtils;
import app.util.ToastUtils;
import dialog.DialogUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.UserEntity;

import androidx.appcompat.app.AlertDialog;

import app.database2.DataCenter;
import io.reactivex.rxjava3.core.Observable;
import ui.EditTextUtil;
import com.cn.telbetec.denglu.widget.IconEditText;

public class LoginActivity extends BaseActivity {

    @SuppressLint("StaticFieldLeak")
    private static LoginActivity instance;

    /**
     * Can change at runtime: the OK button in the mismatch dialog turns it off, after which login
     * takes the normal path.
     */
    boolean reLogin = false;
    private IconEditText userNameInput;
    private IconEditText passwordInput;
    Button loginButton;
    Button registerButton;
    Button switchAccountButton;
    /**
     * Set only when reLogin is true at start. login and requestLogin dereference it only while
     * reLogin is true.
     */
    private UserEntity user;
    private DebouncedClickListener clickListener = new LoginClickListener(this);

    public static void finishInstance() {
        if (instance != null) instance.finish();
    }

    final void login(){
        // EditTextUtil.checkInput gates the whole method; when it fails, nothing else runs and no
        // toast is shown here.
        if (!EditTextUtil.checkInput(userNameInput)) return;

        final String username = userNameInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ToastUtils.showError(R.string.error_message_username);
        } else if (password.length() < 6) {
            ToastUtils.showError(R.string.error_message_password);
        } else if (reLogin && !user.userName.equals(username)) {
            final AlertDialog.Builder builder = DialogUtils.builder(this);
            builder.setMessage(R.string.login_relogin_mismatching);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                reLogin = false;
                dialog.dismiss();
            });
            builder.setNegativeButton(R.string.action_re_input, (dialog, which) -> {
                dialog.dismiss();
                userNameInput.setText(user.userName);
            });
            builder.show();
        } else {
            requestLogin(username,password);
        }
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    public static void start(Context context, boolean reLogin) {
        Intent starter = new Intent(context, LoginActivity.class);
        starter.putExtra("reLogin", reLogin);
        context.startActivity(starter);
    }

    public static void startAsNewTask(Context context, boolean reLogin) {
        Intent starter = new Intent(context, LoginActivity.class);
        starter.putExtra("reLogin", reLogin);
        // CLEAR_TASK combined with NEW_TASK replaces the whole task, so this screen becomes the
        // only activity in it.
        starter.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        instance = this;

        Toolbar actionBar = findView(R.id.action_bar);
        // From API 19 the toolbar is pushed down by the status bar height; below that it keeps its
        // own padding.
        if (Build.VERSION.SDK_INT >= 19)
            actionBar.setPadding(0, SystemUiUtils.getStatusBarHeight(this), 0, 0);
        setSupportActionBar(actionBar);
        setHomeIndicator(R.drawable.ic_login);
        setTitle(R.string.action_login);

        userNameInput = findView(R.id.login_activity_username_input);
        passwordInput = findView(R.id.login_activity_password_input);
        userNameInput.setDrawableLeft(2131230960);
        passwordInput.setDrawableLeft(2131230956);

        loginButton = findView(R.id.login_activity_login_button);
        registerButton = findView(R.id.login_activity_register_button);
        switchAccountButton = findView(R.id.login_activity_switch_account_button);

        loginButton.setOnClickListener(clickListener);
        switchAccountButton.setOnClickListener(clickListener);
        registerButton.setOnClickListener(clickListener);

        // Read after the views exist, because the re-login branch writes into userNameInput.
        reLogin = getIntent().getBooleanExtra("reLogin", false);
        if (reLogin) {
            user = DataCenter.getUser();
            userNameInput.setText(user.userName);
            userNameInput.setSelection(userNameInput.getText().length());
        }

    }

    private void requestLogin(String username, String password){
        // Re-login sends only the password along with the stored user and never passes the typed
        // name, which is why login first checks that the name matches.
        Observable<UserEntity> o = reLogin ? UserAccountApi.getInstance().reloginWithPassword(password, user, false)
                : UserAccountApi.getInstance().loginAndFetchUser(username, password);
        LoginObserver observer = new LoginObserver(LoginActivity.this, this, R.string.login_progress, password);
        o.subscribe(observer);
        // The observer's dispose method is wrapped in a Disposable so addDisposable can release it
        // along with the activity's other work; the typed password is also handed to
        // LoginObserver.
        addDisposable(io.reactivex.disposables.Disposables.fromAction(observer::dispose));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public int getStatusBarColor() {
        return 2;
    }
}
