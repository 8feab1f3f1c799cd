/*
 * Card reading modes: magnetic stripe, IC card, or both together.
 */
package lefu.api;

public enum CardReadMode {
    MAGNETIC_CARD, IC_CARD, MAGNETIC_IC_CARD;
}
