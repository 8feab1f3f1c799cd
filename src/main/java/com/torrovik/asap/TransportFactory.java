/*
 * Carries HTTP-wrapped byte messages over a ByteChannel using a packet protocol in which each
 * packet is answered by an ACK or a NAK. Two transports share the packet logic in BaseTransport.
 * PollingTransport queues outgoing requests, sends them from a worker thread and matches incoming
 * replies to callbacks by exchange id. ListeningTransport waits for incoming requests, hands their
 * bodies to a ReceiveCallback and sends back any answer that arrives through send() within about a
 * minute. A received message starts with a packet numbered 0 that carries a little-endian int
 * length, followed by packets numbered 1, 2 and so on whose data fill that length.
 */
package com.torrovik.asap;

import android.content.Context;

import com.torrovik.asap.protocol.wttp.WTTPPacket;

import sdk.exceptions.AuthException;
import sdk.exceptions.CardException;
import sdk.exceptions.ParamException;

import app.crypto2.ByteChannel;

import org.jetbrains.annotations.Blocking;

import util.ByteFormat;
import util.DebugLog;
import util.Hex;
import util.UuidUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

public class TransportFactory {

    /**
     * Returns the cached polling transport, building a new one when none exists or when port is a
     * different object; the check compares references, not equals(). This method does not call
     * stop() on the instance it replaces.
     */
    public static Transport getPollingTransport(ByteChannel port) {
        if (pollingTransport == null || port != pollingTransport.port) {
            pollingTransport = new PollingTransport(port);
        }

        return pollingTransport;
    }

    /**
     * Same caching rule as getPollingTransport, applied to the listening transport.
     */
    public static Transport getListeningTransport(ByteChannel port) {
        if (listeningTransport == null || port != listeningTransport.port) {
            listeningTransport = new ListeningTransport(port);
        }

        return listeningTransport;
    }

    /**
     * One cached instance per kind; each is null until its getter is first called.
     */
    public static PollingTransport pollingTransport;
    public static ListeningTransport listeningTransport;

    /**
     * Serves requests that start on the far side of the port. receive() opens the port and starts
     * the worker, run() reads each request and calls the listener, and send() stores the answer
     * that run() then transmits under the request's exchange id.
     */
    public static class ListeningTransport extends BaseTransport implements Transport, Runnable {

        public final String logTag = ListeningTransport.class.getName();
        public ReceiveCallback listener;
        public volatile Thread worker;
        /**
         * The worker loop needs both stopped to be false and worker to be its own thread, so
         * either field ends it; both are volatile because caller threads write them and the worker
         * reads them.
         */
        public volatile boolean stopped = false;
        /**
         * Static, so every ListeningTransport instance shares this single answer slot.
         */
        public static byte[] pendingResponse;

        public ListeningTransport(ByteChannel port) {
            super(port);
            setTag(logTag);
        }

        @Override
        public void stop() {
            // Clearing worker makes the loop exit at its next check even if a later receive()
            // resets stopped. A receive already in progress still finishes first, which can take
            // up to 500 ms plus the packet reads.
            stopped = true;
            worker = null;
            try {
                port.close();
            } catch (ParamException e) {
                log("Error close port: " + e.getMessage());
            }
        }

        @Override
        public void send(Context applicationContext, byte[] response) {
            // Only stores the answer. The worker finds it within one 50 ms pause while it waits
            // after onReceived, and an answer stored while no request is being handled is
            // discarded when the next request arrives.
            pendingResponse = response;
        }

        @Override
        @Blocking
        public byte[] exchange(Context applicationContext, byte[] data, long timeout) throws CardException {
            // Listening mode does not start exchanges, so this returns an empty array without
            // touching the port.
            return new byte[0];
        }

