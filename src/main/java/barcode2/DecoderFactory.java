/*
 * Picks a barcode decoder for a frame size. It tries NtjBarcodeReader first and falls back to
 * ZbarScanner when that constructor throws UnsupportedOperationException.
 */
package barcode2;

import util3.Logger;

public class DecoderFactory {
    public static BarcodeReader create(int cols, int rows) {
        // The class-level lock makes concurrent create calls run one at a time, so two native
        // decoder initializations never overlap.
        synchronized (DecoderFactory.class) {
            try {
                BarcodeReader reader = new NtjBarcodeReader(cols, rows);
                Logger.info("使用NTJ解码");
                return reader;
            }catch (UnsupportedOperationException e){
                BarcodeReader reader = new ZbarScanner();
                Logger.info("使用Zbar解码");
                return reader;
            }
        }
    }
}
