/*
 * Holds the shared AndPermission action that runs when permissions are denied.
 */
package helper;

import com.cn.telbetec.denglu.R;
import com.yanzhenjie.permission.Action;

import java.util.List;

import app.util.LogUtils;
import app.util.ToastUtils;

/**
 * Callbacks for runtime permission requests.
 */
public final class PermissionCallback {
    private PermissionCallback() {
    }

    /** Tells the user which permissions were refused; the app goes on without them. */
    public static class Listener implements Action<List<String>> {
        @Override
        public void onAction(List<String> permissions) {
            // Logs the denied permission list under the PermissionCallback tag, then shows one
            // toast, whichever permissions were refused.
            LogUtils.logWithTag("PermissionCallback", "denied->" + permissions);
            ToastUtils.show(R.string.tip_permission_denied);
        }
    }
}
