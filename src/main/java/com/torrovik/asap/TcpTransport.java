package com.torrovik.asap;

import android.content.Context;
import android.util.Log;

import sdk.exceptions.CardException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Transport over a TCP connection. Each message travels as a 4-byte big-endian length followed by
 * its bytes. The client connects per exchange, writes the request and reads the reply; the
 * server accepts connections, hands each request to the receive callback and writes back what
 * send() is given.
 */
public class TcpTransport {

    private static final String TAG = TcpTransport.class.getName();

    private static final long REPLY_TIMEOUT_MS = 120000;

    static void writeMessage(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
        out.flush();
    }

    static byte[] readMessage(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Bad length " + length);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            if (n < 0) {
                throw new EOFException("Message truncated");
            }
            data.write(chunk, 0, n);
            remaining -= n;
        }
        return data.toByteArray();
    }

    public static class TcpClientTransport implements Transport {
        private final String host;
        private final int port;

        public TcpClientTransport(String host, int port) {
            this.host = host;
            this.port = port;
        }

        @Override
        public byte[] exchange(Context context, byte[] what, long timeoutMillis) throws CardException {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, port), (int) Math.min(timeoutMillis, Integer.MAX_VALUE));
                socket.setSoTimeout((int) Math.min(timeoutMillis, Integer.MAX_VALUE));
                writeMessage(new DataOutputStream(socket.getOutputStream()), what);
                return readMessage(new DataInputStream(socket.getInputStream()));
            } catch (IOException e) {
                throw new CardException("TCP exchange failed: " + e.getMessage(), e, 0);
            }
        }

        @Override
        public byte[] receive(Context context, ReceiveCallback received) {
            return null;
        }

        @Override
        public TransportType getType() {
            return TransportType.TCP;
        }

        @Override
        public void send(Context context, byte[] data) {
        }

        @Override
        public void stop() {
        }
    }

    public static class TcpServerTransport implements Transport, Runnable {
        private final int port;
        private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();
        private volatile ServerSocket serverSocket;
        private volatile ReceiveCallback callback;
        private Thread worker;

        public TcpServerTransport(int port) {
            this.port = port;
        }

        @Override
        public byte[] exchange(Context context, byte[] what, long timeoutMillis) throws CardException {
            return new byte[0];
        }

        @Override
        public synchronized byte[] receive(Context context, ReceiveCallback received) {
            this.callback = received;
            if (worker == null) {
                try {
                    serverSocket = new ServerSocket();
                    serverSocket.setReuseAddress(true);
                    serverSocket.bind(new InetSocketAddress(port));
                } catch (IOException e) {
                    Log.e(TAG, "Cannot listen on port " + port + ": " + e.getMessage());
                    try {
                        if (serverSocket != null) {
                            serverSocket.close();
                        }
                    } catch (IOException ignored) {
                    }
                    serverSocket = null;
                    return null;
                }
                worker = new Thread(this, "TcpServerTransport");
                worker.start();
            }
            return null;
        }

        @Override
        public void run() {
            ServerSocket listening = serverSocket;
            while (listening != null && !listening.isClosed()) {
                try (Socket socket = listening.accept()) {
                    socket.setSoTimeout((int) REPLY_TIMEOUT_MS);
                    byte[] request = readMessage(new DataInputStream(socket.getInputStream()));
                    replies.clear();
                    ReceiveCallback current = callback;
                    if (current != null) {
                        current.onReceived(request);
                    }
                    byte[] reply = replies.poll(REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    if (reply != null) {
                        writeMessage(new DataOutputStream(socket.getOutputStream()), reply);
                    }
                } catch (IOException e) {
                    if (!listening.isClosed()) {
                        Log.e(TAG, "Connection failed: " + e.getMessage());
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                } catch (RuntimeException e) {
                    Log.e(TAG, "Request handling failed: " + e);
                }
            }
        }

        @Override
        public TransportType getType() {
            return TransportType.TCP;
        }

        @Override
        public void send(Context context, byte[] data) {
            replies.offer(data);
        }

        @Override
        public synchronized void stop() {
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException ignored) {
            }
            serverSocket = null;
            worker = null;
            callback = null;
        }
    }
}
