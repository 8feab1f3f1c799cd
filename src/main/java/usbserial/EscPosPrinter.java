package usbserial;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Builds an ESC/POS command buffer for a receipt printer on a serial/USB link: text, alignment,
 * print modes, barcodes (GS k), QR codes (GS ( k) and raw bytes. getBuffer gives what was built.
 */
public class EscPosPrinter {
    public enum Alignment {
        LEFT(0), CENTER(1), RIGHT(2);

        public final int value;

        Alignment(int value) {
            this.value = value;
        }
    }

    /** Where the human-readable text of a barcode goes (GS H n). */
    public enum BarcodeOption {
        NO_PRINT(0), ABOVE(1), BELOW(2), ABOVE_AND_BELOW(3);

        public final int value;

        BarcodeOption(int value) {
            this.value = value;
        }
    }

    public enum BarcodeType {
        BARCODE_UPC_A, BARCODE_UPC_E, BARCODE_JAN13, BARCODE_JAN8, BARCODE_CODE39, BARCODE_ITF,
        BARCODE_CODABAR, BARCODE_CODE93, BARCODE_CODE128
    }

    public enum FontMode {
        FONTA, FONTB
    }

    public enum Style {
        OFF, ON
    }

    public final Vector<Byte> buffer = new Vector<>();

    public Vector<Byte> getBuffer() {
        return buffer;
    }

    public void writeByte(byte value) {
        buffer.add(value);
    }

    public void writeBytes(byte[] values) {
        for (byte b : values) buffer.add(b);
    }

    /** A single control byte (LF, FF, CR ...). */
    public void writeControl(byte control) {
        buffer.add(control);
    }

    /** ESC @: back to the power-on settings. */
    public void init() {
        writeBytes(new byte[]{0x1B, 0x40});
    }

    public void setAlignment(Alignment alignment) {
        writeBytes(new byte[]{0x1B, 0x61, (byte) alignment.value});
    }

    public void appendText(String text, String charset) {
        writeBytes(text.getBytes(Charset.forName(charset)));
    }

    /** ESC ! n for font, double height/width and underline; GS B n for white-on-black. */
    public void setModes(FontMode font, Style underline, Style reverse, Style heightZoom, Style widthZoom) {
        int n = 0;
        if (font == FontMode.FONTB) n |= 0x01;
        if (heightZoom == Style.ON) n |= 0x10;
        if (widthZoom == Style.ON) n |= 0x20;
        if (underline == Style.ON) n |= 0x80;
        writeBytes(new byte[]{0x1B, 0x21, (byte) n});
        writeBytes(new byte[]{0x1D, 0x42, (byte) (reverse == Style.ON ? 1 : 0)});
    }

    public void setBarcodeHeight(byte dots) {
        writeBytes(new byte[]{0x1D, 0x68, dots});
    }

    public void setBarcodeWidth(byte module) {
        writeBytes(new byte[]{0x1D, 0x77, module});
    }

    public void setBarcodeOption(BarcodeOption option) {
        writeBytes(new byte[]{0x1D, 0x48, (byte) option.value});
    }

    public byte[] encodeBarcode(String content) {
        return content.getBytes(Charset.forName("US-ASCII"));
    }

    /** GS k m n d1..dn (function B: m = 65 + the barcode system). */
    public void printBarcode(int system, byte[] data) {
        writeBytes(new byte[]{0x1D, 0x6B, (byte) (65 + system), (byte) data.length});
        writeBytes(data);
    }

    public void printUpcA(byte[] data) {
        printBarcode(0, data);
    }

    public void printUpcE(byte[] data) {
        printBarcode(1, data);
    }

    public void printJan13(byte[] data) {
        printBarcode(2, data);
    }

    public void printJan8(byte[] data) {
        printBarcode(3, data);
    }

    public void printCode39(byte[] data) {
        printBarcode(4, data);
    }

    public void printItf(byte[] data) {
        printBarcode(5, data);
    }

    public void printCodabar(byte[] data) {
        printBarcode(6, data);
    }

    public void printCode93(byte[] data) {
        printBarcode(7, data);
    }

    /** Code 128 data starts with its code set ("{B" when the caller gave none). */
    public void printCode128(byte[] data) {
        if (data.length < 2 || data[0] != '{') {
            byte[] withSet = new byte[data.length + 2];
            withSet[0] = '{';
            withSet[1] = 'B';
            System.arraycopy(data, 0, withSet, 2, data.length);
            data = withSet;
        }
        printBarcode(8, data);
    }

    /** GS ( k, function 165: QR model (0x31 model 1, 0x32 model 2). */
    public void setQRModel(byte model) {
        writeBytes(new byte[]{0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, model, 0x00});
    }

    /** GS ( k, function 167: module size in dots. */
    public void setQRSize(byte size) {
        writeBytes(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, size});
    }

    /** GS ( k, function 180: the data to encode. */
    public void appendQRData(String content) {
        byte[] data = content.getBytes(Charset.forName("UTF-8"));
        int len = data.length + 3;
        writeBytes(new byte[]{0x1D, 0x28, 0x6B, (byte) (len % 256), (byte) (len / 256), 0x31, 0x50, 0x30});
        writeBytes(data);
    }

    /** GS ( k, function 181: print the stored QR code. */
    public void printQRCode() {
        writeBytes(new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30});
    }
}
