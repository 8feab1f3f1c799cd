/*
 * Callback given to PrinterDriver.printAsync, taking a single integer result.
 */
package app.printer2;

public interface PrintResultListener {
    void onPrintResult(int result);
}
