package app.auth.session;

import com.torrovik.asap.protocol.HostData;

import sdk.exceptions.SdkException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Blocks a caller until response host data is delivered or a timeout
 * expires. Only one exchange may be in flight at a time.
 */
public class ExchangeWaiter {

    public CountDownLatch latch;
    public final Object lock = new Object();
    public HostData request = null, response = null;

    /**
     * Returns the host data of the exchange in flight,
     * or null if no exchange is in flight.
     */
    public HostData getRequest() {
        return this.request;
    }

    /**
     * Performs a blocking exchange: stores the request, blocks the
     * caller until a response arrives or the timeout expires,
     * then returns the delivered response.
     *
     * @param request host data of the exchange
     * @param millis  maximum time to wait, in milliseconds
     * @return the delivered host data
     * @throws SdkException if an exchange is already in flight
     *                      or no response arrived in time
     */
    public HostData exchange(HostData request, long millis) throws SdkException {
        synchronized (lock) {
            // Checked under the lock. request is cleared after every wait, timeouts included, so the
            // next exchange can start.
            if (this.request != null) {
                throw new SdkException("only one command execute", 0);
            }
            // A fresh latch per exchange. deliverResponse needs an exchange to have started first,
            // since the latch starts null.
            this.latch = new CountDownLatch(1);
            // Clears any response that arrived after an earlier exchange timed out.
            response = null;
            this.request = request;
        }
        // The boolean result is ignored; the outcome is decided by whether a response is present.
        awaitResponse(millis);
        synchronized (lock) {
            this.request = null;
        }
        // A response delivered after the wait ended but before this read is still returned.
        HostData result = response;
        if (result == null) {
            throw new SdkException("timeout", 0);
        }
        return result;
    }

    /**
     * Delivers the response and unblocks the thread waiting in
     * {@link #exchange}.
     *
     * @param message the response host data
     */
    public void deliverResponse(HostData message) {
        synchronized (lock) {
            this.response = message;
            // The exchange is answered: a poll that comes before the waiting thread wakes must not get it again.
            this.request = null;
            latch.countDown();
        }
    }

    public final boolean awaitResponse(long millis) {
        boolean timeout = true;
        long start = System.currentTimeMillis();
        try {
            latch.await(millis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ie) {
            // Restores the interrupt flag. The exchange then ends early and throws "timeout"
            // unless a response is already present.
            Thread.currentThread().interrupt();
        }
        // Example: with millis = 120000 and a release after 5000 ms, 5000 < 120000 gives false,
        // meaning no timeout.
        if ((System.currentTimeMillis() - start) < millis) {
            timeout = false;
        }
        return timeout;
    }
}
