/*
 * Builds the settings screen from a preference XML kept in its own SharedPreferences file and
 * keeps each option in step with the app's AppKVs stores. Switch states reach AppKVs in two ways:
 * the biometric, secure-window, stealth and notify switches are copied by
 * onSharedPreferenceChanged, which is registered only between onResume and onPause, while the
 * autofill, autofill-save and lock-on-exit switches are written from onPreferenceClick. List-style
 * options open single-choice dialogs whose callbacks update the label and store the chosen index.
 * Autofill and biometric setup hand off to system screens and finish in onActivityResult and the
 * next onResume.
 */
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
    /**
     * Request codes for the two system screens started for a result; onActivityResult branches on
     * them.
     */
    private static final int REQUEST_SHOW_AUTOFILL_SETTINGS = 21;
    private static final int REQUEST_CHECK_BIOMETRIC = 31;

    /**
     * Label arrays loaded in onCreatePreferencesFix. A stored index picks both the label shown in
     * the matching TextPreference and the row pre-selected in its dialog.
     */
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
    /**
     * themeEntries holds the labels shown and themeValues the stored language values. Both are
     * read at the same index in onThemeSelected, so the two arrays need the same order and length.
     */
    private String[] themeEntries;
    private String[] themeValues;
    private TextPreference autoLockPref;
    private TextPreference timeoutPref;
    private BiometricManager biometricManager;
    /**
     * Set true once biometric authentication is available. While true, a biometric switch click
     * only confirms the new state with a toast, and the change listener stores it, skipping the
     * lock-screen and enrollment checks.
     */
    private boolean awaitingSecurityReturn = false;

    /**
     * Without autofill support, the switch is disabled and the save switch hidden. Otherwise, when
     * checkStatus is true and the system reports an enabled autofill service, the switch is forced
     * on. In every other case it shows the value stored in AppKVs. The stored value itself is
     * never written here, and the shown caller, onResume, passes true.
     */
    private void updateAutofillState(boolean checkStatus) {
        if (!AutofillHelper.isAutofillSupported(requireContext())) {
            autofillSwitch.setEnabled(false);
            autofillSaveSwitch.setVisible(false);
            autofillSwitch.setSummary(2131886904);
        } else {
            autofillSwitch.setSummary(2131886905);
            if (checkStatus) {
                boolean isEnable = AutofillHelper.hasEnabledAutofillServices(requireContext());
                LogUtils.logErrorWithTag("SettingsFragment", "isAutofillEnable->" + isEnable);
                if (isEnable) {
                    autofillSwitch.setChecked(true);
                } else {
                    boolean localValue = AppKVs.getGeneralKVs().isAutofillEnabled();
                    LogUtils.logErrorWithTag("SettingsFragment", "isAutofillEnable.localValue->" + localValue);
                    autofillSwitch.setChecked(localValue);
                }
            } else {
                boolean localValue = AppKVs.getGeneralKVs().isAutofillEnabled();
                LogUtils.logErrorWithTag("SettingsFragment", "isAutofillEnable.localValue->" + localValue);
                autofillSwitch.setChecked(localValue);
            }
            autofillSwitch.setOnPreferenceClickListener(this);
            autofillSaveSwitch.setVisible(true);
            autofillSaveSwitch.setChecked(AppKVs.getGeneralKVs().isAutofillSaveEnabled());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Loaded on attach, before any click can reach onThemeSelected, which indexes this array.
        themeValues = getResources().getStringArray(2130903060);
    }

    @Override
    public void onCreatePreferencesFix(@Nullable Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setSharedPreferencesName("b");
        // The file name must be set before inflating. That way the switches read and write this
        // file, and the listener registered in onResume hears their changes.
        setPreferencesFromResource(2132082696, rootKey);
        biometricManager = BiometricManager.from(requireContext());

        final Preference editPatternPref = findPreference("bd");
        biometricSwitch = (SwitchPreferenceCompat) findPreference("bc");
        lockOnExitSwitch = (SwitchPreferenceCompat) findPreference("bx");
        // lockOnExitSwitch is hidden but still gets its stored value, so a click handler reading
        // isChecked() sees the current setting.
        lockOnExitSwitch.setVisible(false);
        lockOnExitSwitch.setChecked(AppKVs.getPersonalKVs().isLockOnExit());
        secureWindowSwitch = (SwitchPreferenceCompat) findPreference("bg");
        notifySwitch = (SwitchPreferenceCompat) findPreference("bi");
        autofillSwitch = (SwitchPreferenceCompat) findPreference("bt");
        autofillSaveSwitch = (SwitchPreferenceCompat) findPreference("bv");
        autofillSaveSwitch.setOnPreferenceClickListener(this);
        notifySwitch.setChecked(AppKVs.getGeneralKVs().isNotifyEnabled());

        final Preference browseSettingsPref = findPreference("bl");
        themePref = (TextPreference) findPreference("bo");
        themeEntries = getResources().getStringArray(2130903058);
        // The index must lie inside themeEntries or the lookup throws. The same holds for the
        // auto-lock and timeout indexes read below.
        final int themeIndex = LocaleUtils.getLanguageIndex();
        themePref.setText(themeEntries[themeIndex]);
        themePref.setOnPreferenceClickListener(this);
        browseSettingsPref.setOnPreferenceClickListener(this);
        secureWindowSwitch.setOnPreferenceClickListener(this);
        autofillSwitch.setOnPreferenceClickListener(this);
        biometricSwitch.setOnPreferenceClickListener(this);
        lockOnExitSwitch.setOnPreferenceClickListener(this);
        editPatternPref.setOnPreferenceClickListener(this);
        // Runs after biometricSwitch is looked up, because it enables, disables or checks that
        // switch.
        updateBiometricPref();

        final int autoLockIndex = AppKVs.getPersonalKVs().getAutoLockIndex();
        autoLockEntries = getResources().getStringArray(2130903054);
        autoLockPref = (TextPreference) findPreference("br");
        autoLockPref.setText(autoLockEntries[autoLockIndex]);
        autoLockPref.setOnPreferenceClickListener(this);

        final int timeoutIndex = AppKVs.getPersonalKVs().getTimeoutIndex();
        timeoutEntries = getResources().getStringArray(2130903055);
        timeoutPref = (TextPreference) findPreference("al");
        timeoutPref.setText(timeoutEntries[timeoutIndex]);
        timeoutPref.setOnPreferenceClickListener(this);

        stealthSwitch = (SwitchPreferenceCompat) findPreference("bw");
        stealthSwitch.setChecked(AppKVs.getPersonalKVs().isStealthEnabled());

        // 开放配置
        findPreference("ca").setOnPreferenceClickListener(this);
    }

    /**
     * Devices with no biometric hardware, or with hardware unavailable, get a disabled switch.
     * Otherwise the switch is enabled, but it is checked from the stored value and
     * awaitingSecurityReturn set only when canAuthenticate reports success. When, for example,
     * nothing is enrolled, the switch keeps its persisted state and clicks go through
     * onBiometricClick's checks.
     */
    private void updateBiometricPref() {
        final int biometricStatus = biometricManager.canAuthenticate();
        final boolean result = biometricStatus == BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE
                || biometricStatus == BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        if (!result) {
            biometricSwitch.setEnabled(true);
            biometricSwitch.setSummary(getString(2131886920));
            if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                awaitingSecurityReturn = true;
                biometricSwitch.setChecked(AppKVs.getPersonalKVs().isBiometricEnabled());
            }
        } else {
            biometricSwitch.setSummary(getString(2131886921));
            biometricSwitch.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and removed in onPause, so switch changes persist only while the
        // fragment is in the foreground. Autofill is rechecked on every resume because the user
        // may have changed it in system settings.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        updateAutofillState(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SHOW_AUTOFILL_SETTINGS:
                if (resultCode == Activity.RESULT_OK) {
                    autofillSwitch.setChecked(true);
                    // Key bt has no case in onSharedPreferenceChanged, so the stored flag is
                    // written directly here. The recheck in the following onResume then sees true
                    // either from the system or from this value.
                    AppKVs.getGeneralKVs().setAutofillEnabled(true);
                    DialogUtils.showMessage(requireActivity(), 2131886962);
                }
                break;
            case REQUEST_CHECK_BIOMETRIC:
                if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                    awaitingSecurityReturn = true;
                }
                break;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only these four keys are copied into AppKVs; any other key in the file is ignored here.
        // Each case reads the switch's isChecked(), which already holds the value whose write
        // triggered this call.
        switch (key) {
            // 指纹锁
            case "bc":
                AppKVs.getPersonalKVs().setBiometricEnabled(biometricSwitch.isChecked());
                return;
            case "bg":
                AppKVs.getGeneralKVs().setSecureWindowEnabled(secureWindowSwitch.isChecked());
                if (secureWindowSwitch.isChecked()) {
                    // The flag is applied to the hosting activity's window at once, so the change
                    // takes effect without reopening the screen.
                    requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                return;
            case "bw":
                AppKVs.getPersonalKVs().setStealthEnabled(stealthSwitch.isChecked());
                return;
            case "bi":
                AppKVs.getGeneralKVs().setNotifyEnabled(notifySwitch.isChecked());
                return;
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Returning true marks the click as handled. Unknown keys fall through to false.
        switch (preference.getKey()) {
            case "bl":
                startActivity(new Intent(requireActivity(), BrowseSettingsActivity.class));
                return true;
            case "bc":
                onBiometricClick();
                return true;
            case "bo":
                showThemeDialog();
                return true;
            case "bt":
                LogUtils.logErrorWithTag("SettingsFragment", "AUTO_FILL_SWITCH Click, State = " + autofillSwitch.isChecked());
                // isChecked() already holds the new value after the click. Turning off acts at once;
                // turning on is reverted until the system autofill settings screen reports
                // success.
                if (!autofillSwitch.isChecked()) {
                    AutofillHelper.disableAutofillServices(requireContext());
                    AppKVs.getGeneralKVs().setAutofillEnabled(false);
                    LogUtils.logErrorWithTag("SettingsFragment", "关闭自动填充");
                } else {
                    autofillSwitch.setChecked(false);
                    LogUtils.logErrorWithTag("SettingsFragment", "开启自动填充");
                    try {
                        startActivityForResult(
                                AutofillHelper.createAutofillSettingsIntent(requireContext()),
                                REQUEST_SHOW_AUTOFILL_SETTINGS
                        );
                    } catch (Exception e) {
                        DialogUtils.showMessage(requireActivity(), 2131886475);
                        e.printStackTrace();
                    }
                }
                return true;
            case "bv":
                // Stored on click rather than in the change listener. The app settings dialog
                // follows only when the switch was turned on, not when it was turned off.
                AppKVs.getGeneralKVs().setAutofillSaveEnabled(autofillSaveSwitch.isChecked());
                if (autofillSaveSwitch.isChecked()) {
                    showAppSettingsDialog();
                }
                return true;
            case "bx":
                // Persisted here because bx has no case in onSharedPreferenceChanged.
                AppKVs.getPersonalKVs().setLockOnExit(lockOnExitSwitch.isChecked());
                return true;
            case "br":
                showAutoLockDialog();
                return true;
            case "al":
                showTimeoutDialog();
                return true;
            case "bd":
                EditPatternAT.start(requireActivity(), true);
                return true;
            case "ca":
                // 打开配置
                LogUtils.logErrorWithTag("SettingsFragment", "OPEN_ME_CONFIG clicked");
                startActivity(new Intent(requireActivity(), OpenMeConfigAT.class));
                return true;
            default:
                break;
        }
        return false;
    }

    private void showAppSettingsDialog() {
        // Not cancelable, so the dialog closes only through one of its three buttons. The neutral
        // and negative buttons just dismiss it; only the positive button opens the app details
        // screen.
        DialogUtils.builder(requireActivity())
                .setCancelable(false)
                .setTitle(2131887157)
                .setNeutralButton(2131886171, SettingsFragment::dismissDialog)
                .setMessage(2131887021)
                .setPositiveButton(2131886218, this::openAppSettings)
                .setNegativeButton(2131886362, SettingsFragment::closeDialog)
                .show();
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        AppUiTasksHelper.getInstance().setSkipNextCheck();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // ACTION_APPLICATION_DETAILS_SETTINGS expects a package: URI naming the app whose details
        // page to show.
        intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity can handle the intent, the exception is caught and an error toast is
        // shown instead of crashing.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showError(2131886476);
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void closeDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showTimeoutDialog() {
        // The current index is read from AppKVs each time the dialog opens. It is captured in the
        // lambda so onTimeoutSelected can tell a repeat pick from a change.
        final int timeoutIndex = AppKVs.getPersonalKVs().getTimeoutIndex();
        DialogUtils.builder(requireActivity())
                .setTitle(2131887176)
                .setSingleChoiceItems(
                        timeoutEntries,
                        timeoutIndex,
                        (dialog, which) -> onTimeoutSelected(timeoutIndex, dialog, which)
                )
                .show();
    }

    /**
     * Example: with stored index 1, tapping row 1 only closes the dialog. Tapping row 3 shows
     * timeoutEntries[3] on the preference and stores 3.
     */
    private void onTimeoutSelected(int current, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (current == which) {
            // 同一选项, 忽略选择操作
            return;
        }
        timeoutPref.setText(timeoutEntries[which]);
        AppKVs.getPersonalKVs().setTimeoutIndex(which);
    }

    /**
     * Called after the switch has already toggled. Without a secure lock screen, the switch is
     * turned back off and the dialog offers the security settings, with no result expected. With a
     * lock screen but no enrolled biometrics, it is also turned off, and the security screen is
     * opened for REQUEST_CHECK_BIOMETRIC so onActivityResult can check again. In any other state
     * the toggle stands and the change listener stores it.
     */
    private void onBiometricClick() {
        if (awaitingSecurityReturn) {
            if (biometricSwitch.isChecked()) {
                ToastUtils.show(2131886870);
            } else {
                ToastUtils.show(2131886869);
            }
            return;
        }
        final KeyguardManager keyguardManager = (KeyguardManager)
                requireActivity().getSystemService(Context.KEYGUARD_SERVICE);
        // When the service is unavailable, the lock-screen check is skipped and only enrollment is
        // tested.
        if (keyguardManager != null) {
            // 未设置锁屏时, 不允许设置生物识别认证
            if (!keyguardManager.isKeyguardSecure()) {
                // Unchecking fires the change listener, which stores false for the biometric
                // setting because the fragment is resumed during a click.
                biometricSwitch.setChecked(false);
                ConfirmDialogUtils.show(
                        requireContext(),
                        getString(2131886873),
                        getString(2131886871),
                        this::openSecuritySettings
                );
                return;
            }
        }
        if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
            biometricSwitch.setChecked(false);
            ConfirmDialogUtils.show(
                    requireContext(),
                    getString(2131886872),
                    getString(2131886871),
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

    /**
     * Follows the same pattern as onTimeoutSelected: picking the captured index only dismisses,
     * and any other row updates the label and the stored auto-lock index.
     */
    private void onAutoLockSelected(int current, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (current == which) {
            //同一选项, 忽略选择操作
            return;
        }
        autoLockPref.setText(autoLockEntries[which]);
        AppKVs.getPersonalKVs().setAutoLockIndex(which);
    }

    private void showAutoLockDialog() {
        final int autoLockIndex = AppKVs.getPersonalKVs().getAutoLockIndex();
        DialogUtils.builder(requireActivity())
                .setTitle(2131886847)
                .setSingleChoiceItems(
                        autoLockEntries,
                        autoLockIndex,
                        (dialog, which) -> onAutoLockSelected(autoLockIndex, dialog, which)
                )
                .show();
    }

    private void showThemeDialog() {
        // The pre-selected row comes from LocaleUtils.getLanguageIndex, the same source used for
        // the label at startup.
        final int themeIndex = LocaleUtils.getLanguageIndex();
        DialogUtils.builder(requireActivity())
                .setTitle(2131886936)
                .setSingleChoiceItems(
                        themeEntries,
                        themeIndex,
                        (dialog, which) -> onThemeSelected(themeIndex, dialog, which)
                )
                .show();
    }

    /**
     * Picking a new row, say 2, stores themeValues[2] as the language and applies the locale to
     * both the application context and AppContextHolder's context. It then notifies the app
     * object. recreate() comes last so the activity and this fragment are rebuilt with the new
     * locale's resources.
     */
    private void onThemeSelected(int current, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (current == which) {
            // 同一选项, 忽略选择操作
            return;
        }
        themePref.setText(themeEntries[which]);
        AppKVs.getMultiKVs().setLanguage(themeValues[which]);
        LocaleUtils.applyLocale(requireActivity().getApplicationContext());
        LocaleUtils.applyLocale(AppContextHolder.getContext());
        AppDengLu1.getApp(requireActivity()).notifyLocaleChanged(LocaleUtils.getLocale());
        requireActivity().recreate();
    }
}
