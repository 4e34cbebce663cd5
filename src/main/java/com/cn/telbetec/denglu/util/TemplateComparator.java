/*
 * Compares account templates by first Latin letter through LetterComparator, so "#" entries come
 * last. Ties on the letter are broken by AccountSorter's sort key of the account name.
 */
package com.cn.telbetec.denglu.util;

import com.cn.telbetec.denglu.entity.AccountTemplate;

import java.util.Comparator;

import app.backup.AccountSorter;

/** Account templates grouped by index letter (as LetterComparator orders them), then by name. */
public class TemplateComparator implements Comparator<AccountTemplate> {
    private final LetterComparator letters = new LetterComparator();

    @Override
    public int compare(AccountTemplate a, AccountTemplate b) {
        int byLetter = letters.compare(a.getFirstLatin(), b.getFirstLatin());
        // Names are compared by their computed sort key rather than their raw text, and equal keys
        // return 0.
        return byLetter != 0 ? byLetter
                : AccountSorter.toSortKey(a.getAccountName()).compareTo(AccountSorter.toSortKey(b.getAccountName()));
    }
}
