package com.cn.telbetec.denglu.ui.other;

import autofill.AutofillUtils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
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

import com.cn.zenlenix.app.BasePreferenceFragment;
import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.widget.TextPreference;
import com.cn.gardelin.ui.settings.BrowseSettingsActivity;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.app.AppState;

import alert.AlertDialogBuilder;

import utils.AppContext;
import utils.LogUtils;
import utils.MessageDialogs;
import utils.ThemeUtils;
import utils.ToastUtils;

/**
 * Settings screen; switches are read from and written to AppKVs, while the preference XML uses the
 * shared preferences file named "b".
 */
public class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Static flag set after a theme change so other screens can tell a recreate came from here.
     */
    public static boolean themeChanged;

    private BiometricManager biometricManager;
    /**
     * 生物识别是否可用
     */
    private boolean biometricReady = false;
    private TextPreference themePref;
    private SwitchPreferenceCompat optionSwitch;
    private SwitchPreferenceCompat autofillSwitch;
    private SwitchPreferenceCompat hideSwitch;
    private SwitchPreferenceCompat passwordSwitch;
    private SwitchPreferenceCompat secureScreenSwitch;
    private SwitchPreferenceCompat biometricSwitch;
    private DevicePolicyManager devicePolicyManager;
    private SwitchPreferenceCompat adminSwitch;
    private SwitchPreferenceCompat statusSwitch;
    private TextPreference optionPref;
    private String[] optionLabels;
    private TextPreference displayPref;
    private String[] displayOptionLabels;
    private String[] themeValues;
    private String[] themeNames;

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, String rootKey) {
        // Must come before setPreferencesFromResource so the inflated preferences persist to this
        // file.
        getPreferenceManager().setSharedPreferencesName("b");
        setPreferencesFromResource(R.xml.preferences_settings, rootKey);

        biometricManager = BiometricManager.from(J1());

        Preference biometricSettings = findPreference("bd");
        biometricSwitch = (SwitchPreferenceCompat) findPreference("bc");
        passwordSwitch = (SwitchPreferenceCompat) findPreference("bx");
        passwordSwitch.J0(false);
        passwordSwitch.R0(AppKVs.settings().isPasswordEnabled());
        secureScreenSwitch = (SwitchPreferenceCompat) findPreference("bg");
        hideSwitch = (SwitchPreferenceCompat) findPreference("bi");
        autofillSwitch = (SwitchPreferenceCompat) findPreference("bt");
        optionSwitch = (SwitchPreferenceCompat) findPreference("bv");
        optionSwitch.setOnPreferenceClickListener(this);
        hideSwitch.R0(AppKVs.security().isHideApp());

        // Autofill controls depend on platform support; when unsupported the autofill switch is
        // disabled and the option switch is hidden.
        if (AutofillUtils.isSupported(J1())) {
            autofillSwitch.E0(R.string.setting_autofill_open);
            boolean isEnable = AutofillUtils.isEnabled(J1());
            LogUtils.e("SettingsFragment", "isAutofillEnable->" + isEnable);
            autofillSwitch.R0(isEnable);
            autofillSwitch.setOnPreferenceClickListener(this);
            optionSwitch.J0(true);
            optionSwitch.R0(AppKVs.security().isAppMonitorEnabled());
        } else {
            autofillSwitch.u0(false);
            optionSwitch.J0(false);
            autofillSwitch.E0(R.string.setting_autofill_version_low);
        }

        //浏览器设置
        Preference browserSettings = findPreference("bl");

        themePref = (TextPreference) findPreference("bo");
        themeNames = getResources()
                .getStringArray(R.array.theme_names);
        // themeNames is indexed by the stored theme index, so the array order must match
        // ThemeUtils indices.
        final int currentTheme = ThemeUtils.getThemeIndex();
        themePref.setText(themeNames[currentTheme]);
        themePref.setOnPreferenceClickListener(this);

        browserSettings.setOnPreferenceClickListener(this);
        secureScreenSwitch.setOnPreferenceClickListener(this);
        autofillSwitch.setOnPreferenceClickListener(this);
        biometricSwitch.setOnPreferenceClickListener(this);
        passwordSwitch.setOnPreferenceClickListener(this);
        biometricSettings.setOnPreferenceClickListener(this);
        updateBiometricState();

        // Stored lock option is used directly as an index into lock_options; the two must stay in
        // step.
        int option = AppKVs.settings().getLockOption();
        optionLabels = getResources()
                .getStringArray(R.array.lock_options);
        optionPref = (TextPreference) findPreference("br");
        optionPref.setText(optionLabels[option]);
        optionPref.setOnPreferenceClickListener(this);

        devicePolicyManager = (DevicePolicyManager) J1().getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminSwitch = (SwitchPreferenceCompat) findPreference("bs");
        adminSwitch.R0(isDeviceAdminActive());
        adminSwitch.setOnPreferenceClickListener(this);

        int displayOptionPos = AppKVs.settings().getHomeDisplayOption();
        displayOptionLabels = getResources()
                .getStringArray(R.array.home_display_options);
        displayPref = (TextPreference) findPreference("al");
        displayPref.setText(displayOptionLabels[displayOptionPos]);
        displayPref.setOnPreferenceClickListener(this);

        statusSwitch = (SwitchPreferenceCompat) findPreference("bw");
        statusSwitch.R0(AppKVs.settings().isStatusEnabled());
    }

    /**
     * Null check covers a missing device policy service; admin state is queried live rather than
     * cached.
     */
    private boolean isDeviceAdminActive() {
        return devicePolicyManager != null
                && devicePolicyManager.isAdminActive(new ComponentName(J1(), AntiUninstallReceiver.class));
    }

    private void showSecurityWarning() {
        AlertDialogBuilder.with(I1())
                .setCancelable(false)
                .setTitle(R.string.tips)
                .setPositiveButton(R.string.ok, SettingsFragment::dismissOnConfirm)
                .setMessage(R.string.accessibility_description)
                .setNeutralButton(R.string.action_settings, this::openAppDetailsSettings)
                .setNegativeButton(R.string.ignore, SettingsFragment::dismissOnNeutral)
                .show();
    }

    private void openAppDetailsSettings(DialogInterface dialog, int which) {
        // Marks the departure so leaving for system settings is tracked as intentional.
        AppState.getInstance().markLeavingApp();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + J1().getPackageName()));
        // Launch can fail when no activity handles the intent, so failure shows a toast instead of
        // crashing.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showError(R.string.no_suitable_component_found);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 21 autofill settings, 222 device admin, 31 security settings for
        // biometrics.
        switch (requestCode) {
            case 21:
                // The switch is turned on only after a confirmed result, since the click handler
                // switched it back off.
                if (resultCode == Activity.RESULT_OK) {
                    autofillSwitch.R0(true);
                    AlertDialogBuilder.showMessage(I1(), R.string.named_autofill_service);
                }
                break;
            case 222:
                LogUtils.e("SettingsFragment", "request_admin->" + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    adminSwitch.R0(true);
                }
                break;
            case 31:
                // Returning from security settings re-checks enrollment; only success makes the
                // biometric switch editable.
                if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                    biometricReady = true;
                }
                break;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Loaded in onAttach so theme values exist before any theme selection can run.
        themeValues = getResources()
                .getStringArray(R.array.theme_values);
    }

    @Override
    public void C0(@Nullable Bundle savedInstanceState) {
        super.C0(savedInstanceState);
    }

    @Override
    public void Y0() {
        super.Y0();
        // Paired with the register below so preference changes are handled only while the fragment
        // is active.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void d1() {
        super.d1();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (preference.w()) {
            case "bt":
                // Q0 already reflects the toggled state: unchecked means the user turned autofill
                // off.
                if (!autofillSwitch.Q0()) {
                    AutofillUtils.disable(J1());
                    LogUtils.e("SettingsFragment", "关闭自动填充");
                } else {
                    // Reverted until the system settings screen returns RESULT_OK, so the switch
                    // never shows enabled without confirmation.
                    autofillSwitch.R0(false);
                    LogUtils.e("SettingsFragment", "开启自动填充");
                    try {
                        startActivityForResult(AutofillUtils.createSettingsIntent(J1()), 21);
                    } catch (Exception e) {
                        AlertDialogBuilder.showMessage(I1(), R.string.autofill_service_not_available);
                        e.printStackTrace();
                    }
                }
                return true;
            case "bv":
                // The chosen state is saved first; the warning is only informational when
                // enabling.
                AppKVs.security().setAppMonitorEnabled(optionSwitch.Q0());
                if (optionSwitch.Q0()) {
                    showSecurityWarning();
                }
                return true;
            case "bo":
                showThemePicker();
                return true;
            case "bx":
                AppKVs.settings().setPasswordEnabled(passwordSwitch.Q0());
                return true;
            case "bd":
                EditPatternAT.launchPatternActivity(z(), true);
                return true;
            case "bs":
                // Active admin is removed right away; the switch state is then left to the toggle
                // itself.
                if (isDeviceAdminActive()) {
                    devicePolicyManager.removeActiveAdmin(new ComponentName(J1(), AntiUninstallReceiver.class));
                } else {
                    // Toggle is undone because admin rights are granted only through the system
                    // dialog, and result 222 sets it on.
                    adminSwitch.R0(!adminSwitch.Q0());
                    AlertDialogBuilder.with(I1())
                            .setTitle(R.string.anti_uninstall)
                            .setMessage(R.string.anti_uninstall_description)
                            .setNegativeButton(android.R.string.cancel, SettingsFragment::dismissOnCancel)
                            .setNeutralButton(R.string.to_activate, this::onDeviceAdminDenied)
                            .show();
                }
                return true;
            case "br":
                showOptionPicker();
                return true;
            case "al":
                showDisplayOptionPicker();
                return true;
            case "bl":
                startActivity(new Intent(z(), BrowseSettingsActivity.class));
                return true;
            case "bc":
                onBiometricClicked();
                return true;
            default:
                return false;
        }
    }

    /**
     * 当授权生物识别，并生物识别可用时，才可更改识别状态
     */
    private void onBiometricClicked() {
        // When biometrics are unusable the switch is forced off and the user is sent to security
        // settings.
        if (biometricReady) {
            if (biometricSwitch.Q0()) {
                ToastUtils.show(R.string.setting_biometric_open);
            } else {
                ToastUtils.show(R.string.setting_biometric_close);
            }
        } else {
            KeyguardManager keyguardManager = (KeyguardManager) I1().getSystemService(Context.KEYGUARD_SERVICE);
            // No secure lock screen means no biometrics can be enrolled, so set that up first.
            if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
                biometricSwitch.R0(false);
                MessageDialogs.show(n0(), i0(R.string.biometric_error_no_biometric_credential_title),i0(R.string.biometric_error_no_biometric_credential_desc), view -> SettingsFragment.this.openSecuritySettings(view));
            } else {
                if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED) {
                    biometricSwitch.R0(false);
                    // This path uses the for-result launch so request 31 can re-check enrollment
                    // on return.
                    MessageDialogs.show(n0(), i0(R.string.biometric_error_no_hardware_title),i0(R.string.biometric_error_no_biometric_credential_desc), view -> SettingsFragment.this.openSecuritySettingsForResult(view));
                }
            }
        }
    }

    private void openSecuritySettings(View view) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        startActivity(intent);
    }

    private void openSecuritySettingsForResult(View view) {
        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        startActivityForResult(intent, 31);
    }

    private void updateBiometricState() {
        final int canAuthenticate = biometricManager.canAuthenticate();
        // Only missing or unavailable hardware disables the switch; a not-enrolled state keeps it
        // enabled but not ready.
        final boolean isSupport = canAuthenticate != BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE && canAuthenticate != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        if (isSupport) {
            biometricSwitch.u0(true);
            biometricSwitch.F0(i0(R.string.biometric_feature));
            // The stored preference is restored only when authentication is possible now;
            // otherwise the switch keeps its default.
            if (biometricManager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS) {
                biometricReady = true;
                biometricSwitch.R0(AppKVs.settings().isBiometricEnabled());
            }
        } else {
            biometricSwitch.F0(i0(R.string.biometric_feature_error));
            biometricSwitch.u0(false);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "bc":
                AppKVs.settings().setBiometricEnabled(biometricSwitch.Q0());
                break;
            case "bw":
                AppKVs.settings().setStatusEnabled(statusSwitch.Q0());
                break;
            case "bi":
                AppKVs.security().setHideApp(hideSwitch.Q0());
                break;
            case "bg":
                AppKVs.security().setSecureScreen(secureScreenSwitch.Q0());
                // FLAG_SECURE is applied to this window at once; other screens must read the saved
                // setting themselves.
                if (secureScreenSwitch.Q0()) {
                    I1().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    I1().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
                break;
        }
    }

    private void onOptionSelected(int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Picking the current item only dismisses, with no write.
        if (position == which) {
            return;
        }
        optionPref.setText(optionLabels[which]);
        AppKVs.settings().setLockOption(which);
    }

    private void onDisplayOptionSelected(int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (position == which) {
            return;
        }
        displayPref.setText(displayOptionLabels[which]);
        AppKVs.settings().setHomeDisplayOption(which);
    }

    private static void dismissOnConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissOnNeutral(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissOnCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDeviceAdminDenied(DialogInterface dialog, int which) {
        requestDeviceAdmin();
    }

    private void requestDeviceAdmin() {
        ComponentName componentName = new ComponentName(J1(), AntiUninstallReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, i0(R.string.anti_uninstall_description2));
        startActivityForResult(intent, 222);
    }

    private void showOptionPicker() {
        final int selectedPosition = AppKVs.settings().getLockOption();
        AlertDialogBuilder.with(I1())
                .setTitle(R.string.lock_option_dialog_title)
                .setSingleChoiceItems(optionLabels, selectedPosition,
                        (dialog, which) -> onOptionSelected(selectedPosition, dialog, which)
                )
                .show();
    }

    private void showDisplayOptionPicker() {
        final int selectedPosition = AppKVs.settings().getHomeDisplayOption();
        AlertDialogBuilder.with(I1())
                .setTitle(R.string.home_display)
                .setSingleChoiceItems(displayOptionLabels, selectedPosition,
                        (dialog, which) -> onDisplayOptionSelected(selectedPosition, dialog, which)
                )
                .show();
    }

    private void showThemePicker() {
        final int currentTheme = ThemeUtils.getThemeIndex();
        AlertDialogBuilder.with(I1())
                .setTitle(R.string.theme)
                .setSingleChoiceItems(themeNames, currentTheme,
                        (dialog, which) -> onThemeSelected(currentTheme, dialog, which))
                .show();
    }

    /**
     * Both the activity's application context and the global app context are themed before
     * recreate, so the new theme applies on rebuild.
     */
    private void onThemeSelected(int currentTheme, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (currentTheme == which) {
            return;
        }
        themePref.setText(themeNames[which]);
        themeChanged = true;
        AppKVs.theme().setTheme(themeValues[which]);
        ThemeUtils.applyTheme(I1().getApplicationContext());
        ThemeUtils.applyTheme(AppContext.get());
        I1().recreate();
    }


}
