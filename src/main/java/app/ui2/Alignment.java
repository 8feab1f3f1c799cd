/*
 * Three plain constants, left, center and right, with no fields or methods.
 */
package app.ui2;

public enum Alignment {
    LEFT,
    CENTER,
    RIGHT
}
