/*
 * Three font size choices passed to Printer.printTextWithFont.
 */
package config3;

public enum FontSize {
    PT10,
    PT12,
    PT14
}
