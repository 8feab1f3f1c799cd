/*
 * Raw Comparator ordering Strings lexicographically; a non-String argument throws
 * ClassCastException.
 */
package com.sdk.common.utils;

import java.util.Comparator;

public final class StringComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        return ((String) o1).compareTo((String) o2);
    }
}
