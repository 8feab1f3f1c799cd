/*
 * Hidden or shown state for the pinpad display, taken by setDisplayVisibility.
 */
package pinpad;

public enum Visibility {

    /**
     * 不可见
     */
    INVISIBLE,

    /**
     * 可见
     */
    VISIBLE
}
