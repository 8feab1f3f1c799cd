package app.printer2;

/**
 * The 1-D barcode types of printBarcode; code is the type number the code generator takes.
 */
public enum BarcodeFormat {
    CODE_128(0),
    CODE_39(1),
    EAN_13(2),
    EAN_8(3),
    UPC_A(4),
    ITF(5),
    CODABAR(6);

    public final int code;

    BarcodeFormat(int code) {
        this.code = code;
    }
}
