// Stand-in for the USB HID reader library (usbhid.UsbHidBuffer): reads the open device's reports on
// a thread and queues their bytes; a report's zero padding after the frame is kept, the frame
// reader skips it.
package usbhid;

import java.util.concurrent.ConcurrentLinkedQueue;

public class UsbHidBuffer implements Runnable {
    public final ConcurrentLinkedQueue<Byte> queue = new ConcurrentLinkedQueue<>();
    volatile boolean running;
    Thread thread;

    public void start() {
        running = true;
        thread = new Thread(this, "UsbHidBuffer");
        thread.start();
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        byte[] report = new byte[64];
        while (running) {
            UsbHidDevice device = UsbHidDevice.current;
            int n = device == null ? -1 : device.read(report, 200);
            if (n > 0) {
                for (int i = 0; i < n; i++) queue.add(report[i]);
            } else {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
