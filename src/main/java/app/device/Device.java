/*
 * Contract for a device bound to a Transport, where open returns a status code.
 */
package app.device;

import comm.frame.Transport;

public interface Device {
    int open(Transport commInterface);
    boolean isClosed();
    void close();
}
