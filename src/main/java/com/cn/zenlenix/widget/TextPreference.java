/*
 * Preference that adds a trailing text widget from base_view_text_preference and shows the value
 * given to setText in it; the widget is hidden while that value is empty.
 */
package com.cn.zenlenix.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.cn.zenlenix.R;

public class TextPreference extends Preference {
    private CharSequence text;

    public TextPreference(Context context) {
        this(context, null);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.base_view_text_preference);
    }

    /**
     * 设置右侧显示的文字，文字改变时刷新
     */
    public void setText(CharSequence text) {
        // Compares with equals and calls notifyChanged only on a real change, which makes the
        // preference rebind; setting the same text twice refreshes once.
        if ((text == null && this.text != null)
                || (text != null && !text.equals(this.text))) {
            this.text = text;
            notifyChanged();
        }
    }


    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final TextView summaryView = (TextView)holder.findViewById(R.id.tv_end_widget_text_preference);
        // TextUtils.isEmpty treats null and zero length alike, so clearing the text with either
        // null or an empty string hides the widget.
        if (TextUtils.isEmpty(text)) {
            summaryView.setVisibility(View.GONE);
        } else {
            summaryView.setVisibility(View.VISIBLE);
            summaryView.setText(text);
        }
    }
}
