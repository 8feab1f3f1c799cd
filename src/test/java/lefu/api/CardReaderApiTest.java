package lefu.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import app.message2.ApduParser;
import app.qrcode.DeviceApi;
import comm2.CommBluetooth;
import mposreader.MposReaderStandIn;
import mposreader.StreamEnd;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The LeFu reader API over the Bluetooth link (comm2.CommBluetooth) to the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderApiTest {
    static final String MAC = "00:11:22:33:44:55";
    static final String PAN = "6228480402564890018";
    static final byte[] MAIN_KEY = MposReaderStandIn.hex("0123456789ABCDEFFEDCBA9876543210");
    static final byte[] PIN_KEY = MposReaderStandIn.hex("11111111111111112222222222222222");

    final MposReaderStandIn reader = new MposReaderStandIn();
    StreamEnd end;

    MposReaderStandIn.Card chipCard() {
        MposReaderStandIn.Card card = new MposReaderStandIn.Card(2, PAN, "2512", "220");
        card.tags.put("9F26", "1122334455667788");
        card.tags.put("9F36", "0042");
        return card;
    }

    @After
    public void tearDown() {
        if (end != null) end.stop();
        DeviceApi.disconnect();
    }

    /** A listener that keeps the first callback it gets (or "error n text"). */
    static <T> T record(Class<T> type, AtomicReference<Object> got) {
        return type.cast(java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, args) -> {
            if (m.getDeclaringClass() == Object.class) return m.invoke(got, args);
            got.compareAndSet(null, m.getName().equals("onError") ? "error " + args[0] + " " + args[1]
                    : args == null ? m.getName() : args[0]);
            return null;
        }));
    }

    @Test
    public void connectsOverBluetoothWaitsForTheChipCardAndReadsItThroughPboc() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        CardReaderApi api = new CardReaderApi(app);
        DeviceInfo info = new DeviceInfo();
        info.setSerial(MAC);
        AtomicReference<Object> connected = new AtomicReference<>();
        api.connectDevice(WorkMode.MODE_DUPLEX, info, record(ExitListener.class, connected));
        assertEquals("onExit", connected.get());

        BluetoothSocket socket = ((CommBluetooth) ApduParser.channel).socket;
        ShadowBluetoothSocket link = shadowOf(socket);
        end = StreamEnd.attach(reader, link.getOutputStreamSink(), link.getInputStreamFeeder());
        reader.card = chipCard();

        AtomicReference<Object> cardType = new AtomicReference<>();
        api.waitForCard(CardReadMode.MAGNETIC_IC_CARD, "1000", "Pay", 30, record(ResultListener2.class, cardType));
        assertEquals(CardType.IC_CARD, cardType.get());

        EmvTransaction transaction = new EmvTransaction();
        transaction.amount = "1000";
        transaction.online = true;
        AtomicReference<Object> details = new AtomicReference<>();
        AtomicReference<Object> icData = new AtomicReference<>();
        api.startPboc(transaction, record(CardDetailsListener.class, details), record(PbocListener.class, icData));
        CardDetails card = (CardDetails) details.get();
        assertEquals("2512", card.expireDate);
        assertEquals("01", card.panSerial);
        assertEquals(PAN + "D2512220" + "0000000000", card.track2);
        String tlv = MposReaderStandIn.toHex(((IcCardData) icData.get()).data);
        assertTrue(tlv, tlv.contains("9F26081122334455667788"));
        assertEquals(PAN, api.lastResult);
    }

    @Test
    public void searchShowsTheReadersFoundNearbyThenClearsTheList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        CardReaderApi api = new CardReaderApi(app);
        List<Object> shown = new CopyOnWriteArrayList<>();
        DisplayController list = new DisplayController() {
            public void clearDisplay() {
                shown.add("cleared");
            }

            public void showDevice(DeviceInfo device) {
                shown.add(device.getModel() + " " + device.getSerial());
            }
        };
        Thread search = new Thread(() -> api.searchDevices(list, false, true, 1000));
        search.start();
        while (!BluetoothAdapter.getDefaultAdapter().isDiscovering() && search.isAlive()) {
            Thread.sleep(5);
        }
        BluetoothDevice nearby = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(nearby).setName("MP-0001");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, nearby));
        while (search.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("MP-0001 " + MAC, "cleared"), shown);
    }

    /** As on a device: enable() only starts turning the adapter on, and no discovery starts before it is on. */
    @Implements(BluetoothAdapter.class)
    public static class ShadowTurningOnAdapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            setState(BluetoothAdapter.STATE_TURNING_ON);
            return true;
        }

        @Implementation
        protected boolean startDiscovery() {
            return isEnabled() && super.startDiscovery();
        }
    }

    @Test
    @Config(shadows = ShadowTurningOnAdapter.class)
    public void searchWithBluetoothOffDiscoversOnceTheAdapterIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        CardReaderApi api = new CardReaderApi(app);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        DisplayController list = new DisplayController() {
            public void clearDisplay() {
            }

            public void showDevice(DeviceInfo device) {
            }
        };
        Thread search = new Thread(() -> api.searchDevices(list, false, true, 2000));
        search.start();
        while (adapter.getState() != BluetoothAdapter.STATE_TURNING_ON && search.isAlive()) {
            Thread.sleep(5);
        }
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        while (!adapter.isDiscovering() && search.isAlive()) {
            Thread.sleep(5);
        }
        assertTrue(adapter.isDiscovering());
        search.join();
    }

    /** The rest runs on the reader stand-in as the link itself (no socket): the rules, not the link. */
    CardReaderApi direct() {
        CardReaderApi api = new CardReaderApi(RuntimeEnvironment.getApplication());
        reader.connect("");
        ApduParser.channel = reader;
        ApduParser.stopFlag = false;
        return api;
    }

    @Test
    public void icDataGetsTag9F34AppendedOnlyWhenTheCardGaveNone() {
        CardReaderApi api = direct();
        EmvTransaction transaction = new EmvTransaction();
        AtomicReference<Object> icData = new AtomicReference<>();

        reader.card = chipCard();
        api.startPboc(transaction, record(CardDetailsListener.class, new AtomicReference<>()), record(PbocListener.class, icData));
        String tlv = MposReaderStandIn.toHex(((IcCardData) icData.get()).data);
        assertTrue(tlv, tlv.endsWith("9F34033F0000"));

        reader.card = chipCard();
        reader.card.tags.put("9F34", "1E0300");
        icData.set(null);
        api.startPboc(transaction, record(CardDetailsListener.class, new AtomicReference<>()), record(PbocListener.class, icData));
        tlv = MposReaderStandIn.toHex(((IcCardData) icData.get()).data);
        assertTrue(tlv, tlv.contains("9F34031E0300"));
        assertTrue(tlv, !tlv.contains("3F0000"));
    }

    @Test
    public void keysTravelAsTwoHalvesWithTheirCheckValueAndTheReaderRefusesAWrongOne() {
        CardReaderApi api = direct();
        AtomicReference<Object> got = new AtomicReference<>();
        api.installMasterKey((byte) 0, concat(MAIN_KEY, MposReaderStandIn.kcv(MAIN_KEY)), record(OpenListener.class, got));
        assertEquals("onOpen", got.get());
        assertArrayEquals(MAIN_KEY, reader.mainKey);

        byte[] encrypted = MposReaderStandIn.crypt(true, MAIN_KEY, PIN_KEY);
        got.set(null);
        api.installPinKey((byte) 1, concat(encrypted, MposReaderStandIn.kcv(PIN_KEY)), record(StopListener.class, got));
        assertEquals("onStop", got.get());
        assertArrayEquals(PIN_KEY, reader.pinKey);

        got.set(null);
        byte[] wrong = MposReaderStandIn.kcv(MAIN_KEY);
        api.installMacKey((byte) 2, concat(encrypted, wrong), record(TimeoutListener.class, got));
        assertTrue(String.valueOf(got.get()), String.valueOf(got.get()).startsWith("error"));
        assertNull(reader.macKey);

        // the PIN the host gives comes back as an ISO-0 block under the PIN key, formed with the last card number
        api.lastResult = PAN;
        got.set(null);
        api.getEncryptedPinBlock("1234", record(SignListener.class, got));
        byte[] clear = MposReaderStandIn.crypt(false, PIN_KEY, (byte[]) got.get());
        assertEquals("041234FFFFFFFFFF", xorHex(clear, MposReaderStandIn.hex("0000" + PAN.substring(6, 18))));
    }

    @Test
    public void readingEmvTagsWithNoFilterReportsTheErrorWhenTheReaderIsNotThere() {
        CardReaderApi api = new CardReaderApi(RuntimeEnvironment.getApplication());
        ApduParser.channel = null;
        AtomicReference<Object> got = new AtomicReference<>();
        api.readEmvTags(null, record(EmvDataCallback.class, got));
        assertTrue(String.valueOf(got.get()), String.valueOf(got.get()).startsWith("error"));
    }

    static String xorHex(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) r[i] = (byte) (a[i] ^ b[i]);
        return MposReaderStandIn.toHex(r);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
