/*
 * Lists card slots; CardTypes maps only PSAM1-PSAM4 to non-zero indexes.
 */
package app.reader;

public enum SlotType {
    ICC1,
    ICC2,
    ICC3,
    PSAM1,
    PSAM2,
    PSAM3,
    PSAM4,
    RF,
    SWIPE,
}
