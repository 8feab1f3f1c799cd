package com.torrovik.asap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import sdk.exceptions.CardException;

import org.jetbrains.annotations.Blocking;

import security.Digests;

import util.Hex;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Default Android transport layer based on Intents. There are two roles for Transport: server and client
 * and each side should create it's own transport object.<br>
 * For this transport, send and receive method implemented via broadcast Intents, and while
 * during the transmission process, the server side receive data in registered BroadcastReceiver,
 * client side notify DefaultAndroidTransport object to update data and change countDownLatch's count,
 * at which the client side will change from blocking state to running state, and continue work.
 */
public class DefaultAndroidTransport implements Transport {

    private static final String TAG = DefaultAndroidTransport.class.getName();

    private static final String SERVER_ACTION = "com.torrovik.asap.DefaultAndroidTransport.SERVER_ACTION";
    private static final String CLIENT_ACTION = "com.torrovik.asap.DefaultAndroidTransport.CLIENT_ACTION";

    private static final String VERIFICATION_KEY = "ASAP_VERIFICATION";

    private static final String DATA_KEY = "ASAP_DATA";

    private CountDownLatch waiter;

    private byte[] result;

    private boolean waitResponse;

    /**
     * the data most recently sent by this side in exchange.
     */
    private byte[] clientData;
    /**
     * value can only be CLIENT_ACTION or SERVER_ACTION
     */
    private String currentAction;
    private BroadcastReceiver broadcastReceiver;
    private Role type;
    private WeakReference<Context> context = null;

    /**
     * variable contains the verification string for current transport.
     * this verification will be set in exchange method,
     * and will be compared in the client receiver. if not equal to received value, the reply is logged and dropped.
     */
    private String verification;

    /**
     * constructor, a DefaultAndroidTransport object is constructed, according to the identity of
     * creator, it's type and action will be set.
     * @param type value can only be Client or Server.
     */
    public DefaultAndroidTransport(Role type) {
        if (type == Role.SERVER) {
            this.currentAction = SERVER_ACTION;
        } else {
            this.currentAction = CLIENT_ACTION;
        }
        this.type = type;

        Log.i(TAG, "New DefaultAndroidTransport " + (type == Role.SERVER ? "server" : "client"));
    }

    @Override
    @Blocking
    public byte[] exchange(Context context, byte[] what, long timeoutMillis) throws CardException {
        result = null;

        waiter = new CountDownLatch(1);

        this.context = new WeakReference<>(context);
        startReceiver(context);

        verification = Hex.toHex(Digests.digest(what));
        waitResponse = true;
        setClientData(what);
        send(context, what);

        waitReply(timeoutMillis);
        if (result == null) {
            throw new CardException(0);
        }

        Log.i(TAG, "Receive from " + (type == Role.SERVER ? "client" : "server") + ": <" + verification + "><" + Hex.toHex(result));

        return result;
    }

    @Override
    public TransportType getType() {
        return TransportType.INTENT;
    }

    @Override
    public byte[] receive(Context context, ReceiveCallback received) {
        result = null;
        this.context = new WeakReference<>(context);
        startReceiver(context, received);
        return result;
    }

    @Override
    public void send(Context context, byte[] data) {
        Bundle b = new Bundle();
        b.putByteArray(DATA_KEY, data);
        b.putString(VERIFICATION_KEY, verification);
        Log.i(TAG, "Send to " + (type == Role.SERVER ? "client" : "server") + ": <" + verification + "><" + Hex.toHex(data));
        Intent intent = new Intent();
        intent.setAction(currentAction); // I filtered the Intent by setting a custom action
        intent.putExtras(b);

        context.sendBroadcast(intent);
    }

    public void setClientData(byte[] clientData) {
        this.clientData = clientData;
    }

    @Override
    public void stop() {
        if (context != null) {
            stopReceiver(context.get());
        }
        this.context = null;
    }

