package lefu.api;

/**
 * Three display modes, stored in PrinterJob's mode field; NORMAL is ordinal zero.
 */
public enum DisplayMode {
  NORMAL, ZOME2X2, ZOME3X3
}
