// Stand-in for the reader's end of a byte-stream link (a Bluetooth RFCOMM socket, a serial line):
// a thread takes the bytes the host wrote to the link, hands them to the reader stand-in, and
// writes the reader's answer frames back into the link for the host to read.
package mposreader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamEnd implements Runnable {
    final MposReaderStandIn reader;
    final InputStream fromHost;
    final OutputStream toHost;
    volatile boolean running = true;
    final Thread thread;

    StreamEnd(MposReaderStandIn reader, InputStream fromHost, OutputStream toHost) {
        this.reader = reader;
        this.fromHost = fromHost;
        this.toHost = toHost;
        thread = new Thread(this, "mpos reader");
        thread.setDaemon(true);
    }

    /** Plugs the reader into a link: fromHost carries what the host writes, toHost what it reads. */
    public static StreamEnd attach(MposReaderStandIn reader, InputStream fromHost, OutputStream toHost) {
        reader.open = true;
        StreamEnd end = new StreamEnd(reader, fromHost, toHost);
        end.thread.start();
        return end;
    }

    @Override
    public void run() {
        byte[] buf = new byte[1024];
        try {
            while (running) {
                int n = fromHost.read(buf);
                if (n < 0) break;
                reader.write(buf, 0, n);
                int m;
                while ((m = reader.read(buf, 0, buf.length)) > 0) toHost.write(buf, 0, m);
                toHost.flush();
            }
        } catch (IOException e) {
            // the link was closed
        }
    }

    public void stop() {
        running = false;
        thread.interrupt();
    }
}