        @Override
        public byte[] receive(Context applicationContext, ReceiveCallback listener) {
            // Returns null at once, and incoming data reaches the caller only through the
            // listener. A failure to open the port is only logged, because writeBytes and
            // readBytes try to open it again on their own.
            this.context = applicationContext;

            try {
                port.open();
            } catch (ParamException e) {
                log("Error open port: " + e.getMessage());
            }

            stopped = false;
            this.listener = listener;

            // When a worker is already recorded, only the listener and the stopped flag change, so
            // repeated calls swap the callback without starting a second thread. After stop() the
            // worker is null, so a new thread starts here.
            if (worker == null) {
                worker = new Thread(this);
                worker.start();
            }

            return null;
        }

        @Override
        public void run() {
            ExchangeResult result;

            while (!stopped && worker == Thread.currentThread()) {
                try {
                    // Each idle read gives up after 500 ms or on a read error, so the loop checks
                    // the stop condition again about twice a second.
                    result = receiveExchange(500);

                    if (result != null && this.listener != null) {
                        try {
                            log(new String(result.data, StandardCharsets.UTF_8));
                            // Cleared before the callback runs, so only an answer stored during or
                            // after onReceived counts for this request.
                            pendingResponse = null;
                            this.listener.onReceived(extractBody(result.data));

                            byte[] response = null;

                            // Wait for the answer set through send(), checking once more after the last pause
                            for (int i = 0; ; i++) {
                                if (pendingResponse != null) {
                                    response = pendingResponse;
                                    break;
                                }

                                // The limit is 24 * 50 = 1200 pauses of 50 ms, about 60 seconds in
                                // all. If no answer arrives by then, this request gets no reply
                                // and the loop goes back to listening.
                                if (i >= 24 * 50) {
                                    break;
                                }

                                pause(50);
                            }

                            if (response != null) {
                                // The reply reuses the request's exchange id. sendExchange reads
                                // only the id and the data, so the 12000 timeout and the null
                                // callback have no effect on it.
                                sendExchange(new ExchangeRequest2(result.id, wrapHttpResponse(response), 12000, null));
                                // Cleared after a successful send. If sendExchange throws,
                                // the stored answer stays set until the next request arrives.
                                pendingResponse = null;
                            }
                        } catch (ParamException e) {
                            // A failed reply is only printed; the loop then waits for the next
                            // request.
                            e.printStackTrace();
                        }
                    }
                } catch (ParamException e) {
                    // Receive errors, including an AuthException for a first packet not numbered
                    // 0, are printed, and the loop keeps listening.
                    e.printStackTrace();
                } catch (AuthException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public TransportType getType() {
            // Both transports report the same type, USB.
            return TransportType.USB;
        }
    }

    /**
     * Serves exchanges started by the caller. exchange() queues a wrapped request in
     * pendingRequests and blocks. The worker sends the request, moves it to activeExchanges under
     * the hex form of its id, and then calls the callback either when a reply with that id arrives
     * or when the timeout expires.
     */
    public static class PollingTransport extends BaseTransport implements Transport, Runnable {

        public final int pollTimeout = 250;
        public final String logTag = PollingTransport.class.getName();
        /**
         * Keyed by the hex form of the request id. enqueueExchange runs on the caller's thread, so
         * every access to this map synchronizes on the map itself.
         */
        public HashMap<String, ExchangeRequest2> pendingRequests = new HashMap<>();
        /**
         * Read and written only in run() and removeExpired(), both on the worker thread, without
         * locking.
         */
        public HashMap<String, PendingExchange> activeExchanges = new HashMap<>();
        public volatile Thread worker = null;
        public volatile boolean stopped = false;
        /**
         * Holds the result of the latest exchange() call; responded is reset at the start of each
         * call.
         */
        public volatile byte[] response;
        public volatile boolean responded = false;

        public PollingTransport(ByteChannel port) {
            super(port);
            setTag(logTag);
        }

        @Override
        public void stop() {
            stopWorker();
            try {
                port.close();
            } catch (ParamException e) {
                log("Error close port: " + e.getMessage());
            }
        }


        @Override
        @Blocking
        public byte[] exchange(Context applicationContext, byte[] data, long timeout) throws CardException {
            // The int cast wraps any timeout above Integer.MAX_VALUE. The timeout counts from the
            // moment the request is sent, not from this call. For example, with a timeout of 5000
            // and a send at 200 ms, onFailure fires once more than 5200 ms have passed, and this
            // method sees it within one 300 ms pause.
            this.context = applicationContext;

            startWorker();
            // Reset before the request is queued, so a flag left by an earlier call cannot end
            // this wait.
            responded = false;
            enqueueExchange(data, (int) timeout, new ExchangeCallback() {
                @Override
                public void onResponse(byte[] response) {
                    PollingTransport.this.response = response;
                    responded = true;
                }

                @Override
                public void onFailure() {
                    response = null;
                    responded = true;
                }
            });

            // Also ends when stop() sets stopped; responded is then false and the call throws.
            while (!responded && !stopped) {
                pause(300);
            }

            // Both a failure callback and a stop give CardException(0). A reply with no header
            // separator still returns normally, as an empty array.
            if (!responded || response == null) {
                throw new CardException(0);
            }

            return response;
        }

        @Override
        public byte[] receive(Context applicationContext, ReceiveCallback listener) {
            // Polling mode has no incoming requests: receive returns an empty array and send does
            // nothing.
            return new byte[0];
        }

        @Override
        public void send(Context applicationContext, byte[] data) {
        }

        @Override
        public TransportType getType() {
            return TransportType.USB;
        }

        @Override
        public void run() {
            try {
                // The port is opened once each time a worker starts; a failure is only logged,
                // because the read and write helpers retry the open.
                port.open();
            } catch (ParamException e) {
                log("Error open port: " + e.getMessage());
            }

            while (!stopped && worker == Thread.currentThread()) {

                try {
                    // The port is read only while some exchange awaits a reply, waiting up to 1000
                    // ms for a packet start.
                    ExchangeResult result = activeExchanges.isEmpty() ? null : receiveExchange(1000);

                    if (result != null) {
                        // A reply whose id matches no active exchange is dropped, although
                        // receiveExchange has already acknowledged its packets.
                        PendingExchange exch = activeExchanges.get(Hex.toHex(result.id));

                        if (exch != null) {
                            exch.getCallback().onResponse(extractBody(result.data));
                            activeExchanges.remove(Hex.toHex(result.id));
                        }
                    }

                    // Runs after any reply is handled, so a reply that arrives in the same pass as
                    // the deadline wins over expiry.
                    removeExpired();

                    ArrayList<String> keys = new ArrayList<>();
                    ArrayList<ExchangeRequest2> requests;
                    // The snapshot lets sending run without holding the lock, so enqueueExchange
                    // can add requests meanwhile; those are sent on the next pass.
                    synchronized (pendingRequests) {
                        requests = new ArrayList<>(pendingRequests.values());
                    }
                    for (ExchangeRequest2 r : requests) {
                        try {
                            sendExchange(r);
                            // A request whose send throws stays in pendingRequests and is retried
                            // on the next pass, until its timeout has passed.
                            activeExchanges.put(Hex.toHex(r.getId()), new PendingExchange(r));
                            keys.add(Hex.toHex(r.getId()));
                        } catch (ParamException e) {
                            log("sendExchange error: " + e.getMessage());
                            // r.timestamp is set when the request is queued. With a timeout of
                            // 3000, a send failing at 2500 ms leaves the request queued, while one
                            // failing at 3100 ms calls onFailure and drops it.
                            if (System.currentTimeMillis() - r.timestamp > r.getTimeout()) {
                                r.getCallback().onFailure();
                                keys.add(Hex.toHex(r.getId()));
                            }
                        }
                    }
                    // Removes both the sent requests and those that failed for good.
                    synchronized (pendingRequests) {
                        for (String key : keys)
                            pendingRequests.remove(key);
                    }
                    keys.clear();


                    // Pauses for a shorter time while replies are awaited.
                    pause(activeExchanges.isEmpty() ? 100 : 50);
                } catch (ParamException e) {
                    e.printStackTrace();
                } catch (AuthException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Keys are gathered first and removed afterwards, because removing from a HashMap while
         * iterating its values throws ConcurrentModificationException. onFailure runs before the
         * entry is removed.
         */
        public final void removeExpired() {
            ArrayList<String> keys = new ArrayList<>();
            for (PendingExchange ex : activeExchanges.values()) {
                if (ex.isExpired()) {
                    ex.getCallback().onFailure();
                    keys.add(Hex.toHex(ex.getId()));
                }
            }

            for (String key : keys)
                activeExchanges.remove(key);
        }

        /**
         * Each request gets a fresh random UUID as its exchange id and is stored already wrapped
         * as an HTTP POST.
         */
        public final void enqueueExchange(byte[] data, int timeout, ExchangeCallback callback) {
            byte[] id = UuidUtil.toBytes(UUID.randomUUID());

            synchronized (pendingRequests) {
                pendingRequests.put(
                        Hex.toHex(id),
                        new ExchangeRequest2(id, wrapHttpRequest(data), timeout, callback)
                );
            }
        }

        public final void startWorker() {
            // A live worker is reused. After stopWorker() the old thread may still be finishing a
            // pass, but worker is null by then, so a new thread starts and the old one exits at
            // its next check.
            if (worker != null && worker.isAlive()) return;

            stopped = false;
            worker = new Thread(this);
            worker.start();
        }

        /**
         * Setting worker to null makes the running loop's identity check fail, so the loop ends
         * even if stopped is later reset.
         */
        public final void stopWorker() {
            if (worker != null) {
                stopped = true;
                worker = null;
            }
        }
    }

    /**
     * Holds the packet protocol shared by both transports: reading and writing packets, assembling
     * and sending whole messages, HTTP wrapping, and logging. The port is opened lazily whenever a
     * read or write finds it closed.
     */
    public static class BaseTransport {
        public ByteChannel port;
        public Context context = null;
        public String tag = "";

        public void setContext(Context context) {
            this.context = context;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public BaseTransport(ByteChannel port) {
            this.port = port;
        }

        /**
         * Adds a fixed 300 ms margin, so 5000 becomes 5300.
         */
        public final int extendTimeout(int timeout) {
            return timeout + 300;
        }

        public ExchangeResult receiveExchange(int timeout) throws ParamException, AuthException {
            log("receiveExchange");

            // Returns null when no packet start arrives, or when the first packet is a stray ACK
            // or NAK.
            WTTPPacket packet = readPacket(timeout);

            if (packet == null) {
                log("not receive paket");
                return null;
            } else if (packet instanceof WTTPPacket.NAKPacket) {
                log("receive NAKPacket");
                return null;
            } else if (packet instanceof WTTPPacket.ACKPacket) {
                log("receive ACKPacket");
                return null;
            }

            if (packet.number != 0) {
                log("first packet number not 0");
                writeBytes(WTTPPacket.createNAK(packet.idExchange).toBytes());
                throw new AuthException("Not correct start packet", 0);
            }

            // At least 4 data bytes are needed to hold the int length.
            if (packet.data == null || packet.data.length < 4) {
                log("first packet length not correct");
                writeBytes(WTTPPacket.createNAK(packet.idExchange).toBytes());
                throw new ParamException("Length data not correct", 0);
            }

            // Little-endian, so data bytes 10 00 00 00 give a length of 16.
            int lengthData = ByteBuffer.wrap(packet.data).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if (lengthData < 0) {
                log("first packet length not correct");
                writeBytes(WTTPPacket.createNAK(packet.idExchange).toBytes());
                throw new ParamException("Length data not correct", 0);
            }

            // The header packet is acknowledged before any data packet is read.
            writeBytes(WTTPPacket.createACK(packet.idExchange).toBytes());

            ByteArrayOutputStream buf = new ByteArrayOutputStream();


            WTTPPacket p = null;
            int currentLengthData = 0;
            int number = 0;
            // A length of 0 skips the loop, so an empty message is returned right after the ACK.
            while (currentLengthData < lengthData) {
                p = null;
                int i = 0;

                // Each data packet gets up to three tries. A try fails on a 1000 ms read timeout,
                // a read error, a foreign exchange id or an unexpected number; every NAK carries
                // the first packet's id.
                while (i < 3) {
                    try {
                        p = readPacket(1000);

                        if (p == null) {
                            i++;
                            continue;
                        }

                        if (!Arrays.equals(p.idExchange, packet.idExchange)) {
                            log("Not correct idExchange. Packet = " + Hex.toHex(p.idExchange) + "; Packet0 = " + Hex.toHex(packet.idExchange));
                            writeBytes(WTTPPacket.createNAK(packet.idExchange).toBytes());
                            i++;
                            continue;
                        }

                        number++;
                        // number must step up by one per packet. After packets 1 and 2 it is 2; a
                        // repeated packet 2 bumps it to 3, which does not match, so it is rolled
                        // back to 2 and the packet is NAKed.
                        if (number != p.getNumber()) {
                            log("Not correct number. Packet = " + p.getNumber() + "; need = " + number);
                            number--;
                            writeBytes(WTTPPacket.createNAK(packet.idExchange).toBytes());
                            i++;
                            continue;
                        }
                    } catch (ParamException ignore) {
                        i++;
                        continue;
                    }


                    break;
                }

                // Three failed tries abandon the whole message.
                if (i >= 3) {
                    throw new ParamException("Exchange not complete", 0);
                }

                // A packet with no data adds nothing and gets no ACK, and the loop goes on to read
                // the next one.
                if (p != null && p.data != null) {
                    // A packet longer than the bytes still expected aborts the message: with a
                    // length of 100 and 80 bytes already received, a 30-byte packet throws.
                    if (p.data.length > lengthData - currentLengthData) {
                        throw new ParamException("Length data not correct", 0);
                    }
                    buf.write(p.data, 0, p.data.length);
                    currentLengthData += p.data.length;

                    writeBytes(WTTPPacket.createACK(packet.idExchange).toBytes());
                }
            }


            // The result carries the first packet's exchange id, which callers use to match or
            // answer the exchange.
            return new ExchangeResult(buf.toByteArray(), packet.idExchange);
        }

        /**
         * Header lines end in \n, and only the separator uses \r\n\r\n, which is the sequence
         * extractBody looks for. Content-Length counts the input bytes, while the body is the
         * input decoded as UTF-8 and then encoded again.
         */
        public byte[] wrapHttpRequest(byte[] data) {
            return String.format(
                    "POST / HTTP/1.1\n" +
                            "Accept: */*\n" +
                            "Content-Type: text/xml; charset=utf-8\n" +
                            "Content-Length: %d" +
                            "\r\n\r\n" +
                            "%s",
                    data.length,
                    new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }

        /**
         * Same layout as wrapHttpRequest, with a status line and fixed response headers in front
         * of the body.
         */
        public byte[] wrapHttpResponse(byte[] data) {
            return String.format(
                    "HTTP/1.1 200 OK\n" +
                            "Access-Control-Allow-Origin: *\n" +
                            "Access-Control-Allow-Methods: POST, GET, OPTIONS, DELETE, PUT\n" +
                            "Access-Control-Allow-Headers: Access-Control-Allow-Headers, " +
                            "Origin,Accept, " +
                            "X-Requested-With, " +
                            "Content-Type, " +
                            "Access-Control-Request-Method, " +
                            "Access-Control-Request-Headers\n" +
                            "Server: MyWebServer\n" +
                            "Connection: keep-alive\n" +
                            "Content-Type: text/xml; charset=utf-8\n" +
                            "Content-Length: %d" +
                            "\r\n\r\n" +
                            "%s",
                    data.length,
                    new String(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }

        /**
         * Returns everything after the first \r\n\r\n, so "A\r\n\r\nB" gives "B"; without that
         * separator the result is an empty array.
         */
        public byte[] extractBody(byte[] data) {
            String body = new String(data, StandardCharsets.UTF_8);
            int headerEnd = body.indexOf("\r\n\r\n");

            if (headerEnd != -1) {
                return body.substring(headerEnd + 4).getBytes(StandardCharsets.UTF_8);
            } else {
                return new byte[0];
            }
        }

        public void sendExchange(ExchangeRequest2 exchange) throws ParamException {
            log("sendExchange");

            // Each packet must be acknowledged before the next one is written, with up to three
            // writes per packet. A NAK, a missing reply or a read error each counts as a failed
            // try, and the first packet that fails three times throws, after earlier packets have
            // already gone out.
            for (WTTPPacket packet : WTTPPacket.getListPacket(exchange.getData(), exchange.getId())) {
                boolean isSent = false;
                for (int i = 0; i < 3; i++) {
                    try {
                        writeBytes(packet.toBytes());
                        //Получим ответ
                        WTTPPacket response = readPacket(300 + packet.getLengthData() + (packet.getNumber() == 0 ? 500 : 300));


                        if (response instanceof WTTPPacket.ACKPacket) {
                            isSent = true;
                            break;
                        }
                    } catch (ParamException ignore) {
                        log(ignore.getMessage());
                    }
                }
                if (!isSent) throw new ParamException("Not sent data", 0);
            }
        }

        /**
         * Thread.sleep clears the interrupt status when it throws, and this method does not
         * restore it, so callers keep looping after an interrupt.
         */
        public void pause(int ms) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * readStart finds a start pair. An ACK or NAK is followed by a 16-byte id. STX is followed
         * by a 2-byte length, a 16-byte id, a 2-byte number, the data and a 2-byte CRC. Fixed
         * fields get 100 ms each and the data gets its length plus 300 ms. Returns null only when
         * no start pair arrives.
         */
        public WTTPPacket readPacket(int timeout) throws ParamException {
            log("readPacket");
            byte[] starts = readStart(timeout);
            if (starts == null) return null;

            if (starts[0] == WTTPPacket.ACK) {
                return WTTPPacket.createACK(readBytes(100, 16));
            } else if (starts[0] == WTTPPacket.NAK) {
                return WTTPPacket.createNAK(readBytes(100, 16));
            } else if (starts[0] == WTTPPacket.STX) {
                WTTPPacket packet = new WTTPPacket();
                packet.setLength(readBytes(100, 2));
                packet.setIdExchange(readBytes(100, 16));
                packet.setNumber(readBytes(100, 2));
                // A negative length is NAKed before any data is read.
                if (packet.getLengthData() < 0) {
                    writeBytes(WTTPPacket.createNAK(packet.idExchange).toBytes());
                    throw new ParamException("Length data not correct", 0);
                }
                if (packet.getLengthData() > 0) {
                    packet.setData(readBytes(packet.getLengthData() + 300, packet.getLengthData()));
                }
                packet.setCrc16(readBytes(100, 2));

                // On a CRC mismatch the packet is NAKed and an exception is thrown, so the
                // sender's retry loop sends it again.
                if (packet.isCorrectCrc16()) {
                    return packet;
                } else {
                    writeBytes(WTTPPacket.createNAK(packet.idExchange).toBytes());
                    log("Packet CRC bytes = " + Hex.toHex(packet.toBytesForCRC()) + "(" + packet.crc16 + ", " + ByteFormat.format(packet.toBytesForCRC()) + ")");
                    throw new ParamException("CRC16 not correct(" + packet.crc16 + ", " + ByteFormat.format(packet.toBytesForCRC()) + ")", 0);
                }
            } else {
                throw new ParamException("Bad bytes", 0);
            }
        }

        /**
         * Discards any two-byte pair that is not ACK, NAK or STX followed by VER. Each new pair
         * gets the full timeout again. Returns null on the first read failure.
         */
        public byte[] readStart(int timeout) {
            byte[] bytes;
            do {
                try {
                    bytes = readBytes(timeout, 2);
                } catch (ParamException e) {
                    return null;
                }
            } while (bytes[0] != WTTPPacket.ACK &&
                    bytes[0] != WTTPPacket.NAK &&
                    bytes[0] != WTTPPacket.STX ||
                    bytes[1] != WTTPPacket.VER);
            return bytes;
        }

        /**
         * When the port is closed, this opens it first; if the open fails, it waits 3 seconds
         * before rethrowing, which delays the caller's next retry.
         */
        public void writeBytes(byte[] out) throws ParamException {
            if (!port.isOpen()) {
                try {
                    port.open();
                } catch (ParamException e) {
                    pause(3000);
                    throw e;
                }
            }
            log("Write to port: " + Hex.toHex(out));
            port.write(out);
        }

        /**
         * Uses the same lazy open as writeBytes. A null or short read throws, so callers always
         * get exactly count bytes.
         */
        public byte[] readBytes(int timeout, int count) throws ParamException {
            if (!port.isOpen()) {
                try {
                    port.open();
                } catch (ParamException e) {
                    pause(3000);
                    throw e;
                }
            }
            byte[] in = port.read(timeout, count);
            if (in == null || in.length < count) {
                throw new ParamException("Not receive bytes (" + timeout + ", " + count + ")", 0);
            }
            log("Read from port: " + Hex.toHex(in));
            return in;
        }

        /**
         * Messages are dropped until a context is set through receive(), exchange() or
         * setContext().
         */
        public void log(String message) {
            if (context != null) {
                DebugLog.debug(context, tag, message);
            }
        }
    }

    /**
     * Holds a fully assembled incoming message and the exchange id of its first packet.
     */
    public static class ExchangeResult {
        public byte[] data;
        public byte[] id;

        public ExchangeResult(byte[] data, byte[] id) {
            this.data = data;
            this.id = id;
        }


        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public byte[] getId() {
            return id;
        }

        public void setId(byte[] id) {
            this.id = id;
        }
    }

    /**
     * Its timestamp is set when the request is moved to activeExchanges, so expiry counts from the
     * send, not from when the request was queued.
     */
    public static class PendingExchange {
        public byte[] id;
        public int timeout;
        public ExchangeCallback callback;
        public long timestamp;

        public PendingExchange(byte[] id, int timeout, ExchangeCallback callback) {
            this.id = id;
            this.timeout = timeout;
            this.callback = callback;
            timestamp = System.currentTimeMillis();
        }

        public PendingExchange(ExchangeRequest2 exchange) {
            this.id = exchange.getId();
            this.timeout = exchange.getTimeout();
            this.callback = exchange.getCallback();
            timestamp = System.currentTimeMillis();
        }

        public ExchangeCallback getCallback() {
            return callback;
        }

        public void setId(byte[] id) {
            this.id = id;
        }

        public byte[] getId() {
            return id;
        }

        /**
         * The comparison is strict: with a timeout of 5000 and a creation time of 10000 ms, this
         * becomes true only once the clock passes 15000.
         */
        public boolean isExpired() {
            return System.currentTimeMillis() - timestamp > timeout;
        }
    }

    /**
     * timestamp records when the request is built, which for queued requests is enqueue time; it
     * sets the cutoff for retrying failed sends.
     */
    public static class ExchangeRequest2 {
        public byte[] id;
        public byte[] data;
        public int timeout;
        public ExchangeCallback callback;
        public long timestamp = System.currentTimeMillis();

        public ExchangeRequest2(byte[] id, byte[] data, int timeout, ExchangeCallback callback) {
            this.id = id;
            this.data = data;
            this.timeout = timeout;
            this.callback = callback;
        }

        public ExchangeCallback getCallback() {
            return callback;
        }

        public void setTimeout(int timeout) {
            this.timeout = timeout;
        }

        public void setCallback(ExchangeCallback callback) {
            this.callback = callback;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setId(byte[] id) {
            this.id = id;
        }

        public byte[] getData() {
            return data;
        }

        public byte[] getId() {
            return id;
        }

        public int getTimeout() {
            return timeout;
        }
    }

    /**
     * For a queued request this is called at most once, on the worker thread: onResponse with the
     * reply body, or onFailure on timeout.
     */
    public interface ExchangeCallback {
        void onResponse(byte[] data);

        void onFailure();
    }

}
