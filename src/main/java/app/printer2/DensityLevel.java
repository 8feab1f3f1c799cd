/*
 * Five density levels, LEVEL_0 to LEVEL_4, taken by PrinterDriver.setLevel.
 */
package app.printer2;

public enum DensityLevel {
    LEVEL_0, LEVEL_1, LEVEL_2, LEVEL_3, LEVEL_4
}
