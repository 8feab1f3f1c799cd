/*
 * ISO 9564 formats 0-4 plus NXY_FMT, taken by verifyPinBlock and formatPinBlock.
 */
package pinpad;

public enum PinBlockFormat {

    ISO9564FMT0,

    ISO9564FMT1,

    ISO9564FMT2,

    ISO9564FMT3,

    ISO9564FMT4,

    NXY_FMT
}
