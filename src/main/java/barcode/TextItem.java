package barcode;

/**
 * A text line to print, with its font size, bold / italic flags and alignment.
 */
public class TextItem extends PrintElement {
    public String text;
    public int size = 24;
    public boolean bold;
    public boolean italic;
    public boolean underline;

    public TextItem() {
        super(0);
    }

    public TextItem(String text, int size, int align) {
        super(0);
        this.text = text;
        this.size = size;
        this.position = align;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    @Override
    public String toString() {
        return "type:" + this.type + ",position:" + this.position + ",size:" + size + ",text:" + text;
    }
}
