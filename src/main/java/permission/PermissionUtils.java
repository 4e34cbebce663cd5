/*
 * Builds the permission dialogs with DialogUtils.builder and fills them with readable permission
 * names from AndPermission, one per line. No dialog here can be cancelled, so the user must press
 * one of its buttons. The rationale dialog drives AndPermission's RequestExecutor. The two
 * settings dialogs open the app's details page in system settings, one through an
 * ActivityResultLauncher for fragments and the other through startActivityForResult for
 * activities.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cn.telbetec.denglu.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

import dialog.DialogUtils;

/**
 * Runtime-permission dialogs for AndPermission requests: the rationale shown before the system asks
 * again, and, after a denial, the offer to open the app's page in the system settings.
 */
public class PermissionUtils {

    /** Names the permissions; continuing runs the request, cancelling ends it as denied. */
    public static class DefaultRationale implements Rationale<List<String>> {
        @Override
        public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
            // Two permissions give a message with two name lines.
            String names = TextUtils.join("\n", Permission.transformText(context, permissions));
            // The dialog closes only by a button, and each button answers the executor.
            DialogUtils.builder(context)
                    .setCancelable(false)
                    .setMessage(context.getString(R.string.s2scanuser_permission_rationale, names))
                    .setPositiveButton(R.string.s2scanuser_permission_continue, (dialog, which) -> executor.execute())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> executor.cancel())
                    .show();
        }
    }

    /**
     * Tells that the permissions were denied and offers the app's settings page, opened through
     * the launcher so that its callback can check the permissions again on return.
     */
    public static void showSettingDialog(@NonNull Fragment fragment, @NonNull List<String> permissions,
                                         @NonNull ActivityResultLauncher<Intent> launcher) {
        Context context = fragment.requireContext();
        String names = TextUtils.join("\n", Permission.transformText(context, permissions));
        // Cancel only closes the dialog, and the fragment gets no result in that case.
        DialogUtils.builder(context)
                .setCancelable(false)
                .setMessage(context.getString(R.string.s2scanuser_permission_settings, names))
                .setPositiveButton(R.string.setting, (dialog, which) -> launcher.launch(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null))))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * After a denial in an activity: when the permissions are denied for good, offers the app's
     * settings page, started for requestCode so the activity checks again in onActivityResult;
     * cancelling closes the activity when finishOnCancel is set. False when nothing was offered.
     */
    public static boolean handleDenied(@NonNull Activity activity, @NonNull List<String> permissions,
                                       int requestCode, boolean finishOnCancel) {
        // Only permissions refused for good get the offer; otherwise the caller handles the denial
        // itself.
        if (!AndPermission.hasAlwaysDeniedPermission(activity, permissions)) {
            return false;
        }
        String names = TextUtils.join("\n", Permission.transformText(activity, permissions));
        DialogUtils.builder(activity)
                .setCancelable(false)
                .setMessage(activity.getString(R.string.s2scanuser_permission_settings, names))
                .setPositiveButton(R.string.setting, (dialog, which) -> activity.startActivityForResult(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)), requestCode))
                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                    // finishOnCancel is captured, so the choice made at call time holds when
                    // Cancel is pressed.
                    if (finishOnCancel) {
                        activity.finish();
                    }
                })
                .show();
        // Returns true as soon as the dialog shows, before the user answers it.
        return true;
    }
}
