/*
 * Shows the signed-in user's account details: name, bound phone, bound email, plus a
 * change-password row. initData lays out the screen, reads the user once from DataCenter and calls
 * refreshInfo, which fills each row and picks its action. The phone and email rows each switch
 * between a bind action and a change action, depending on whether that field is empty. A result
 * for request code 21 with RESULT_OK runs refreshInfo again.
 */
package com.cn.telbetec.denglu.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bright.slidelib.StatusBarHelper;
import com.cn.zenlenix.ui.BaseActivity;
import com.cn.zenlenix.ui.RecyclerViewHelper;
import app.util.TextFormat;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.telbetec.denglu.R;
import app.database2.DataCenter;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.telbetec.denglu.widget.DescribeItemView;
import com.google.android.material.appbar.AppBarLayout;

public class PersonInfoAT extends BaseActivity {
    /**
     * Read once in initData and reused by every later refreshInfo call; it is not re-read from
     * DataCenter.
     */
    private UserEntity user;
    private DescribeItemView userNameItem;
    private DescribeItemView phoneItem;
    private DescribeItemView emailItem;

    @Override
    public void initData(Bundle savedInstanceState) {
        StatusBarHelper.apply(this);

        com.google.android.material.appbar.AppBarLayout appbar = (AppBarLayout) findView(R.id.appbar);
         
        // Inserts a status-bar spacer into the coordinator layout, using the app bar's layout
        // params, so the app bar sits below the status bar.
        SystemUiUtils.addStatusBarPlaceholder(
                this,
                (ViewGroup) findView(R.id.coordinatorLayout),
                (CoordinatorLayout.LayoutParams) appbar.getLayoutParams(),
                0
        );
        
        RecyclerViewHelper.setup(findView(R.id.recyclerview_private_verify));

        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setupToolbar(toolbar);

        this.userNameItem = (DescribeItemView) findView(R.id.item_user_name);
        this.phoneItem = (DescribeItemView) findView(R.id.item_phone);
        this.emailItem = (DescribeItemView) findView(R.id.item_email);
        DescribeItemView modifyPassItem = (DescribeItemView) findView(R.id.item_modify_password);

        modifyPassItem.setActionIconClickListener(new UserNameEditAction(this));
        // refreshInfo reads this object, so it must be assigned before the first refreshInfo call.
        this.user = DataCenter.getUser();
        refreshInfo();
    }

    /**
     * Can run more than once, so each branch resets the summary, the icon and the listener
     * together; a row never keeps the icon or listener from its earlier state.
     */
    private void refreshInfo() {
        userNameItem.setSummary(user.userName);
        // An empty or null phone counts as unbound: the row shows the none text, an add icon, and
        // the bind action. Otherwise it shows the masked number, a forward arrow and the change
        // action.
        if (TextUtils.isEmpty(user.phone)) {
            phoneItem.setSummary(getString(R.string.msg_none));
            phoneItem.setActionIcon(R.drawable.ic_action_add);
            phoneItem.setActionIconClickListener(new PhoneBindAction(this));
        } else {
            phoneItem.setSummary(TextFormat.maskPhone(user.phone));
            phoneItem.setActionIcon(R.drawable.ic_arrow_forward);
            phoneItem.setActionIconClickListener(new PhoneChangeAction(this));
        }
        // The email row follows the same rule as the phone row, with email masking and the email
        // actions.
        if (TextUtils.isEmpty(user.email)) {
            emailItem.setSummary(getString(R.string.msg_none));
            emailItem.setActionIcon(R.drawable.ic_action_add);
            emailItem.setActionIconClickListener(new EmailBindAction(this));
        } else {
            emailItem.setSummary(TextFormat.maskEmail(user.email));
            emailItem.setActionIcon(R.drawable.ic_arrow_forward);
            emailItem.setActionIconClickListener(new EmailChangeAction(this));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_person_detail;
    }

    @Override
    public int getStatusBarColor() {
        return 2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 21 is handled, and only a RESULT_OK refreshes the rows; cancelled
        // results and other codes leave the screen as it is.
        switch (requestCode) {
            case 21:
                if (resultCode == RESULT_OK) {
                    refreshInfo();
                }
                break;
            default:
                break;
        }
    }
}
