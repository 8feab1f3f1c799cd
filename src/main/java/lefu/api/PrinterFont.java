package lefu.api;

/**
 * Font size of a PrinterJob line.
 */
public enum PrinterFont {
  SMALL, NORMAL, LARGE
}
