package lefu.api;

/**
 * Printing contract: set density, stop printing, or print a line of given width and height.
 */
public interface PrintController {
    void setDensity(int value);
    void stopPrint();
    void printLine(int width, int height);
}
