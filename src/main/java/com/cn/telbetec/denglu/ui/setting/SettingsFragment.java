package com.cn.telbetec.denglu.ui.setting;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import app.autofill.AutofillHelper;

import com.cn.zenlenix.app.BasePreferenceFragment;
import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.widget.TextPreference;
import com.cn.gardelin.ui.settings.BrowseSettingsActivity;
import com.cn.telbetec.denglu.app.AppDengLu1;
import com.cn.telbetec.denglu.app.AppUiTasksHelper;
import com.cn.telbetec.denglu.ui.open.OpenMeConfigAT;

import app.util.AppContextHolder;
import app.util.ConfirmDialogUtils;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.ToastUtils;

import dialog.DialogUtils;

public class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private static final int REQUEST_SHOW_AUTOFILL_SETTINGS = 21;
    private static final int REQUEST_CHECK_BIOMETRIC = 31;

    private String[] autoLockEntries;
    private String[] timeoutEntries;
    private SwitchPreferenceCompat autofillSwitch;
    private SwitchPreferenceCompat autofillSaveSwitch;
    private SwitchPreferenceCompat stealthSwitch;
    private SwitchPreferenceCompat biometricSwitch;
    private SwitchPreferenceCompat lockOnExitSwitch;
    private SwitchPreferenceCompat secureWindowSwitch;
    private SwitchPreferenceCompat notifySwitch;

    private TextPreference themePref;
    private String[] themeEntries;
    private String[] themeValues;
    private TextPreference autoLockPref;
    private TextPreference timeoutPref;
    private BiometricManager biometricManager;
    private boolean awaitingSecurityReturn = false;

    /**
     * Refreshes the autofill switches. When the platform has no autofill support, the main switch
     * is disabled and the save switch hidden. When checkStatus is true, the system's enabled state
     * wins over the stored flag; otherwise only the stored flag is shown.
     */
    private void updateAutofillState(boolean checkStatus) {
        if (!AutofillHelper.isAutofillSupported(N1())) {
            autofillSwitch.u0(false);
            autofillSaveSwitch.J0(false);
            autofillSwitch.E0(2131886904);
        } else {
            autofillSwitch.E0(2131886905);
            if (checkStatus) {
                boolean isEnable = AutofillHelper.hasEnabledAutofillServices(N1());
                LogUtils.e("SettingsFragment", "isAutofillEnable->" + isEnable);
                // A service enabled in system settings always shows as on, even if the stored flag
                // says off; the stored flag is only consulted when the system reports no enabled
                // service.
                if (isEnable) {
                    autofillSwitch.R0(true);
                } else {
                    boolean localValue = AppKVs.general().isAutofillEnabled();
                    LogUtils.e("SettingsFragment", "isAutofillEnable.localValue->" + localValue);
                    autofillSwitch.R0(localValue);
                }
            } else {
                boolean localValue = AppKVs.general().isAutofillEnabled();
                LogUtils.e("SettingsFragment", "isAutofillEnable.localValue->" + localValue);
                autofillSwitch.R0(localValue);
            }
            autofillSwitch.setOnPreferenceClickListener(this);
            autofillSaveSwitch.J0(true);
            autofillSaveSwitch.R0(AppKVs.general().isAutofillSaveEnabled());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // themeValues is loaded here rather than in onCreatePreferences; onThemeSelected reads it
        // by the same index as themeEntries, so the two arrays must stay the same length and
        // order.
        themeValues = getResources().getStringArray(2130903060);
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, String rootKey) {
        // The preference file name must be set before inflating, so the switches read and write
        // this file and onSharedPreferenceChanged sees their changes.
        getPreferenceManager().setSharedPreferencesName("b");
        setPreferencesFromResource(2132082696, rootKey);
        biometricManager = BiometricManager.from(N1());

        final Preference editPatternPref = findPreference("bd");
        biometricSwitch = (SwitchPreferenceCompat) findPreference("bc");
        lockOnExitSwitch = (SwitchPreferenceCompat) findPreference("bx");
        // lockOnExitSwitch is hidden but still gets its stored value, so a click handler reading
        // Q0() sees the current setting.
        lockOnExitSwitch.J0(false);
        lockOnExitSwitch.R0(AppKVs.security().isLockOnExit());
        secureWindowSwitch = (SwitchPreferenceCompat) findPreference("bg");
        notifySwitch = (SwitchPreferenceCompat) findPreference("bi");
        autofillSwitch = (SwitchPreferenceCompat) findPreference("bt");
        autofillSaveSwitch = (SwitchPreferenceCompat) findPreference("bv");
        autofillSaveSwitch.setOnPreferenceClickListener(this);
        notifySwitch.R0(AppKVs.general().isNotifyEnabled());

        final Preference browseSettingsPref = findPreference("bl");
        themePref = (TextPreference) findPreference("bo");
        themeEntries = getResources().getStringArray(2130903058);
        final int themeIndex = LocaleUtils.getCurrentIndex();
        // Indexes themeEntries directly, so LocaleUtils.getCurrentIndex() must stay within the
        // array; a larger index throws during creation.
        themePref.setText(themeEntries[themeIndex]);
        themePref.setOnPreferenceClickListener(this);
        browseSettingsPref.setOnPreferenceClickListener(this);
        secureWindowSwitch.setOnPreferenceClickListener(this);
        autofillSwitch.setOnPreferenceClickListener(this);
        biometricSwitch.setOnPreferenceClickListener(this);
        lockOnExitSwitch.setOnPreferenceClickListener(this);
        editPatternPref.setOnPreferenceClickListener(this);
        updateBiometricPref();

        final int autoLockIndex = AppKVs.security().getAutoLockIndex();
        autoLockEntries = getResources().getStringArray(2130903054);
        autoLockPref = (TextPreference) findPreference("br");
        // The stored auto-lock index must be in range for autoLockEntries, or creation throws; the
        // same holds for the timeout index below.
        autoLockPref.setText(autoLockEntries[autoLockIndex]);
        autoLockPref.setOnPreferenceClickListener(this);

        final int timeoutIndex = AppKVs.security().getTimeoutIndex();
        timeoutEntries = getResources().getStringArray(2130903055);
        timeoutPref = (TextPreference) findPreference("al");
        timeoutPref.setText(timeoutEntries[timeoutIndex]);
        timeoutPref.setOnPreferenceClickListener(this);

        stealthSwitch = (SwitchPreferenceCompat) findPreference("bw");
        stealthSwitch.R0(AppKVs.security().isStealthEnabled());

        // 开放配置
        findPreference("ca").setOnPreferenceClickListener(this);
    }

    /**
     * Enables the biometric switch unless the hardware is missing or unavailable. Only a full
     * BIOMETRIC_SUCCESS sets awaitingSecurityReturn and shows the stored value; "none enrolled"
     * leaves the switch enabled so a click can send the user to enroll.
     */
    private void updateBiometricPref() {
        final int biometricStatus = biometricManager.canAuthenticate();
        final boolean result = biometricStatus == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
                || biometricStatus == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        if (!result) {
            biometricSwitch.u0(true);
            biometricSwitch.F0(j0(2131886920));
            if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                // Once set, this flag is never cleared here, so later clicks only show a toast and
                // skip the lock-screen and enrollment checks.
                awaitingSecurityReturn = true;
                biometricSwitch.R0(AppKVs.security().isBiometricEnabled());
            }
        } else {
            biometricSwitch.F0(j0(2131886921));
            biometricSwitch.u0(false);
        }
    }

    @Override
    public void e1() {
        super.e1();
        // Registered on resume and removed in Z0, so switch changes persist only while the
        // fragment is in the foreground. Autofill is rechecked on every resume because the user
        // may have changed it in system settings.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateAutofillState(true);
    }

    @Override
    public void Z0() {
        super.Z0();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SHOW_AUTOFILL_SETTINGS:
                // The switch was forced off before opening system settings; it is turned back on
                // and stored only if the settings screen returns RESULT_OK.
                if (resultCode == Activity.RESULT_OK) {
                    autofillSwitch.R0(true);
                    AppKVs.general().setAutofillEnabled(true);
                    DialogUtils.showTip(M1(), 2131886962);
                }
                break;
            case REQUEST_CHECK_BIOMETRIC:
                // Returning from security settings does not refresh the switch value; it only sets
                // the flag when enrollment now succeeds.
                if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                    awaitingSecurityReturn = true;
                }
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            // 指纹锁
            case "bc":
                // These keys are persisted through AppKVs, not only through the preference file,
                // and this happens only while the listener is registered.
                AppKVs.security().setBiometricEnabled(biometricSwitch.Q0());
                return;
            case "bg":
                AppKVs.general().setSecureWindowEnabled(secureWindowSwitch.Q0());
                // FLAG_SECURE is applied to the host activity's window at once, so the change
                // takes effect without recreating the screen.
                if (secureWindowSwitch.Q0()) {
                    M1().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    M1().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                return;
            case "bw":
                AppKVs.security().setStealthEnabled(stealthSwitch.Q0());
                return;
            case "bi":
                AppKVs.general().setNotifyEnabled(notifySwitch.Q0());
                return;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.w()) {
            case "bl":
                startActivity(new Intent(A(), BrowseSettingsActivity.class));
                return true;
            case "bc":
                onBiometricClick();
                return true;
            case "bo":
                showThemeDialog();
                return true;
            case "bt":
                LogUtils.e("SettingsFragment", "AUTO_FILL_SWITCH Click, State = " + autofillSwitch.Q0());
                // Q0() already holds the new value after the click. Turning off acts at once;
                // turning on is reverted until the system autofill settings screen reports
                // success.
                if (!autofillSwitch.Q0()) {
                    AutofillHelper.disableAutofillServices(N1());
                    AppKVs.general().setAutofillEnabled(false);
                    LogUtils.e("SettingsFragment", "关闭自动填充");
                } else {
                    autofillSwitch.R0(false);
                    LogUtils.e("SettingsFragment", "开启自动填充");
                    try {
                        // Creating or starting the settings intent can throw on some devices; a
                        // tip dialog is shown instead of crashing.
                        startActivityForResult(
                                AutofillHelper.createAutofillSettingsIntent(N1()),
                                REQUEST_SHOW_AUTOFILL_SETTINGS
                        );
                    } catch (Exception e) {
                        DialogUtils.showTip(M1(), 2131886475);
                        e.printStackTrace();
                    }
                }
                return true;
            case "bv":
                // The value is stored first; enabling it then offers a dialog to open the app
                // details screen.
                AppKVs.general().setAutofillSaveEnabled(autofillSaveSwitch.Q0());
                if (autofillSaveSwitch.Q0()) {
                    showAppSettingsDialog();
                }
                return true;
            case "bx":
                AppKVs.security().setLockOnExit(lockOnExitSwitch.Q0());
                return true;
            case "br":
                showAutoLockDialog();
                return true;
            case "al":
                showTimeoutDialog();
                return true;
            case "bd":
                EditPatternAT.start(A(), true);
                return true;
            case "ca":
                // 打开配置
                LogUtils.e("SettingsFragment", "OPEN_ME_CONFIG clicked");
                startActivity(new Intent(M1(), OpenMeConfigAT.class));
                return true;
            default:
                break;
        }
        return false;
    }

    private void showAppSettingsDialog() {
        DialogUtils.builder(M1())
                .setCancelable(false)
                .setTitle(2131887157)
                .setNeutralButton(2131886171, SettingsFragment::dismissDialog)
                .setMessage(2131887021)
                .setPositiveButton(2131886218, this::openAppSettings)
                .setNegativeButton(2131886362, SettingsFragment::closeDialog)
                .show();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        // Tells the UI task helper to skip its next check, so leaving for system settings and
        // coming back does not set it off.
        AppUiTasksHelper.getInstance().setSkipNextCheck();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + N1().getPackageName()));
        // Required because the intent opens a system settings screen outside this app's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showError(2131886476);
        }
    }

    /**
     * Neutral and negative buttons both only dismiss; neither changes the saved value.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void closeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showTimeoutDialog() {
        final int timeoutIndex = AppKVs.security().getTimeoutIndex();
        DialogUtils.builder(M1())
                .setTitle(2131887176)
                .setSingleChoiceItems(
                        timeoutEntries,
                        timeoutIndex,
                        (dialog, which) -> onTimeoutSelected(timeoutIndex, dialog, which)
                )
                .show();
    }

    /**
     * current is the index captured when the dialog opened. Picking it again only closes the
     * dialog, so nothing is rewritten.
     */
    private void onTimeoutSelected(int current, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (current == which) {
            // 同一选项, 忽略选择操作
            return;
        }
        timeoutPref.setText(timeoutEntries[which]);
        AppKVs.security().setTimeoutIndex(which);
    }

    private void onBiometricClick() {
        // When biometrics were confirmed usable, the click is not checked again; the toast matches
        // the new switch state.
        if (awaitingSecurityReturn) {
            if (biometricSwitch.Q0()) {
                ToastUtils.showInfo(2131886870);
            } else {
                ToastUtils.showInfo(2131886869);
            }
            return;
        }
        final KeyguardManager keyguardManager = (KeyguardManager)
                M1().getSystemService(Context.KEYGUARD_SERVICE);
        // With no secure lock screen the switch is reverted and the user is sent to security
        // settings without a result code, so returning does not set the flag.
        if (keyguardManager != null) {
            // 未设置锁屏时, 不允许设置生物识别认证
            if (!keyguardManager.isKeyguardSecure()) {
                biometricSwitch.R0(false);
                ConfirmDialogUtils.show(
                        o0(),
                        j0(2131886873),
                        j0(2131886871),
                        this::openSecuritySettings
                );
                return;
            }
        }
        // With no enrolled biometrics, security settings are opened for a result, so
        // REQUEST_CHECK_BIOMETRIC can re-test enrollment on return.
        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            biometricSwitch.R0(false);
            ConfirmDialogUtils.show(
                    o0(),
                    j0(2131886872),
                    j0(2131886871),
                    this::openSecuritySettingsForResult
            );
        }
    }

    private void openSecuritySettings(View view) {
        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    }

    private void openSecuritySettingsForResult(View view) {
        startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), REQUEST_CHECK_BIOMETRIC);
    }

    private void onAutoLockSelected(int current, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (current == which) {
            //同一选项, 忽略选择操作
            return;
        }
        autoLockPref.setText(autoLockEntries[which]);
        AppKVs.security().setAutoLockIndex(which);
    }

    private void showAutoLockDialog() {
        final int autoLockIndex = AppKVs.security().getAutoLockIndex();
        DialogUtils.builder(M1())
                .setTitle(2131886847)
                .setSingleChoiceItems(
                        autoLockEntries,
                        autoLockIndex,
                        (dialog, which) -> onAutoLockSelected(autoLockIndex, dialog, which)
                )
                .show();
    }

    private void showThemeDialog() {
        final int themeIndex = LocaleUtils.getCurrentIndex();
        DialogUtils.builder(M1())
                .setTitle(2131886936)
                .setSingleChoiceItems(
                        themeEntries,
                        themeIndex,
                        (dialog, which) -> onThemeSelected(themeIndex, dialog, which)
                )
                .show();
    }

    /**
     * A new language is saved, applied to both contexts and the application locale, then the
     * activity is recreated so every screen reloads its strings.
     */
    private void onThemeSelected(int current, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (current == which) {
            // 同一选项, 忽略选择操作
            return;
        }
        themePref.setText(themeEntries[which]);
        AppKVs.locale().setLanguage(themeValues[which]);
        LocaleUtils.apply(M1().getApplicationContext());
        LocaleUtils.apply(AppContextHolder.getContext());
        AppDengLu1.from(M1()).updateLocale(LocaleUtils.getLocale());
        M1().recreate();
    }
}
