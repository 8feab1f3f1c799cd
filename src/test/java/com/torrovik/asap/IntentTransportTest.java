package com.torrovik.asap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.exceptions.CardException;

/**
 * The Intent (broadcast) transport of the ASAP link between two apps on one device.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentTransportTest {

    private final ExecutorService client = Executors.newSingleThreadExecutor();

    @After
    public void stopClient() {
        client.shutdownNow();
    }

    /** Runs the blocking exchange off the main thread while the main looper delivers the broadcasts. */
    private byte[] exchange(DefaultAndroidTransport transport, Context context, String data, long timeout) throws Exception {
        Future<byte[]> reply = client.submit(() -> transport.exchange(context, data.getBytes(StandardCharsets.UTF_8), timeout));
        while (!reply.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return reply.get();
    }

    @Test
    public void exchangeWithNobodyListeningEndsInCardException() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DefaultAndroidTransport cashRegister = new DefaultAndroidTransport(DefaultAndroidTransport.Role.CLIENT);
        try {
            exchange(cashRegister, context, "<REQ/>", 200);
            fail("an unanswered exchange returned");
        } catch (ExecutionException expected) {
            assertEquals(CardException.class, expected.getCause().getClass());
        }
        cashRegister.stop();
    }
}
