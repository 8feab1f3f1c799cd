/*
 * Enumerates three card kinds, magnetic first; ordinals follow declaration order.
 */
package lefu.api;

public enum CardType {
    MAGNETIC_CARD,
    IC_CARD,
    RF_CARD
}
