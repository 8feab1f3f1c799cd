/*
 * Holds three plain constants, KEY_ALL, KEY_FIRST and KEY_LAST, with no fields.
 */
package pinpad;

public enum KeyScope {
    KEY_ALL,
    KEY_FIRST,
    KEY_LAST
}
