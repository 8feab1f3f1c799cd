package cashbox3;

import java.util.concurrent.Callable;

/**
 * Callable for ThreadPoolExecutor. Create output task for handle received data
 * from Cashbox Protocol handler.
 */
final class UsbWriteTask implements Callable {
    private final UsbTransport transport;
    private final String message;

    UsbWriteTask(UsbTransport transport, String message) {
        this.transport = transport;
        this.message = message;
    }

    /**
     * Exceptions from handleRequest, including write failures, go into the task's Future, not the
     * reading thread.
     */
    public final Object call() throws Exception {
        this.transport.handleRequest(message);
        return null;
    }
}
