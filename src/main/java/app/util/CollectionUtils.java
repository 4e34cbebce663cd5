/*
 * Treats null like empty for collections, maps and arrays, so callers need no separate null
 * checks.
 */
package app.util;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Null-safe checks on collections.
 */
public class CollectionUtils {

    /** True for null or a collection with no elements. */
    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(@Nullable Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(@Nullable Object[] array) {
        return array == null || array.length == 0;
    }

    /** True when every given collection is null or empty. */
    public static boolean isAllEmpty(Collection<?>... collections) {
        // Stops at the first non-empty collection; with no arguments at all, the answer is true.
        for (Collection<?> collection : collections) {
            if (!isEmpty(collection)) {
                return false;
            }
        }
        return true;
    }

    /** Sorts the list in place and returns it; null stays null. */
    public static <T> List<T> sort(@Nullable List<T> list, Comparator<? super T> comparator) {
        if (list != null) {
            // Collections.sort is stable, so equal elements keep their order. It throws for a list
            // that cannot be changed.
            Collections.sort(list, comparator);
        }
        return list;
    }
}