    /**
     * according to different role of this transport, we create different
     * BroadcastReceiver object to receive Intent message.
     */
    private void startReceiver(Context context) {
        if (broadcastReceiver == null) {
            Log.i(TAG, "startReceiver(Context) " + (this.type == Role.SERVER ? "server" : "client"));

            if (this.type == Role.SERVER) {
                broadcastReceiver = new ServerBroadcastReceiver();

                ((ServerBroadcastReceiver) broadcastReceiver).setTransport(this);
            } else {
                broadcastReceiver = new ClientBroadcastReceiver();

                ((ClientBroadcastReceiver) broadcastReceiver).setTransport(this);
            }

            IntentFilter intentFilter = new IntentFilter((this.type == Role.SERVER ? CLIENT_ACTION : SERVER_ACTION));
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    /**
     * similar to method startReceiver, but always creates a ServerBroadcastReceiver
     * and hands it the callback for received data.
     */
    private void startReceiver(Context context, ReceiveCallback received) {
        if (broadcastReceiver == null) {
            Log.i(TAG, "startReceiver(Context, OnReceived) " + (this.type == Role.SERVER ? "server" : "client"));

            broadcastReceiver = new ServerBroadcastReceiver();

            ((ServerBroadcastReceiver) broadcastReceiver).setTransport(this);

            ((ServerBroadcastReceiver) broadcastReceiver).setReceiver(received);

            IntentFilter intentFilter = new IntentFilter((this.type == Role.SERVER ? CLIENT_ACTION : SERVER_ACTION));
            context.registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    private void stopReceiver(Context context) {
        if (broadcastReceiver != null) {
            Log.i(TAG, "stopReceiver " + (type == Role.SERVER ? "server" : "client"));

            context.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    /**
     * wait until the waiter is counted down or the timeout elapsed.
     */
    private void waitReply(long timeoutMillis) {
        try {
            waiter.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static enum Role {
        SERVER, CLIENT;

        public static Role[] getAllRoles() {
            return new Role[]{SERVER, CLIENT};
        }
    }

    /**
     * static inner class ClientBroadcastReceiver, as client transport's BroadcastReceiver object,
     * when it received an intent, it only need to update result and notify it's sender that it's
     * action is finished.
     */
    public static class ClientBroadcastReceiver extends BroadcastReceiver {

        private WeakReference<DefaultAndroidTransport> transportReference;

        private DefaultAndroidTransport getTransport() {
            if (transportReference != null) {
                return transportReference.get();
            }
            return null;
        }

        private void receiveFromServer(Context context, Intent intent) {
            try {
                if (transportReference != null && getTransport() != null) {
                    if (getTransport().waiter == null || getTransport().waitResponse == false) {
                        Log.e(TAG, "Received intent from server, but waiter is null or timeout is happened");
                    } else {
                        // waiter is set and a response is awaited,
                        // so we can safely update our data.
                        Bundle b = intent.getExtras();

                        if (b == null) {
                            Log.e(TAG, "Received intent from server, but bundle is empty");
                        } else {
                            Log.i(TAG, "Received intent from server: <" + b.getString(VERIFICATION_KEY) + "><" + Hex.toHex(b.getByteArray(DATA_KEY)));
                            if (getTransport().verification == null || !getTransport().verification.equals(b.getString(VERIFICATION_KEY))) {
                                Log.e(TAG, String.format("Received intent from server, but have bad verification code: got %s but wait %s", b.getString(VERIFICATION_KEY), getTransport().verification));
                            } else {
                                getTransport().result = b.getByteArray(DATA_KEY);
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "Received intent from server, but transport is null");
                }
            } finally {
                if (getTransport() != null && getTransport().result != null) {
                    // get transport's countDownLatch and trigger it then the block will be released.
                    getTransport().waiter.countDown();
                }
            }
        }

        public void setTransport(DefaultAndroidTransport transport) {
            this.transportReference = new WeakReference<>(transport);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            receiveFromServer(context, intent);
        }
    }

    /**
     * static inner class ServerBroadcastReceiver, as server transport's BroadcastReceiver object,
     * it need to update result first, then pass data to callback to handle.
     */
    public static class ServerBroadcastReceiver extends BroadcastReceiver {
        private WeakReference<DefaultAndroidTransport> transportReference;

        private ReceiveCallback received;

        public void setReceiver(ReceiveCallback received) {
            this.received = received;
        }

        private DefaultAndroidTransport getTransport() {
            if (transportReference != null) {
                return transportReference.get();
            }
            return null;
        }

        private void receiveFromClient(Context context, Intent intent) {
            if (intent.getAction() == null || !intent.getAction().equals(CLIENT_ACTION)) {
                Log.e(TAG, "Received intent from client and wait capable intent, but got " + intent.getAction());

                return;
            }

            DefaultAndroidTransport myTransport = getTransport();

            if (transportReference != null && myTransport != null) {
                myTransport.verification = "";
                myTransport.result = null;

                Bundle b = intent.getExtras();
                if (b == null) {
                    Log.e(TAG, "Received intent from client, but bundle is empty");
                } else {
                    myTransport.verification = b.getString(VERIFICATION_KEY);
                    myTransport.result = b.getByteArray(DATA_KEY);

                    Log.i(TAG, "Received intent from client: <" + myTransport.verification + "><" + Hex.toHex(myTransport.result));

                    if (received != null) {
                        // pass data to OnReceived's callback method.
                        received.onReceived(myTransport.result);
                    }
                }
            }
        }

        public void setTransport(DefaultAndroidTransport transport) {
            this.transportReference = new WeakReference<>(transport);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            receiveFromClient(context, intent);
        }
    }
}
