/*
 * Callback that receives each chunk of bytes as the serial reader delivers it.
 */
package usb.serial;

public interface DataCallback{
    void onData(byte[] data);
}
