// Stand-in for ZBar's net.sourceforge.zbar.ImageScanner (native libzbar): scans a gray frame for
// the enabled symbologies, here with ZXing.
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageScanner {
    private static final Map<Integer, BarcodeFormat> FORMATS = new HashMap<>();

    static {
        FORMATS.put(Symbol.EAN8, BarcodeFormat.EAN_8);
        FORMATS.put(Symbol.UPCE, BarcodeFormat.UPC_E);
        FORMATS.put(Symbol.ISBN10, BarcodeFormat.EAN_13);
        FORMATS.put(Symbol.UPCA, BarcodeFormat.UPC_A);
        FORMATS.put(Symbol.EAN13, BarcodeFormat.EAN_13);
        FORMATS.put(Symbol.ISBN13, BarcodeFormat.EAN_13);
        FORMATS.put(Symbol.I25, BarcodeFormat.ITF);
        FORMATS.put(Symbol.DATABAR, BarcodeFormat.RSS_14);
        FORMATS.put(Symbol.DATABAR_EXP, BarcodeFormat.RSS_EXPANDED);
        FORMATS.put(Symbol.CODABAR, BarcodeFormat.CODABAR);
        FORMATS.put(Symbol.CODE39, BarcodeFormat.CODE_39);
        FORMATS.put(Symbol.PDF417, BarcodeFormat.PDF_417);
        FORMATS.put(Symbol.QRCODE, BarcodeFormat.QR_CODE);
        FORMATS.put(Symbol.CODE93, BarcodeFormat.CODE_93);
        FORMATS.put(Symbol.CODE128, BarcodeFormat.CODE_128);
    }

    private final Set<Integer> enabled = new LinkedHashSet<>();
    private List<Symbol> results = new ArrayList<>();

    /** Config.ENABLE turns a symbology (0: all) on or off; the other settings are accepted. */
    public void setConfig(int symbology, int config, int value) {
        if (config != Config.ENABLE) {
            return;
        }
        Set<Integer> which = symbology == 0 ? FORMATS.keySet() : java.util.Collections.singleton(symbology);
        if (value != 0) {
            enabled.addAll(which);
        } else {
            enabled.removeAll(which);
        }
    }

    /** Scans the frame; returns the number of symbols found. */
    public int scanImage(Image image) {
        results = new ArrayList<>();
        if (image.data == null || enabled.isEmpty() || image.data.length < image.width * image.height) {
            return 0;
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        Set<BarcodeFormat> formats = new LinkedHashSet<>();
        for (int s : enabled) {
            if (FORMATS.containsKey(s)) {
                formats.add(FORMATS.get(s));
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, new ArrayList<>(formats));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(image.data, image.width, image.height, 0, 0, image.width, image.height, false))), hints);
            int type = Symbol.NONE;
            for (Map.Entry<Integer, BarcodeFormat> e : FORMATS.entrySet()) {
                if (e.getValue() == r.getBarcodeFormat() && enabled.contains(e.getKey())) {
                    type = e.getKey();
                }
            }
            results.add(new Symbol(type, r.getText().getBytes(StandardCharsets.UTF_8)));
        } catch (ReaderException e) {
            return 0;
        }
        return results.size();
    }

    public SymbolSet getResults() {
        return new SymbolSet(results);
    }

    public void destroy() {
        enabled.clear();
        results = new ArrayList<>();
    }
}
