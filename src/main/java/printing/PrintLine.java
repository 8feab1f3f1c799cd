package printing;

import app.ui2.Alignment;

/**
 * One line of text to print.
 */
public class PrintLine {
    public Alignment alignment;
    public boolean bold;
    public int textSize;
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
