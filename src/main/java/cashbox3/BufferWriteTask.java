/*
 * Defers one SerialTransport.handleRequest call on the given StringBuilder as a Callable for an
 * executor; call yields null and lets any exception propagate.
 */
package cashbox3;

import java.util.concurrent.Callable;

// Task that hands a buffer to the serial transport
public final class BufferWriteTask implements Callable {
    public final StringBuilder buffer;
    public final SerialTransport writer;

    public BufferWriteTask(SerialTransport serialTransport, StringBuilder stringBuilder) {
        this.writer = serialTransport;
        this.buffer = stringBuilder;
    }

    @Override
    public final Object call() throws Exception {
        this.writer.handleRequest(this.buffer);
        return null;
    }
}
