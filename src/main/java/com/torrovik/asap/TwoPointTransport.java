package com.torrovik.asap;

import android.content.Context;

import sdk.exceptions.CardException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Transport between a client and a server running in the same process: CLIENT.exchange hands the
 * data to the callback the SERVER registered with receive, and SERVER.send hands the reply back to
 * the waiting exchange.
 */
public class TwoPointTransport implements Transport {

    public static final TwoPointTransport SERVER = new TwoPointTransport();
    public static final TwoPointTransport CLIENT = new TwoPointTransport();

    private volatile ReceiveCallback callback;
    private volatile CountDownLatch waiter;
    private volatile byte[] reply;

    private TwoPointTransport() {
    }

    @Override
    public byte[] exchange(Context context, byte[] what, long timeoutMillis) throws CardException {
        TwoPointTransport peer = this == CLIENT ? SERVER : CLIENT;
        ReceiveCallback peerCallback = peer.callback;
        if (peerCallback == null) {
            throw new CardException("No receiver on the other side", 0);
        }
        CountDownLatch latch = new CountDownLatch(1);
        synchronized (this) {
            reply = null;
            waiter = latch;
        }
        peerCallback.onReceived(what);
        try {
            if (!latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                throw new CardException("Exchange timeout", 0);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CardException("Exchange interrupted", 0);
        }
        return reply;
    }

    @Override
    public byte[] receive(Context context, ReceiveCallback received) {
        this.callback = received;
        return null;
    }

    @Override
    public TransportType getType() {
        return TransportType.TWO_POINT;
    }

    @Override
    public void send(Context context, byte[] data) {
        TwoPointTransport peer = this == CLIENT ? SERVER : CLIENT;
        synchronized (peer) {
            peer.reply = data;
            if (peer.waiter != null) {
                peer.waiter.countDown();
            }
        }
    }

    @Override
    public void stop() {
        this.callback = null;
    }
}
