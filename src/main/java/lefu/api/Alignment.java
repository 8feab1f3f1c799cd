/*
 * Lists three alignment values, held by PrinterJob's alignment field.
 */
package lefu.api;

public enum Alignment {
  MID, LEFT, RIGHT
}
