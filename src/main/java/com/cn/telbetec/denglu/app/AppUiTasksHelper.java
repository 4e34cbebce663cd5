/*
 * A lazily created singleton that remembers the current activity through a weak reference fed by
 * the lifecycle callbacks. It decides whether to open VerifyActivity over that activity.
 * checkNeedVerify runs a chain of early returns: a one-shot skip flag, a missing activity,
 * excluded screens, excluded class names, and no user or no pin. After those come three settings
 * checks, where the first match opens verification, and a final check of
 * AppDengLu1.isNotCleared(). Separately, dismissVerifyActivity closes an open verification screen
 * and sets a flag that makes the next onForeground reopen it.
 */
package com.cn.telbetec.denglu.app;

import android.app.Activity;
import android.content.ComponentName;

import androidx.annotation.Nullable;

import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.autofill.AutofillAuthActivity;
import com.cn.telbetec.denglu.ui.guide.PrivacyPolicyAT;
import com.cn.telbetec.denglu.ui.guide.SplashActivity;
import com.cn.telbetec.denglu.ui.setting.EditPatternAT;
import com.cn.telbetec.denglu.ui.user.LoginRegisterAT;
import com.cn.telbetec.denglu.ui.verify.VerifyActivity;

import app.util.LogUtils;

import java.lang.ref.WeakReference;

import app.database2.DataCenter;

public class AppUiTasksHelper {

    private static AppUiTasksHelper instance;

    /**
     * Matching is by exact simple name only, so a subclass of a listed activity has its own simple
     * name and is not excluded.
     */
    private static final String[] EXCLUDED_ACTIVITY_NAMES = new String[]{
            VerifyActivity.class.getSimpleName(),
            LoginRegisterAT.class.getSimpleName(),
            EditPatternAT.class.getSimpleName(),
            SplashActivity.class.getSimpleName(),
            AutofillAuthActivity.class.getSimpleName(),
            PrivacyPolicyAT.class.getSimpleName()
    };

    /**
     * Weak, so the helper never keeps an activity alive; getCurrentActivity returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * Set by dismissVerifyActivity and consumed by onForeground.
     */
    private boolean needVerifyOnResume = false;
    /**
     * One-shot: set by setSkipNextCheck and cleared by the next checkNeedVerify.
     */
    private boolean skipNextCheck = false;


    private AppUiTasksHelper() {

    }

    public static AppUiTasksHelper getInstance() {
        if (instance == null) {
            instance = new AppUiTasksHelper();
        }
        return instance;
    }

    /**
     * The flag is cleared whether or not it was set, so one dismissal causes at most one
     * reopening.
     */
    public void onForeground(Activity currentActivity) {
        if (needVerifyOnResume) {
            VerifyActivity.start(currentActivity, "foreground");
        }
        needVerifyOnResume = false;
    }

    /**
     * Does nothing, and leaves the flag unchanged, unless the current activity is a
     * VerifyActivity.
     */
    public void dismissVerifyActivity() {
        Activity activity = getCurrentActivity();
        if (activity instanceof VerifyActivity) {
            activity.finish();
            needVerifyOnResume = true;
        }
    }

    @Nullable
    public Activity getCurrentActivity() {
        return currentActivity != null ? currentActivity.get() : null;
    }


    public void setSkipNextCheck() {
        skipNextCheck = true;
    }

    /**
     * Package-private; called only by the lifecycle callbacks, on create, start and resume.
     */
    void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    void checkNeedVerify() {
        // The flag is cleared as it is honoured, so exactly one check is skipped and the next one
        // runs normally.
        if (skipNextCheck) {
            LogUtils.logLifecycle("needSkipFlag = true");
            skipNextCheck = false;
            return;
        } else {
            LogUtils.logLifecycle("needSkipFlag = false");
        }

        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            LogUtils.logLifecycle("getCurrentActivity==null");
            return;
        }

        String activitySimpleName = currentActivity.getClass().getSimpleName();
        LogUtils.logLifecycle("currentActivity = " + activitySimpleName);

        for (String excludedCls : EXCLUDED_ACTIVITY_NAMES) {
            if (activitySimpleName.equals(excludedCls)) {//不考虑子类
                //在抑制列表内
                return;
            }
        }

        // Here the full class name from the component is tested, unlike the simple names above, so
        // any class inside a leakcanary.internal package or ending in ShortCut is skipped.
        ComponentName componentName = currentActivity.getComponentName();
        String className = componentName.getClassName();
        if (className.contains("leakcanary.internal")
                || className.endsWith("ShortCut")) {//在抑制列表内
            return;
        }

        UserEntity userEntity = DataCenter.getUser();
        // Without a user or a stored pin there is nothing to verify against, so nothing opens.
        if (userEntity == null || userEntity.pin == null) {
            LogUtils.logLifecycle("doVerify->currentUser or PatternPsw is null");
            return;
        }

        // The settings are tried in a fixed order: lock-on-exit, then the screen-off rule, then
        // the long-stop rule. The first one that holds opens verification and ends the check.
        if (AppKVs.getPersonalKVs().isLockOnExit()) {
            LogUtils.logLifecycle("doVerify->strictVerify");
            openVerifyActivity(currentActivity);
            return;
        }

        if (AppKVs.getInstance().needVerifyAfterScreenOff()) {//系统设置息屏至少需要验证
            LogUtils.logLifecycle("doVerify->ScreenOff");
            openVerifyActivity(currentActivity);
            return;
        }

        if (AppKVs.getInstance().isStoppedTooLong()) {//宽松验证，程序使用的途中，需要长时间停留在后台才触发验证
            LogUtils.logLifecycle("doVerify->OnStopTooLong");
            openVerifyActivity(currentActivity);
            return;
        }

        // Reached only when none of the three rules fired; the stored stop time is reset to -1
        // before the final check.
        AppKVs.getInstance().setLastStopTime(-1L);

        // Verification opens when AppDengLu1.isNotCleared() returns true; the logged value is that
        // same result.
        boolean isAppClearedBySystem = AppDengLu1.isNotCleared();
        LogUtils.logLifecycle("doVerify->isAppClearedBySystem=" + isAppClearedBySystem);
        if (isAppClearedBySystem) {
            openVerifyActivity(currentActivity);
        }
    }

    /**
     * Every path in checkNeedVerify starts the screen with the same "foreground" source string
     * that onForeground uses.
     */
    private void openVerifyActivity(Activity currentActivity) {
        LogUtils.logWithTag("AppUiTasksHelper", "打开验证界面");
        VerifyActivity.start(currentActivity, "foreground");
    }

}
