/*
 * Callable that passes its transport and message to the static UsbPilotTransport.flushOutgoingTask
 * when called, and always returns null.
 */
package cashbox3;

import java.util.concurrent.Callable;

final class TerminalWriteTask implements Callable {
    private final UsbPilotTransport transport;
    private final String message;

    TerminalWriteTask(UsbPilotTransport transport, String message) {
        this.transport = transport;
        this.message = message;
    }

    public final Object call() {
        UsbPilotTransport.flushOutgoingTask(this.transport, this.message);
        return null;
    }
}
