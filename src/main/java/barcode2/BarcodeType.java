/*
 * Lists the barcode symbologies that callers choose from. CameraScanner2 builds sets of these
 * values, and ZbarScanner maps some of them onto ZBar symbol types and ignores the rest.
 */
package barcode2;

public enum  BarcodeType {
    AZTEC, //二维条码
    CODABAR,
    CODE11,
    CODE128,
    CODE39,
    CODE49,
    CODE93,
    COMPOSITE,
    DATAMATRIX,
    EAN8,
    EAN13,
    INT25,
    MAXICODE,
    MICROPDF,
    OCR,
    PDF417,
    POSTNET,
    QR, //二维条码
    RSS, //生鲜码
    UPCA,
    UPCE0,
    UPCE1,
    ISBT,
    BPO,
    CANPOST,
    AUSPOST,
    IATA25,
    CODABLOCK,
    JAPOST,
    PLANET,
    DUTCHPOST,
    MSI,
    TLCODE39,
    TRIOPTIC,
    CODE32,
    STRT25,
    MATRIX25,
    PLESSEY,
    CHINAPOST,
    KOREAPOST,
    TELEPEN,
    CODE16K,
    POSICODE,
    COUPONCODE,
    USPS4CB,
    IDTAG,
    LABEL,
    GS1_128,  //GS1 128
    HANXIN, //汉信码
    GRIDMATRIX,//矩阵
    POSTALS,//邮政码
    POSTALS1,//邮政码子码
    BOLOGIES//其他码
}
