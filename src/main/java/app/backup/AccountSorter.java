/*
 * Comparators for the account lists, and helpers that turn names into sort keys. Each credential
 * comparator orders by one field, newest or most used first, except OtherComparator. Comparator
 * orders by toSortKey, KeySorter ranks search hits around a key, and getFirstLatin picks the
 * letter a name is grouped under. toSortKey replaces each Chinese character with its pinyin
 * through pinyin4j, using the upper-case, toneless format set in the static block.
 */
package app.backup;

import com.cn.telbetec.denglu.entity.BaseCredential;
import com.cn.telbetec.denglu.entity.LoginAccount;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * Orders of the account lists, by the sort choice stored per list (see AccountListViewModel).
 */
public final class AccountSorter {
    private AccountSorter() {
    }

    /** Most recently changed first (sort choice 5). */
    public static class AppComparator implements java.util.Comparator<BaseCredential> {
        @Override
        public int compare(BaseCredential a, BaseCredential b) {
            // The arguments are reversed to give a descending order, and Long.compare avoids the
            // overflow a subtraction could cause.
            return Long.compare(b.updateTime, a.updateTime);
        }
    }

    /** In the order the accounts were added (sort choice 4). */
    public static class OtherComparator implements java.util.Comparator<BaseCredential> {
        @Override
        public int compare(BaseCredential a, BaseCredential b) {
            // Sorts by ascending rowId; this is the only comparator here that puts the smaller
            // value first.
            return Integer.compare(a.rowId, b.rowId);
        }
    }

    /** Most recently used first (sort choice 3). */
    public static class LogComparator implements java.util.Comparator<BaseCredential> {
        @Override
        public int compare(BaseCredential a, BaseCredential b) {
            return Long.compare(b.lastUseTime, a.lastUseTime);
        }
    }

    /** Most often used first (sort choice 1). */
    public static class TimeInverseComparator implements java.util.Comparator<BaseCredential> {
        @Override
        public int compare(BaseCredential a, BaseCredential b) {
            return Integer.compare(b.frequency, a.frequency);
        }
    }

    /** An item listed by its sort key (see toSortKey). */
    public interface SortKeyProvider {
        String getSortKey();
    }

    /** An item listed under its initial (see getFirstLatin). */
    public interface Sortable {
        String getFirstLatin();
    }

    /** By sort key, so that Chinese names stand among the Latin ones by their pinyin. */
    public static class Comparator implements java.util.Comparator<SortKeyProvider> {
        @Override
        public int compare(SortKeyProvider a, SortKeyProvider b) {
            return a.getSortKey().compareTo(b.getSortKey());
        }
    }

    /** Search results: names that start with the key first, then names that hold it, then the rest; each by name. */
    public static class KeySorter implements java.util.Comparator<LoginAccount> {
        /**
         * Public and mutable, so callers set it to the search text before sorting. An empty key
         * matches every name at rank 0, which leaves plain name order.
         */
        public String key = "";

        private int rank(LoginAccount account) {
            String name = account.accountName == null ? "" : account.accountName.toLowerCase(Locale.ROOT);
            String k = key.toLowerCase(Locale.ROOT);
            // For the key "ab", "Abc" ranks 0, "cab" ranks 1 and "xyz" ranks 2. A missing name
            // counts as "" and so ranks 2 for any non-empty key.
            return name.startsWith(k) ? 0 : name.contains(k) ? 1 : 2;
        }

        @Override
        public int compare(LoginAccount a, LoginAccount b) {
            int byRank = Integer.compare(rank(a), rank(b));
            return byRank != 0 ? byRank : toSortKey(a.accountName).compareTo(toSortKey(b.accountName));
        }
    }

    /**
     * Shared by all calls, and set up once in the static block below before any toSortKey call.
     */
    private static final HanyuPinyinOutputFormat PINYIN = new HanyuPinyinOutputFormat();

    static {
        PINYIN.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        PINYIN.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /** The name in upper case with each Chinese character as its pinyin; "" for no name. */
    public static String toSortKey(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder key = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] pinyin = null;
            try {
                // Returns null for a character that is not Chinese. A character with several
                // readings gives them all, and only the first is used.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, PINYIN);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
                // the format above is a valid combination
            }
            // For example "张a" gives "ZHANGA"; characters that are not Chinese are just
            // upper-cased.
            key.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c).toUpperCase(Locale.ROOT));
        }
        return key.toString();
    }

    /** The initial that a name is listed under: A to Z, or "#" for a name that starts otherwise. */
    public static String getFirstLatin(String name) {
        String key = toSortKey(name);
        char first = key.isEmpty() ? '#' : key.charAt(0);
        // For example "李" gives the key "LI" and so "L", while "3D" and an empty or null name give
        // "#".
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }
}
