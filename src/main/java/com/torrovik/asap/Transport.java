package com.torrovik.asap;

import android.content.Context;

import sdk.exceptions.CardException;

import org.jetbrains.annotations.Blocking;

public interface Transport {

    @Blocking
    public byte[] exchange(Context context, byte[] what, long timeoutMillis) throws CardException;

    public byte[] receive(Context context, ReceiveCallback received);

    public TransportType getType();

    public void send(Context context, byte[] data);

    public void stop();

    /**
     * this interface is used to pass data between transports
     */
    public interface ReceiveCallback {
        /**
         * method onReceived is required to be implemented to handle received data
         * @param receivedData received data, byte array.
         */
        void onReceived(byte[] receivedData);
    }

    public static enum TransportType {
        TWO_POINT, INTENT, TCP, USB;

        public static TransportType[] getAllTypes() {
            return new TransportType[]{TWO_POINT, INTENT, TCP, USB};
        }
    }
}
