/*
 * Callback contract with two notifications, one for flash off, one for on.
 */
package app.form;

public interface FlashListener {
    void onFlashOff();

    void onFlashOn();
}
