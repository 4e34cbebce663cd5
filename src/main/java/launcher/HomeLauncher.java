/*
 * Routes a start by the stored user. The checks run in order, so a missing user is handled before
 * its pin is read.
 */
package launcher;

import android.app.Activity;

import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.ui.setting.EditPatternAT;
import com.cn.telbetec.denglu.ui.user.LoginRegisterAT;
import com.cn.telbetec.denglu.ui.verify.VerifyActivity;

import app.database2.DataCenter;

/**
 * Where a start with the policy agreed goes: a user with an unlock pattern unlocks first (then
 * MainActivity), a user without one sets it, and with no user the sign-in screen opens.
 */
public class HomeLauncher {

    public static void launch(Activity activity) {
        // The user is read once, so all three branches decide on the same user.
        UserEntity user = DataCenter.getUser();
        if (user == null) {
            LoginRegisterAT.start(activity);
        } else if (user.pin != null) {
            // The "launcher" string is passed as given; VerifyActivity decides what it means.
            VerifyActivity.start(activity, "launcher");
        } else {
            EditPatternAT.start(activity, false);
        }
    }
}
