package pos2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zfzf.depend.PosManagerDelegate;
import com.zfzf.depend.entity.CardInfoEntity;
import com.zfzf.depend.entity.CardReadEntity;
import com.zfzf.depend.entity.DeviceInfoEntity;
import com.zfzf.depend.entity.InputInfoEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import app.message2.ApduParser;
import app.qrcode.DeviceApi;
import mposreader.MposReaderStandIn;
import mposreader.ReaderOnBluetooth;

/**
 * The zfzf PosManager adapter drives an mPOS reader over the DeviceApi frames: connect, read
 * a card, key loads, PIN entry.
 */
@RunWith(RobolectricTestRunner.class)
public class PosManagerImplTest {

    /** The host app's side: records what it is told. */
    static class Delegate implements PosManagerDelegate {
        final List<String> events = new ArrayList<>();
        CardInfoEntity card;
        String input;
        int errorCode = -1;

        public void onDeviceConnected() { events.add("connected"); }
        public void onDeviceDisConnected() { events.add("disconnected"); }
        public void onReceiveErrorCode(int code, String message) { errorCode = code; events.add("error " + code + " " + message); }
        public void onGetDeviceInfo(DeviceInfoEntity info) { }
        public void onGetReadCardInfo(CardInfoEntity info) { card = info; }
        public void onGetICCardWriteback(boolean success) { }
        public void onGetReadInputInfo(String in) { input = in; }
        public void onGetCalcMacResult(String mac) { }
        public void onGetDeviceBattery(boolean sufficient) { }
        public void onAddAidSuccess() { }
        public void onAddRidSuccess() { }
        public void onCancelReadCard() { }
        public void onUpdateMasterKeySuccess() { events.add("master key"); }
        public void onUpdateWorkingKeySuccess() { events.add("work keys"); }
        public void onGenerateQRCodeSuccess() { }
        public void onUpdateFirmwareSuccess() { }
        public void onUpdateFirmwareProcess(float progress) { }
        public void onGetTransportSessionKey(String key) { }
        public void onGetCardNumber(String cardNumber) { }
        public void onSetTransactionInfoSuccess() { }
        public void onGetTransactionInfoSuccess(String info) { }
        public void onScannerResult(BluetoothDevice device) { }
    }

    final MposReaderStandIn reader = new MposReaderStandIn();
    final Delegate delegate = new Delegate();
    PosManagerImpl pos;

