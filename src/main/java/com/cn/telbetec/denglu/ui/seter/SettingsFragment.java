/*
 * Backs the settings list: it binds preferences from the "b" shared-preferences file, shows stored
 * choices as value text, and routes every click through onPreferenceClick to dialogs, other
 * screens or system requests. Switch changes for "bg", "bi" and "bc" are copied into AppKVs by
 * onSharedPreferenceChanged, which is registered only while the fragment is resumed. Fingerprint
 * state lives in the static DengApplication.fingerprintIdentify, rebuilt by refreshSecuritySetting
 * and by the result of request 31, and the securityEnabled flag derived from it decides how the
 * lock switch reacts. Device-admin state is read from DevicePolicyManager rather than stored.
 */
package com.cn.telbetec.denglu.ui.seter;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import fingerprint.auth.lib.core.api.FingerprintHelper;

import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.dialog.DialogUtils;
import com.cn.zenlenix.ui.BasePreferenceFragment;
import com.cn.zenlenix.utils.LocaleWrapper;
import com.cn.zenlenix.utils.LogUtils;
import com.cn.zenlenix.utils.SnackbarUtils;
import com.cn.zenlenix.utils.ToastUtils;
import com.cn.zenlenix.widget.TextPreference;
import com.cn.gardelin.ui.settings.BrowseSettingsActivity;
import com.cn.telbetec.denglu.app.DengApplication;
import com.cn.telbetec.denglu.ui.user.LoginActivity;

