/*
 * Names the two card sources that KernelConfig can record through setSource.
 */
package app.emv4;

public enum CardSource {
    FROM_ICC,
    FROM_PICC
}
