/*
 * Each subclass only fixes its target screen. PersonInfoAction starts that screen for result from
 * the activity it was given, so the result comes back to that activity.
 */
package com.cn.telbetec.denglu.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.telbetec.denglu.ui.user.info.BindEmailAT;
import com.cn.telbetec.denglu.ui.user.info.BindMobileAT;
import com.cn.telbetec.denglu.ui.user.info.ChangeEmailAT;
import com.cn.telbetec.denglu.ui.user.info.ChangeMobileAT;
import com.cn.telbetec.denglu.ui.user.info.ChangePswActivity;

/** A profile row's action of the older profile screen: opens its screen, whose result (21) refreshes the profile. */
class PersonInfoAction extends DebouncedClickListener {
    private final Activity activity;
    /**
     * Any Activity subclass can be the target, and it is started with an Intent that carries no
     * extras.
     */
    private final Class<? extends Activity> target;

    PersonInfoAction(Activity activity, Class<? extends Activity> target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void onSingleClick(View view) {
        // The host activity's onActivityResult has to check for request code 21.
        activity.startActivityForResult(new Intent(activity, target), 21);
    }
}

class UserNameEditAction extends PersonInfoAction {
    UserNameEditAction(Activity activity) {
        super(activity, ChangePswActivity.class);
    }
}

class PhoneBindAction extends PersonInfoAction {
    PhoneBindAction(Activity activity) {
        super(activity, BindMobileAT.class);
    }
}

class PhoneChangeAction extends PersonInfoAction {
    PhoneChangeAction(Activity activity) {
        super(activity, ChangeMobileAT.class);
    }
}

class EmailBindAction extends PersonInfoAction {
    EmailBindAction(Activity activity) {
        super(activity, BindEmailAT.class);
    }
}

class EmailChangeAction extends PersonInfoAction {
    EmailChangeAction(Activity activity) {
        super(activity, ChangeEmailAT.class);
    }
}
