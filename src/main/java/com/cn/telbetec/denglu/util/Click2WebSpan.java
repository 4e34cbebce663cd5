/*
 * A clickable, underlined text span that, when tapped, opens a web page screen showing the span's
 * URL under the given title.
 */
package com.cn.telbetec.denglu.util;

import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;

import com.cn.zenlenix.text.TouchableSpan;
import com.cn.gardelin.ui.browse.WebPageActivity;

import app.util.AppContextHolder;

public class Click2WebSpan extends TouchableSpan {

    private String title;

    public Click2WebSpan(String URL, String title) {
        super(URL);
        this.title = title;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // The application-wide context is passed here rather than the clicked widget's context.
        WebPageActivity.start(AppContextHolder.getContext(), title, getURL());
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }
}
