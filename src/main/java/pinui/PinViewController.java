package pinui;

/**
 * Drives the on-screen PIN view.
 */
public class PinViewController {

}
