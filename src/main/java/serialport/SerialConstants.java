/*
 * Serial line settings: parity codes 0 to 4, data bits 5 to 8, stop bits 1 or 2, and Bundle key
 * names for passing them to configure.
 */
package serialport;

public interface SerialConstants {

    byte PARITY_NONE  = (byte) 0;
    byte PARITY_ODD   = (byte) 1;
    byte PARITY_EVEN  = (byte) 2;
    byte PARITY_MARK  = (byte) 3;
    byte PARITY_SPACE = (byte) 4;

    byte DATA_BITS_8 = (byte) 8;
    byte DATA_BITS_7 = (byte) 7;
    byte DATA_BITS_6 = (byte) 6;
    byte DATA_BITS_5 = (byte) 5;

    byte STOP_BITS_1 = (byte) 1;
    byte STOP_BITS_2 = (byte) 2;

    String CHECK_BITS_TAG = "TAG_CHECK_BITS";
    String DATA_BITS_TAG = "TAG_DATA_BITS";
    String STOP_BITS_TAG = "TAG_STOP_BITS";
}
