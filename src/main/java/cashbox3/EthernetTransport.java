/*
 * Serves cashbox requests over TCP. run opens a server socket on a port read from the settings as
 * hexadecimal, then handles accepted clients one after another on the calling thread. Each
 * ClientHandler reads bytes up to a 0x00, decodes them as one UTF-8 request and hands it to a
 * two-thread pool. That pool runs the handler's transform and writes the returned bytes, as they
 * are, back on the same socket. onStop closes the shared server socket, which makes the blocked
 * accept throw and ends run.
 */
package cashbox3;

import android.util.Log;

import app.log.Logger;

import com.sdk.common.CashboxSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class EthernetTransport extends AbstractCashboxTransport<String, byte[]> {
    /**
     * Both port and serverSocket are static, so all instances share them; onStop closes whichever
     * socket the most recent run opened.
     */
    private static int port;
    private final String logTag = EthernetTransport.class.getName();
    private final int threadCount = 2;
    private static ServerSocket serverSocket;

    @Override
    public void onStop() {
        try {
            // Null until run has created the socket, so a stop before that closes nothing.
            if (serverSocket != null)
                serverSocket.close();
        } catch (IOException e) {
            Logger.getInstance().error(logTag, Log.getStackTraceString(e));
        }
    }

    public EthernetTransport(CashboxSettings.EthernetSettings ethernet) {
        super(0);
        // The port setting is parsed as hexadecimal, so "1F90" gives port 8080; a string that is
        // not valid hex makes the constructor throw NumberFormatException.
        port = Integer.parseInt(ethernet.getTcpIpPort(),16);
    }

    class ClientHandler implements Runnable {
        private Socket socket ;
        private ThreadPoolExecutor executor;
        private DataInputStream input;
        private DataOutputStream output;

        public ClientHandler(Socket socket) {
            try {
                this.socket = socket;
                input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                output = new DataOutputStream(socket.getOutputStream());
                // Each client gets its own pool of threadCount (2) threads, so up to two requests
                // go through the handler at once and their answers may reach the socket in a
                // different order than the requests came.
                this.executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount);
            } catch (IOException e) {
                Logger.getInstance().error(logTag, Log.getStackTraceString(e));
            }
        }

        @Override
        public void run() {
            int readData;
            boolean endOfMessage = false;

            try {
                while (!socket.isClosed()) {
                    ByteArrayOutputStream request = new ByteArrayOutputStream();
                    do {
                        readData = input.read();
                        // At end of stream the socket is closed, but the bytes gathered so far are
                        // still dispatched below; the outer loop then ends because the socket is
                        // closed.
                        if (readData == -1) {
                            socket.close();
                            break;
                        }

                        // 0x00 - it is end of message; the bytes after it stay in the stream for
                        // the next request.
                        endOfMessage = readData == 0;
                        if (!endOfMessage)
                            request.write(readData);
                    } while(!endOfMessage);

                    // The whole message is decoded at once, so a character split between reads
                    // stays whole.
                    String strRequest = new String(request.toByteArray(), StandardCharsets.UTF_8);
                    // Cuts the request at the first NUL, which ends the message.
                    int nPos = strRequest.indexOf((char)0);

                    if(nPos != -1) {
                        strRequest = strRequest.substring(0, nPos);
                    }
                    // Empty messages are skipped without calling the handler; with two
                    // back-to-back 0x00 bytes, the second ends an empty message.
                    if(request.size() == 0)
                        continue;

                    // A copy is needed because strRequest is reassigned above, and the lambda may
                    // capture only an effectively final variable.
                    String finalRequest = strRequest;
                    executor.execute(() -> {
                        byte[] data = getHandler().transform(finalRequest);
                        if (data != null) {
                            try {
                                output.write(data, 0, data.length);
                            } catch (IOException e) {
                                Logger.getInstance().error(logTag, Log.getStackTraceString(e));
                            }
                        }
                    });
                }
            } catch (IOException e) {
                Logger.getInstance().error(logTag, Log.getStackTraceString(e));
                // Closing the socket lets run's accept loop move on to the next client.
                try {
                    socket.close();
                } catch (IOException closeError) {
                    Logger.getInstance().error(logTag, Log.getStackTraceString(closeError));
                }
            } finally {
                // shutdown lets answers already queued finish but takes no new tasks.
                if (executor != null)
                    executor.shutdown();
            }
        }
    }

    /**
     * Main function for signals receiving cycle.
     */
    @Override
    public void run() {
        try {
            serverSocket = new ServerSocket(port);

            // The handler's run is called directly, not on a new thread, so the next client is
            // accepted only after the current connection is closed.
            while(!serverSocket.isClosed())
                new ClientHandler(serverSocket.accept()).run();
        } catch (IOException e) {
            Logger.getInstance().error(logTag, Log.getStackTraceString(e));
        }
    }
}
