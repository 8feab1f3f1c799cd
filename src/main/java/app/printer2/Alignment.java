/*
 * Three horizontal placements a PrinterDriver call can ask for.
 */
package app.printer2;

public enum Alignment {
    LEFT, RIGHT, CENTER
}
