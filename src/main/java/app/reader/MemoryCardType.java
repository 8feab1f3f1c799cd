/*
 * Lists memory card chip models as plain enum constants without data.
 */
package app.reader;

public enum MemoryCardType {
    AT24C01,
    AT24C02,
    AT24C04,
    AT24C08,
    AT24C16,
    AT24C32,
    AT24C64,
    AT88SC101,
    AT88SC102,
    IS23SC1604,
    AT88SC153,
    AT88SC1608,
    SLE4442,
    SLE4428,
}
