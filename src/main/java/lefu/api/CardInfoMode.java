package lefu.api;

/**
 * Which card details readCardInfo asks for.
 */
public enum CardInfoMode {
    MAGNETIC_CARD, IC_CARD;
}
