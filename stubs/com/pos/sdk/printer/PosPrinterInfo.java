// Stand-in for the vendor POS SDK's com.pos.sdk.printer.PosPrinterInfo: what PosPrinter.getPrinterInfo
// reports of a printer.
package com.pos.sdk.printer;

public class PosPrinterInfo {
    public int mType;
    public String mName;
    public String mAddress;
    public int mPixelX;
    public int mHavePaper;
}
