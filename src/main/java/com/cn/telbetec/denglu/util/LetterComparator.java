/*
 * Orders index-letter strings so that "#" sorts after every other string, and all other strings
 * follow plain string order.
 */
package com.cn.telbetec.denglu.util;

import java.util.Comparator;

/** Index letters A to Z, with "#" (names that start with no letter) last. */
public class LetterComparator implements Comparator<String> {
    @Override
    public int compare(String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        // The explicit checks are needed because in plain code-unit order "#" would sort before
        // every letter.
        if (a.equals("#")) {
            return 1;
        }
        if (b.equals("#")) {
            return -1;
        }
        return a.compareTo(b);
    }
}