public class SettingsFragment extends BasePreferenceFragment implements Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Set to true whenever a different language is chosen; nothing in this class resets it.
     */
    public static boolean languageChanged;

    private Preference patternPref;
    private Preference logoutPref;
    private Preference browserPref;
    private SwitchPreferenceCompat lockPref;
    private SwitchPreferenceCompat securePref;
    private SwitchPreferenceCompat deviceAdminPref;
    private SwitchPreferenceCompat hidePref; //隐藏功能
    private TextPreference languagePref;
    private TextPreference timeoutPref;
    private TextPreference delayPref;
    private DevicePolicyManager devicePolicyManager;
    private String[] languageNames;
    private String[] languageCodes;
    private String[] timeoutNames;
    private String[] delayNames;
    private boolean securityEnabled = false;

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, String rootKey) {
        // The file name must be set before the resource is inflated so the preferences read and
        // write that file.
        getPreferenceManager().setSharedPreferencesName("b");
        setPreferencesFromResource(2131886086, rootKey);

        //“安全”
        patternPref = findPreference("bd");
        lockPref = (SwitchPreferenceCompat) findPreference("bc");
        securePref = (SwitchPreferenceCompat) findPreference("bg");
        hidePref = (SwitchPreferenceCompat) findPreference("bi");
        browserPref = findPreference("bl");
        languagePref = (TextPreference) findPreference("bo");
        languageNames = getResources().getStringArray(2130903055);
        // The stored language index is used directly as an index into the names array, so it must
        // lie within that resource array; the timeout and delay indexes below follow the same
        // rule.
        final int position = LocaleWrapper.getLanguageIndex();
        languagePref.setValueText(languageNames[position]);
        languagePref.setOnPreferenceClickListener(this);

        //logOut Preference
        browserPref.setOnPreferenceClickListener(this);
        logoutPref = findPreference("bj");
        logoutPref.setOnPreferenceClickListener(this);

        securePref.setOnPreferenceClickListener(this);
        lockPref.setOnPreferenceClickListener(this);
        patternPref.setOnPreferenceClickListener(this);
        // Must run after lockPref is found, since it enables or disables that switch.
        refreshSecuritySetting();

        //timeout
        final int timeout = AppKVs.getLockKV().getTimeoutIndex();
        timeoutNames = getResources().getStringArray(2130903052);
        timeoutPref = (TextPreference) findPreference("br");
        timeoutPref.setValueText(timeoutNames[timeout]);
        timeoutPref.setOnPreferenceClickListener(this);

        //antiUninstal
        devicePolicyManager = (DevicePolicyManager) requireContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
        deviceAdminPref = (SwitchPreferenceCompat) findPreference("bs");
        // The switch mirrors the live admin status on every creation instead of a saved value.
        deviceAdminPref.setChecked(isDeviceAdminActive());
        deviceAdminPref.setOnPreferenceClickListener(this);
        //lock delay
        final int delay = AppKVs.getLockKV().getLockDelayIndex();
        delayNames = getResources().getStringArray(2130903053);
        delayPref = (TextPreference) findPreference("al");
        delayPref.setValueText(delayNames[delay]);
        delayPref.setOnPreferenceClickListener(this);

    }

    /**
     * Opens the system device-admin dialog for AntiUninstallReceiver; the answer arrives in
     * onActivityResult under request code 222.
     */
    private void startDeviceAdminRequest() {
        ComponentName componentName = new ComponentName(requireContext(), AntiUninstallReceiver.class);
        Intent intent = new Intent("android.app.action.ADD_DEVICE_ADMIN");
        intent.putExtra("android.app.extra.DEVICE_ADMIN", componentName);
        intent.putExtra("android.app.extra.ADD_EXPLANATION", getString(2131689673));
        startActivityForResult(intent, 222);
    }

    /**
     * 根据指纹认证的设置情况设置安全选项菜单
     */
    private void refreshSecuritySetting() {
        //api传统指纹认证
        if (getActivity() != null) {
            // A new helper replaces the shared static one each time; when the fragment has no
            // activity, the existing instance is reused.
            DengApplication.fingerprintIdentify =
                    new FingerprintHelper(getActivity().getApplicationContext());
        }
        if (AppKVs.getSecurityKV().isFingerprintLockAvailable()) {
            lockPref.setEnabled(true);
            lockPref.setSummary(getString(2131689899));
            // securityEnabled is only ever raised, here and in onActivityResult; no code in this
            // class sets it back to false.
            if (DengApplication.fingerprintIdentify.isFingerprintEnabled()) {
                securityEnabled = true;
            }
        } else {
            lockPref.setSummary(getString(2131689900));
            lockPref.setEnabled(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Loaded at attach so the language dialog can map the chosen row to a code. It must stay
        // parallel to languageNames, since one index selects from both.
        languageCodes = getResources().getStringArray(2130903057);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Returns true for every handled preference except delayPref, which shows its dialog but still
     * falls through to false, as do unknown preferences.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == patternPref) {
            EditPatternAT.start(getActivity(), true);
            return true;
        } else if (preference == lockPref) {
            onSecurityToggleClicked();
            return true;
        } else if (preference == logoutPref) {
            DialogUtils.showConfirm(requireActivity(), 2131689950, 2131690072,
                    (dialog, which) -> logout(requireActivity()));
            return true;
        } else if (preference == browserPref) {
            startActivity(new Intent(getActivity(), BrowseSettingsActivity.class));
            return true;
        }  else if (preference == languagePref) {
            showLanguageDialog();
            return true;
        } else if (preference == timeoutPref) {
            showTimeoutDialog();
            return true;
        } else if (preference == deviceAdminPref) {
            // By the time this listener runs, the switch has already flipped; when admin is active
            // it is removed and the switch stays unchecked.
            if (isDeviceAdminActive()) {
                devicePolicyManager.removeActiveAdmin(new ComponentName(requireContext(), AntiUninstallReceiver.class));
            } else {
                // Undo the flip so the switch stays off until request 222 comes back with
                // RESULT_OK.
                deviceAdminPref.setChecked(!deviceAdminPref.isChecked());
                DialogUtils dialog = DialogUtils.with(requireActivity());
                dialog.setTitle(2131689565);
                dialog.setMessage(2131689924);
                dialog.setNegativeButton(android.R.string.cancel, (dialog1, which) -> dialog1.dismiss());
                dialog.setPositiveButton(2131689640, (dialog12, which) -> startDeviceAdminRequest());
                dialog.show();
            }
            return true;
        } else if (preference == delayPref) {
            showDelayDialog();
        }
        return false;
    }

    private boolean isDeviceAdminActive() {
        if (devicePolicyManager != null) {
            ComponentName componentName = new ComponentName(requireContext(), AntiUninstallReceiver.class);
            return devicePolicyManager.isAdminActive(componentName);
        }
        return false;
    }

    //是否要启动锁屏
    private void onSecurityToggleClicked() {
        // With fingerprint unlock already enabled, the toggle only shows a message chosen by the
        // new checked state. Otherwise the switch is forced back off when the device has no secure
        // keyguard, or has one but no enrolled fingerprints, and a snackbar offers the security
        // settings. Only the second path asks for a result, code 31, so the helper is rebuilt on
        // return. If both checks pass, the switch keeps its new state.
        if (securityEnabled) {
            if (lockPref.isChecked()) {
                ToastUtils.show(2131689865);
            } else {
                ToastUtils.show(2131689864);
            }
        } else {
            final String securityTitle;
            final String securityText;

            final KeyguardManager keyguardManager = (KeyguardManager) requireActivity().getSystemService(Context.KEYGUARD_SERVICE);
            // A null KeyguardManager skips the keyguard check and goes straight to the fingerprint
            // test.
            if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
                securityTitle = getString(2131689869);
                securityText = getString(2131689866);
                lockPref.setChecked(false);
                SnackbarUtils.showAction(getView(), securityTitle, securityText,
                        v -> startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS)));
            } else if (!DengApplication.fingerprintIdentify.hasEnrolledFingerprints()) {
                securityTitle = getString(2131689868);
                securityText = getString(2131689866);
                lockPref.setChecked(false);
                SnackbarUtils.showAction(getView(), securityTitle, securityText,
                        v -> startActivityForResult(new Intent(Settings.ACTION_SECURITY_SETTINGS), 31));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // Only these three keys are acted on; any other changed key is ignored.
        if (key.equals("bg")) {
            AppKVs.getSecurityKV().setScreenSecure(securePref.isChecked());
            if (securePref.isChecked()) {
                // FLAG_SECURE blocks screenshots and keeps the window content out of screen
                // recording and the recent-apps thumbnail. It is applied to the host activity's
                // window immediately.
                requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else if (key.equals("bi")) {
            AppKVs.getSecurityKV().setHideEnabled(hidePref.isChecked());
        } else if (key.equals("bc")) {
            AppKVs.getLockKV().setLockEnabled(lockPref.isChecked());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 31) {
            // Re-created after returning from the security settings so newly enrolled fingerprints
            // are seen; a failed check leaves securityEnabled unchanged.
            DengApplication.fingerprintIdentify =
                    new FingerprintHelper(requireContext(), null);
            if (DengApplication.fingerprintIdentify.isFingerprintEnabled()) {
                securityEnabled = true;
            }
        } else if (requestCode == 222) {
            LogUtils.log("SettingsFragment", "request_admin->" + resultCode);
            // Any other result, such as the user declining, leaves the switch off, as it was set
            // when the dialog was opened.
            if (resultCode == Activity.RESULT_OK) {
                deviceAdminPref.setChecked(true);
            }
        }
    }

    /**
     * Clears every notification of the app, wipes stored user data through AppKVs, then opens
     * LoginActivity; this fragment does not finish its own activity here.
     */
    private void logout(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        AppKVs.clearUserData();
        LoginActivity.start(context, false);
    }

    /*****
     * 切换语言
     */
    private void showLanguageDialog() {
        final int position = LocaleWrapper.getLanguageIndex();
        DialogUtils dialog = DialogUtils.with(requireActivity());
        dialog.setTitle(2131689910);
        // Choosing the row already selected only closes the dialog. Otherwise the new name is
        // shown, the code at the same index is saved, the locale is applied to the application
        // context, and the activity is recreated so its views reload in the new language.
        dialog.setSingleChoiceItems(languageNames, position, (dialog1, which) -> {
            dialog1.dismiss();
            if (position == which) {
                return;
            }
            languagePref.setValueText(languageNames[which]);
            languageChanged = true;
            AppKVs.getAppKV().setLanguage(languageCodes[which]);
            LocaleWrapper.applyLanguage(requireActivity().getApplicationContext());
            requireActivity().recreate();
        });
        dialog.show();
    }

    /******
     * 设置锁定时间
     */
    private void showTimeoutDialog() {
        final int pos = AppKVs.getLockKV().getTimeoutIndex();
        DialogUtils dialog = DialogUtils.with(requireActivity());
        dialog.setTitle(2131689843);
        dialog.setSingleChoiceItems(timeoutNames, pos, (dialog1, which) -> {
            dialog1.dismiss();
            if (pos == which) {
                return;
            }
            timeoutPref.setValueText(timeoutNames[which]);
            // Only the index is stored; the displayed name comes from timeoutNames at that index.
            // The delay dialog below works the same way with delayNames.
            AppKVs.getLockKV().setTimeoutIndex(which);
        });
        dialog.show();
    }

    /*****
     * 设置锁定延迟时间
     */
    private void showDelayDialog() {
        final int pos = AppKVs.getLockKV().getLockDelayIndex();
        DialogUtils dialog = DialogUtils.with(requireActivity());
        dialog.setTitle(2131689996);
        dialog.setSingleChoiceItems(delayNames, pos, (dialog1, which) -> {
            dialog1.dismiss();
            if (pos == which) {
                return;
            }
            delayPref.setValueText(delayNames[which]);
            AppKVs.getLockKV().setLockDelayIndex(which);
        });
        dialog.show();
    }
}
