/*
 * Selects the branch in M1CardHandler.operateValue: INCREMENT and DECREMENT apply getValue() to
 * one block, while BACKUP uses both block numbers.
 */
package app.codec;

public enum ValueOperation {
    INCREMENT,
    DECREMENT,
    BACKUP
}
