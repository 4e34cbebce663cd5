/*
 * Profile header that inflates view_header_person into itself, applies background type 3, and
 * makes the whole header clickable and focusable. It keeps references to the avatar, title and
 * user-name views. The title text is fixed at construction. setAvatar and setUserInfo change the
 * other two views.
 */
package com.cn.telbetec.denglu.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.UserEntity;

public class PersonHeaderView extends ConstraintLayout {
    private TextView userNameView;
    private AppCompatImageView avatarView;
    private TextView titleView;

    public PersonHeaderView(Context context) {
        this(context, null);
    }

    public PersonHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PersonHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // attachToRoot true makes the inflated views children of this layout, so findViewById
        // below can find them; the lookups must come after this call.
        LayoutInflater.from(context).inflate(R.layout.view_header_person, this, true);

        RouterItemView.setBackground(this, context, 3);

        // Focus and click are set on the header itself, so the whole area takes taps.
        setFocusable(true);
        setClickable(true);

        avatarView = findViewById(R.id.card1_user_ava);
        titleView = findViewById(R.id.card1_info_title);
        userNameView = findViewById(R.id.card1_user_name);

        titleView.setText(R.string.edit_ver_info);
    }

    public void setAvatar(@DrawableRes int src) {
        avatarView.setImageResource(src);
    }

    @SuppressLint("SetTextI18n")
    public void setUserInfo(UserEntity userEntity) {
        // A null entity and an empty user name both fall through to the not-logged-in string.
        if (userEntity != null && !TextUtils.isEmpty(userEntity.userName)) {
            userNameView.setText(userEntity.userName);
        } else {
            userNameView.setText(getContext().getString(R.string.not_logged));
        }
    }
}
