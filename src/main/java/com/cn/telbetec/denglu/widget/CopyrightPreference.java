package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.backup.ShareUtils;

public class CopyrightPreference extends Preference {

    public CopyrightPreference(Context context) {
        this(context, null);
    }

    public CopyrightPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CopyrightPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(2131493203);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final View view = holder.itemView;
        // The text is set only when the row's root view is itself a TextView; any other root keeps
        // its content as inflated.
        if (view instanceof TextView) {
            ((TextView) view).setText(ShareUtils.getCopyright(getContext()));
        }
    }
}
