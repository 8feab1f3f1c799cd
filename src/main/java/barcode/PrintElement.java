package barcode;

/**
 * One line of a print job handed to PrinterBinder.addPrintLine: type 0 text (TextItem), type 1
 * image (BitmapItem); position is the alignment, 0 left, 1 centre, 2 right.
 */
public class PrintElement {
    public int type;
    public int position;

    public PrintElement(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getAlign() {
        return position;
    }

    public void setAlign(int position) {
        this.position = position;
    }
}
