package lefu.api;

/**
 * Two work modes, duplex first; ordinals follow declaration order.
 */
public enum WorkMode {
    MODE_DUPLEX,
    MODE_MASTERSLAVE
}
