/*
 * Binds a Spinner to a plain string ArrayAdapter, from an array resource or a String array, using
 * the platform's stock item and drop-down layouts. The first entry is then selected.
 */
package com.cn.telbetec.denglu.widget;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.ArrayRes;
import androidx.annotation.NonNull;

/**
 * Fills a drop-down (protocol, label, group or type choice) with its entries; the first entry is
 * selected.
 */
public final class HttpSpinnerHelper {
    private HttpSpinnerHelper() {
    }

    public static void bind(@NonNull Context context, @NonNull Spinner spinner, @ArrayRes int entriesRes) {
        // This overload only resolves the resource array and delegates.
        bind(context, spinner, context.getResources().getStringArray(entriesRes));
    }

    public static void bind(@NonNull Context context, @NonNull Spinner spinner, @NonNull String[] entries) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // An empty array skips the selection because position 0 does not exist.
        if (entries.length > 0) {
            spinner.setSelection(0);
        }
    }
}
