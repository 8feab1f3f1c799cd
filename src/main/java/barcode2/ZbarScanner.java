/*
 * Wraps a ZBar ImageScanner as a BarcodeReader that decodes 8-bit grayscale frames. setFormats
 * must run first, because it creates the scanner and enables the ZBar symbologies that match the
 * requested types. decode then scans one frame and returns the first non-empty symbol as hex, and
 * close destroys the scanner. Each call to setFormats builds a new scanner instead of changing the
 * existing one.
 */
package barcode2;

import app.device2.SystemProperties2;

import java.util.Iterator;
import java.util.Set;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import app.util.HexUtil;
import util3.Logger;

public class ZbarScanner implements BarcodeReader {
    public ImageScanner imageScanner;

    @Override
    public void setFormats(Set<BarcodeType> formats) {
        imageScanner = new ImageScanner();

        // 设置解码密度
        int density = SystemProperties2.getInt("debug.Zbar_SannerDensity");
        // A value of 0 leaves the scanner's default density. Any other value is set on both axes,
        // and symbol type 0 applies it to all symbologies.
        if (density != 0) {
            imageScanner.setConfig(0, Config.X_DENSITY, density);
            imageScanner.setConfig(0, Config.Y_DENSITY, density);
        }

        // 设置支持类型
        if (formats != null) {
            for (BarcodeType format : formats) {
                // Types with no case here, such as AZTEC, DATAMATRIX or COMPOSITE, fall through to
                // default and enable nothing.
                switch (format) {
                    case QR:  // QR码 二维条码
                        imageScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
                        break;
                    // Code 39 and Code 93 each enable their own decoder.
                    case CODE39:
                        imageScanner.setConfig(Symbol.CODE39, Config.ENABLE, 1);
                        break;
                    case CODE93:
                        imageScanner.setConfig(Symbol.CODE93, Config.ENABLE, 1);
                        break;
                    case CODE128: // 一维条码
                        imageScanner.setConfig(Symbol.CODE128, Config.ENABLE, 1);
                        break;
                    case PDF417: //二维条码
                        imageScanner.setConfig(Symbol.PDF417, Config.ENABLE, 1);
                        break;
                    case RSS: // GS1Databar生鲜码类型
                        // These two symbology codes are given as raw numbers rather than as Symbol
                        // constants.
                        imageScanner.setConfig(34, Config.ENABLE, 1);
                        imageScanner.setConfig(35, Config.ENABLE, 1);
                        break;
                    case CODABAR: // 一维条码
                        imageScanner.setConfig(Symbol.CODABAR, Config.ENABLE, 1);
                        break;
                    case INT25:
                        imageScanner.setConfig(Symbol.I25, Config.ENABLE, 1);
                        break;
                    case EAN13:
                        imageScanner.setConfig(Symbol.EAN13, Config.ENABLE, 1);
                        imageScanner.setConfig(Symbol.ISBN13, Config.ENABLE, 1); // isbn属于EAN-13
                        imageScanner.setConfig(Symbol.ISBN10, Config.ENABLE, 1);
                        break;
                    case UPCA:
                        imageScanner.setConfig(Symbol.UPCA, Config.ENABLE, 1);
                        break;
                    case UPCE0:
                    // Both UPC-E variants map to the single ZBar UPC-E decoder.
                    case UPCE1:
                        imageScanner.setConfig(Symbol.UPCE, Config.ENABLE, 1);
                        break;
                    case EAN8:
                        imageScanner.setConfig(Symbol.EAN8, Config.ENABLE, 1);
                        break;
                    default:
                        break;
                }
            }
        } else {
            // 未指定码制时，仅在系统属性开启时支持全部码制
            boolean isSupportAllTypes = SystemProperties2.getBoolean("debug.SupportAllTypes");
            Logger.warn("{}支持全部码制", isSupportAllTypes ? "" : "不");
            if (isSupportAllTypes) {
                imageScanner.setConfig(0, Config.ENABLE, 1/*true*/); // all
            } else {
                imageScanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
                imageScanner.setConfig(Symbol.CODE128, Config.ENABLE, 1);
            }
        }
    }

    @Override
    public void close() {
        // Requires setFormats to have run, since imageScanner is created there.
        imageScanner.destroy();
    }

    @Override
    public String decode(byte[] data, int width, int height) {
        // Y800 is 8-bit grayscale, so data is expected to hold width*height luminance bytes, for
        // example 307200 for a 640x480 frame.
        Image barcode = new Image(width, height, "Y800");
        barcode.setData(data);
        int ret = imageScanner.scanImage(barcode);
        // The image is freed right after scanning, while the results stay on the scanner.
        barcode.destroy();
        // Any nonzero return from scanImage leads into the result loop, and 0 means no symbol was
        // found.
        if (ret != 0) {
            byte[] results = null;
            Iterator<Symbol> symbolIterator = imageScanner.getResults().iterator();
            // The loop stops at the first symbol with non-empty data. If every symbol is empty,
            // null is returned.
            while (symbolIterator.hasNext()) {
                Symbol symbol = symbolIterator.next();
                results = symbol.getDataBytes();
                if (results != null && results.length > 0) {
                    break;
                }
            }
            if (results != null && results.length > 0) {
                // Hex keeps binary payloads intact, and CameraScanner2 turns it back into text
                // unless resultBytes is set.
                return HexUtil.bytesToHex(results);
            }
        }
        return null;
    }
}