    static final byte[] MAIN_KEY = MposReaderStandIn.hex("0123456789ABCDEFFEDCBA9876543210");

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        PosManagerImpl.instance = null;
        pos = PosManagerImpl.getInstance(context, delegate);
        ApduParser.channel = reader;
    }

    @After
    public void tearDown() {
        ApduParser.channel = null;
        // pos2's search and disconnect call DeviceApi.stopScan, which nothing clears
        ApduParser.stopRequested = false;
        PosManagerImpl.instance = null;
    }

    static String hex(byte[] b) {
        return MposReaderStandIn.toHex(b);
    }

    /** A work key as the host sends it: encrypted under the main key, then its check value. */
    static byte[] wrapped(byte[] clear) {
        byte[] out = new byte[20];
        System.arraycopy(MposReaderStandIn.crypt(true, MAIN_KEY, clear), 0, out, 0, 16);
        System.arraycopy(MposReaderStandIn.kcv(clear), 0, out, 16, 4);
        return out;
    }

    void loadKeys(byte[] pinKey, byte[] macKey8) {
        pos.updateMasterKey(hex(MAIN_KEY) + hex(MposReaderStandIn.kcv(MAIN_KEY)));
        byte[] macKey = new byte[16];
        System.arraycopy(macKey8, 0, macKey, 0, 8);
        System.arraycopy(macKey8, 0, macKey, 8, 8);
        byte[] macEnc = MposReaderStandIn.crypt(true, MAIN_KEY, macKey);
        // 80 hex digits: PIN key (16) + KCV (4), MAC key half (8), 8 unused, MAC KCV (4)
        pos.updateWorkingKey(hex(wrapped(pinKey)) + hex(macEnc).substring(0, 16) + "0000000000000000"
                + hex(MposReaderStandIn.kcv(macKey)));
    }

    @Test
    public void connectsOverBluetoothAndReadsAChipCard() {
        ReaderOnBluetooth link = new ReaderOnBluetooth(reader);
        try {
            readsAChipCard();
            assertTrue(link.plugged());
        } finally {
            link.unplug();
            DeviceApi.disconnect();
        }
    }

    void readsAChipCard() {
        reader.card = new MposReaderStandIn.Card(2, "6228480000000000013", "2812", "220");
        pos.connect("00:11:22:33:44:55");
        assertEquals("connected", delegate.events.get(0));

        CardReadEntity request = new CardReadEntity();
        request.setTradeType(0);
        request.setTimeout(30);
        request.setAmount("1250");
        pos.readCard(request);

        CardInfoEntity card = delegate.card;
        assertNotNull(card);
        assertEquals("6228480000000000013", card.getCardNumber());
        assertEquals(1, card.getCardType());
        assertEquals("2812", card.getExpDate());
        assertTrue(card.getTrack2().startsWith("6228480000000000013D2812220"));
        assertTrue(card.getIc55Data().contains("5A0A6228480000000000013F"));
        assertEquals(reader.tusn, card.getTusn());
        assertEquals("03", card.getDeviceType());
    }

    @Test
    public void readWithoutALinkOrWithoutACardReportsAnError() {
        CardReadEntity request = new CardReadEntity();
        request.setTimeout(30);
        request.setAmount("1");
        ApduParser.channel = null;
        pos.readCard(request);
        assertEquals(11, delegate.errorCode);
        assertEquals(null, delegate.card);

        ApduParser.channel = reader;
        pos.connect("reader");
        delegate.errorCode = -1;
        reader.card = null;
        pos.readCard(request);
        assertEquals(11, delegate.errorCode);
        assertTrue(delegate.events.contains("error 11 Card timeout"));
        assertEquals(null, delegate.card);
    }

    @Test
    public void keyLoadsKeepTheLayoutAndRefuseABadCheckValue() {
        pos.connect("reader");
        pos.updateMasterKey(hex(MAIN_KEY) + "00000000");
        assertEquals(7, delegate.errorCode);

        byte[] pinKey = MposReaderStandIn.hex("11111111111111112222222222222222");
        byte[] macHalf = MposReaderStandIn.hex("3333333333333333");
        loadKeys(pinKey, macHalf);
        assertTrue(delegate.events.contains("master key"));
        assertTrue(delegate.events.contains("work keys"));
        assertArrayEquals(pinKey, reader.pinKey);
        assertEquals("33333333333333333333333333333333", hex(reader.macKey));
    }

    @Test
    public void pinEntryGivesTheEncryptedBlockOrReportsCancel() {
        pos.connect("reader");
        byte[] pinKey = MposReaderStandIn.hex("11111111111111112222222222222222");
        loadKeys(pinKey, MposReaderStandIn.hex("3333333333333333"));
        reader.pin = "1234";
        InputInfoEntity input = new InputInfoEntity();
        input.setInputType(1);
        input.setTimeout(30);
        input.setPan("6228480000000000013");
        pos.readInput(input);
        byte[] clear = MposReaderStandIn.crypt(false, pinKey, MposReaderStandIn.hex(delegate.input));
        // ISO-0: 041234FFFFFFFFFF XOR 0000 + 12 PAN digits before the check digit
        assertEquals(hex(MposReaderStandIn.hex("041234FFFFFFFFFF")), hex(xor(clear, MposReaderStandIn.hex("0000000000000001"))));

        reader.pin = null;
        delegate.input = null;
        pos.readInput(input);
        assertEquals(null, delegate.input);
        assertEquals(14, delegate.errorCode);
    }

    static byte[] xor(byte[] a, byte[] b) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) r[i] = (byte) (a[i] ^ b[i]);
        return r;
    }

    @Test
    public void batteryIsSufficientOnlyAboveLevelTwo() {
        final List<Boolean> answers = new ArrayList<>();
        pos = PosManagerImpl.getInstance(RuntimeEnvironment.getApplication(), new Delegate() {
            @Override
            public void onGetDeviceBattery(boolean sufficient) {
                answers.add(sufficient);
            }
        });
        pos.connect("reader");
        reader.battery = 3;
        pos.getBattery();
        reader.battery = 2;
        pos.getBattery();
        assertEquals(true, answers.get(0));
        assertEquals(false, answers.get(1));
    }

    @Test
    public void transportKeyComesUnderTheHostsRsaKeyFollowedByItsCheckValue() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        byte[] modulus = ((RSAPublicKey) pair.getPublic()).getModulus().toByteArray();
        byte[] unsigned = new byte[128];
        System.arraycopy(modulus, modulus.length - 128, unsigned, 0, 128);
        final List<String> keys = new ArrayList<>();
        pos = PosManagerImpl.getInstance(RuntimeEnvironment.getApplication(), new Delegate() {
            @Override
            public void onGetTransportSessionKey(String key) {
                keys.add(key);
            }
        });
        pos.connect("reader");
        pos.fetchTransportKey(hex(unsigned));
        String answer = keys.get(0);
        assertEquals(264, answer.length());
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        byte[] transportKey = rsa.doFinal(MposReaderStandIn.hex(answer.substring(0, 256)));
        assertArrayEquals(reader.transportKey, transportKey);
        assertEquals(hex(MposReaderStandIn.kcv(transportKey)), answer.substring(256));
    }

    @Test
    public void aLostReaderIsReportedToTheLatestDelegate() {
        Delegate current = new Delegate();
        pos = PosManagerImpl.getInstance(RuntimeEnvironment.getApplication(), current);
        pos.connect("reader");
        reader.open = false;
        pos.getDeviceInfo();
        assertTrue(current.events.contains("disconnected"));
    }

    @Test
    public void disconnectClosesTheReaderLink() {
        pos.connect("reader");
        pos.disconnect();
        assertFalse(reader.open);
        assertFalse(pos.isConnected());
        assertTrue(delegate.events.contains("disconnected"));
    }

    @Test
    public void searchReportsFoundReadersAndStopsAfterItsTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        final List<String> found = new ArrayList<>();
        pos = PosManagerImpl.getInstance(app, new Delegate() {
            @Override
            public void onScannerResult(BluetoothDevice device) {
                found.add(device.getAddress());
            }
        });
        pos.searchDevices(5);
        assertTrue(adapter.isDiscovering());
        Intent intent = new Intent(BluetoothDevice.ACTION_FOUND);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:55"));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:11:22:33:44:55", found.get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(adapter.isDiscovering());
    }
}
