package printing;

import app.ui2.Alignment;

/**
 * An image to print (encoded bitmap bytes).
 */
public class PrintImage {
    public byte[] data;
    public Alignment alignment;
}
