package app.qrcode;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** DeviceApi calls queued by name report through the one listener. */
@RunWith(RobolectricTestRunner.class)
public class CallDispatcherTest {

    @Test
    public void aCallThatCannotBeMadeStillReachesTheListener() throws Exception {
        final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        CallDispatcher dispatcher = new CallDispatcher();
        dispatcher.setListener((name, result) -> results.add(name + " " + result));
        try {
            // beep takes two ints; the boxed Integers find no such method
            dispatcher.invokeAsync("beep", 100, 2000);
            Object result = results.poll(5, TimeUnit.SECONDS);
            assertTrue(String.valueOf(result), String.valueOf(result).startsWith("beep java.lang.NoSuchMethodException"));
        } finally {
            dispatcher.executor.shutdown();
        }
    }
}
