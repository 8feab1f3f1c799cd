/*
 * Light colors that LedDriver turns into numeric light types.
 */
package led2;

public enum LedColor {
    RED,
    GREEN,
    YELLOW,
    BLUE
}
