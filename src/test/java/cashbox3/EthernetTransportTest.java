package cashbox3;

import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sdk.common.CashboxSettings;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EthernetTransportTest {

    @Test
    public void twoRequestsInOneSegmentAreBothAnswered() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        EthernetTransport transport = new EthernetTransport(new Gson().fromJson(
                "{\"tcpIpPort\":\"" + Integer.toHexString(port) + "\"}", CashboxSettings.EthernetSettings.class));
        transport.setHandler(request -> (request + ";").getBytes(StandardCharsets.UTF_8));
        Thread server = new Thread(transport);
        server.start();

        Socket client = null;
        for (int i = 0; client == null && i < 50; i++) {
            try {
                client = new Socket("127.0.0.1", port);
            } catch (java.net.ConnectException e) {
                Thread.sleep(100);
            }
        }
        try {
            client.setSoTimeout(5000);
            OutputStream out = client.getOutputStream();
            out.write("{a}\0{b}\0".getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = client.getInputStream();
            StringBuilder answers = new StringBuilder();
            while (answers.length() < 8) {
                int b = in.read();
                if (b == -1)
                    break;
                answers.append((char) b);
            }
            String got = answers.toString();
            assertTrue(got, got.equals("{a};{b};") || got.equals("{b};{a};"));
        } finally {
            client.close();
            transport.onStop();
            server.join(5000);
        }
    }
}
