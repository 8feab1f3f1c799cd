/*
 * Lists twelve LED channels; DdiLedController derives driver numbers from this order.
 */
package led3;

public enum LedChannel {
    RF_BLUE,
    RF_YELLOW,
    RF_GREEN,
    RF_RED,
    IC_BLUE,
    IC_GREEN,
    IC_RED,
    MAG_BLUE,
    MAG_GREEN,
    MAG_RED,
    SYS_GREEN,
    SYS_RED
}
