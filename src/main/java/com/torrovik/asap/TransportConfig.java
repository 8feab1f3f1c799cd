/*
 * Holds process-wide static settings that choose and parameterize a Transport: the transport type,
 * TCP host and port, a USB byte channel, timeouts and a readiness latch. The nested server and
 * client factories read these fields each time they are called, so setters take effect only for
 * transports created afterwards. getRemoteHost, getRemotePort and getConnectionType return the
 * same fields as getHost, getPort and getTransportType.
 */
package com.torrovik.asap;

import app.crypto2.ByteChannel;

import java.util.concurrent.CountDownLatch;

public class TransportConfig {

    public static Transport.TransportType transportType = Transport.TransportType.INTENT;

    public static String host = "127.0.0.1";

    public static int port = 7777;

    public static long timeout = 120000;

    public static long minTimeout = 60000;

    public static long timeoutMargin = 30000;

    /**
     * Starts with a count of zero, so await on it returns at once until setReadyLatch installs a
     * latch with a positive count.
     */
    public static CountDownLatch readyLatch = new CountDownLatch(0);

    public static ByteChannel usbSession = null;

    public TransportConfig() {
    }

    public static Transport.TransportType getTransportType() {
        return transportType;
    }

    public static void setTransportType(final Transport.TransportType transportType) {
        TransportConfig.transportType = transportType;
    }

    public static String getHost() {
        return host;
    }

    public static void setHost(final String host) {
        TransportConfig.host = host;
    }

    public static int getPort() {
        return port;
    }

    public static void setPort(final int port) {
        TransportConfig.port = port;
    }

    public static ByteChannel getUsbSession() {
        return usbSession;
    }

    public static void setUsbSession(final ByteChannel usbSession) {
        TransportConfig.usbSession = usbSession;
    }

    public static long getTimeout() {
        return timeout;
    }

    public static long getMinTimeout() {
        return TransportConfig.minTimeout;
    }

    /**
     * Clamps to the floor: setTimeout(10000) stores minTimeout, 60000, while setTimeout(90000)
     * stores 90000.
     */
    public static void setTimeout(final long timeout) {
        if (timeout < TransportConfig.minTimeout) {
            TransportConfig.timeout = TransportConfig.minTimeout;
            return;
        }
        TransportConfig.timeout = timeout;
    }

    public static void setReadyLatch(final CountDownLatch readyLatch) {
        TransportConfig.readyLatch = readyLatch;
    }

    public static CountDownLatch getReadyLatch() {
        return TransportConfig.readyLatch;
    }

    /**
     * Subtracts the fixed margin from the stored timeout: the default 120000 gives 90000, and a
     * timeout clamped to 60000 gives 30000.
     */
    public static long getEffectiveTimeout() {
        return TransportConfig.timeout - timeoutMargin;
    }

    public static String getRemoteHost() {
        return host;
    }

    public static int getRemotePort() {
        return port;
    }

    public static Transport.TransportType getConnectionType() {
        return transportType;
    }

    public static class ServerTransportFactory {
        public static Transport createServerTransport() {
            // INTENT yields a fresh server-role DefaultAndroidTransport on each call, TCP a new
            // server on the current port, and USB one built from usbSession; if transportType is
            // null, no branch matches and null is returned.
            if (TransportConfig.getTransportType() == Transport.TransportType.INTENT) {
                return new DefaultAndroidTransport(DefaultAndroidTransport.Role.SERVER);
            } else if (TransportConfig.transportType == Transport.TransportType.TWO_POINT) {
                return TwoPointTransport.SERVER;
            } else if (TransportConfig.transportType == Transport.TransportType.TCP) {
                return new TcpTransport.TcpServerTransport(port);
            } else if (TransportConfig.transportType == Transport.TransportType.USB) {
                // Passes whatever usbSession holds at call time, which is null until setUsbSession
                // is called.
                return TransportFactory.getListeningTransport(TransportConfig.usbSession);
            }
            return null;
        }
    }

    public static class ClientTransportFactory {
        public static Transport createClientTransport() {
            if (TransportConfig.getTransportType() == Transport.TransportType.INTENT) {
                return new DefaultAndroidTransport(DefaultAndroidTransport.Role.CLIENT);
            } else if (TransportConfig.transportType == Transport.TransportType.TWO_POINT) {
                return TwoPointTransport.CLIENT;
            } else if (TransportConfig.transportType == Transport.TransportType.TCP) {
                return new TcpTransport.TcpClientTransport(host, port);
            } else if (TransportConfig.transportType == Transport.TransportType.USB) {
                return TransportFactory.getPollingTransport(TransportConfig.usbSession);
            }
            return null;
        }
    }
}
