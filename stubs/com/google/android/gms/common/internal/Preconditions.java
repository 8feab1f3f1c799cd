// Stand-in for Play services' com.google.android.gms.common.internal.Preconditions (Google Maven only, not
// served here): argument checks used by the tree's Play-services copies.
package com.google.android.gms.common.internal;

public final class Preconditions {

    private Preconditions() {
    }

    /** Returns string when it is neither null nor empty, else throws IllegalArgumentException with message. */
    public static String checkNotEmpty(String string, Object message) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
        return string;
    }
}
