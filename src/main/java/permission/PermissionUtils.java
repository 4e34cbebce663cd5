package permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.cn.telbetec.denglu.R;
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
            String names = TextUtils.join("\n", Permission.transformText(context, permissions));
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
        DialogUtils.builder(context)
                .setCancelable(false)
                .setMessage(context.getString(R.string.s2scanuser_permission_settings, names))
                .setPositiveButton(R.string.setting, (dialog, which) -> launcher.launch(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null))))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
