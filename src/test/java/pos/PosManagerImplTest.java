package pos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.yeepay.mpos.money.manager.PosManagerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.message2.ApduParser;

/** The yeepay PosManager adapter answers every device call with a result or an error. */
@RunWith(RobolectricTestRunner.class)
public class PosManagerImplTest {

    @After
    public void tearDown() {
        ApduParser.channel = null;
    }

    @Test
    public void aDeviceInfoReadThatFailsIsReportedAsAnError() throws Exception {
        PosManagerImpl pos = new PosManagerImpl(RuntimeEnvironment.getApplication());
        final List<String> calls = new ArrayList<>();
        pos.setListener((PosManagerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{PosManagerListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                }));
        // an open link that takes no frame
        ApduParser.channel = new ApduParser.Channel() {
            public int write(byte[] data, int offset, int length) { return -1; }
            public int read(byte[] data, int offset, int length) { return -1; }
            public void clearBuffer() { }
            public boolean isOpen() { return true; }
            public void init(Context context) { }
            public boolean connect(String address) { return true; }
            public void close() { }
        };
        pos.getDeviceInfo();
        long until = System.currentTimeMillis() + 5000;
        while (calls.isEmpty() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("[onError 999]", calls.toString());
    }
}
