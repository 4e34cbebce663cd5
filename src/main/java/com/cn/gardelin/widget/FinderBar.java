/*
 * A compound view that inflates its own layout and forwards each edit, button tap and close to a
 * single FinderListener. The host sends the match count back through setMatchesNumber. dismiss
 * both hides the bar and resets it, so the next opening starts empty, and it is also the close
 * button's action. isShowing only reads visibility, so the bar counts as open once the host makes
 * it VISIBLE.
 */
package com.cn.gardelin.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cn.gardelin.R;

import app.util.KeyboardUtils;
import callback.Dismissible;

/**
 * The older browser's find-in-page bar: the words to find, the match count, previous, next and
 * close. Closing it hides it, empties it and tells the listener.
 */
public class FinderBar extends LinearLayout implements Dismissible {
    private final EditText keyWords;
    private final TextView matchesNumber;
    /**
     * Null until the host sets one; every callback checks it, so events before then are dropped.
     */
    private FinderListener finderListener;

    public FinderBar(Context context) {
        this(context, null);
    }

    public FinderBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attaches the layout's views to this bar, so the findViewById calls below search inside
        // it.
        LayoutInflater.from(context).inflate(R.layout.browse_widget_finder_bar, this, true);
        keyWords = findViewById(R.id.et_key_finder);
        matchesNumber = findViewById(R.id.tv_matches_number_finder);
        keyWords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, including the reset in dismiss, so the listener also
                // gets an empty query when the bar closes.
                if (finderListener != null) finderListener.onFindQuery(s);
            }
        });
        findViewById(R.id.imb_next_finder).setOnClickListener(v -> {
            if (finderListener != null) finderListener.onFindNext();
        });
        findViewById(R.id.imb_previous_finder).setOnClickListener(v -> {
            if (finderListener != null) finderListener.onFindPrevious();
        });
        findViewById(R.id.imb_close_finder).setOnClickListener(v -> dismiss());
    }

    public EditText getEtKeyWords() {
        return keyWords;
    }

    public void setFinderListener(FinderListener finderListener) {
        this.finderListener = finderListener;
    }

    /**
     * Example: active 2, total 5 gives 2/5; a total of 0 always gives 0/0, whatever active is.
     */
    public void setMatchesNumber(int active, int total) {
        matchesNumber.setText(total == 0 ? "0/0" : active + "/" + total);
    }

    @Override
    public void dismiss() {
        // Order: the bar is hidden, the keyboard is hidden from the field, and the text is cleared
        // (firing onFindQuery with an empty query) before onFinderClosed.
        setVisibility(GONE);
        KeyboardUtils.hideSoftInput(keyWords);
        keyWords.setText("");
        matchesNumber.setText("");
        if (finderListener != null) finderListener.onFinderClosed();
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public interface FinderListener {
        void onFinderClosed();

        void onFindNext();

        void onFindPrevious();

        void onFindQuery(CharSequence query);
    }
}
