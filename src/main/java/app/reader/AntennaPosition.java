package app.reader;

/**
 * specifies RF antenna orientation configuration
 */
public enum AntennaPosition {
    // built-in RF module
    INNER,
    // external reader on the serial port
    OUTER
}
