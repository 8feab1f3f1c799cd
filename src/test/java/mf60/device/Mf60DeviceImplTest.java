package mf60.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.cnepay.cnepayinterfacelib.CardInfo;
import com.cnepay.cnepayinterfacelib.ConnectDeviceListener;
import com.cnepay.cnepayinterfacelib.InputPinBean;
import com.cnepay.cnepayinterfacelib.InputPinListener;
import com.cnepay.cnepayinterfacelib.ReadICListener;
import com.cnepay.cnepayinterfacelib.SwipeCardBean;
import com.cnepay.cnepayinterfacelib.UpdateWorkingKeyListener;
import com.cnepay.cnepayinterfacelib.WaitCardListener;
import com.cnepay.cnepayinterfacelib.WorkKeyData;

import app.message2.ApduParser;
import app.qrcode.DeviceApi;
import comm2.CommBluetooth;
import mposreader.MposReaderStandIn;
import mposreader.StreamEnd;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The MF60 adapter (CNEPay IMposDevice) finds the reader by its Bluetooth name and reads a chip card. */
@RunWith(RobolectricTestRunner.class)
public class Mf60DeviceImplTest {
    static final String MAC = "00:11:22:33:44:66";
    static final String NAME = "MF60-0001";
    static final String PAN = "6228480402564890018";
    static final byte[] MAIN_KEY = MposReaderStandIn.hex("0123456789ABCDEFFEDCBA9876543210");
    static final byte[][] WORK_KEYS = {MposReaderStandIn.hex("11111111111111112222222222222222"),
            MposReaderStandIn.hex("33333333333333334444444444444444"), MposReaderStandIn.hex("55555555555555556666666666666666")};

    final MposReaderStandIn reader = new MposReaderStandIn();
    StreamEnd end;

    @After
    public void tearDown() {
        if (end != null) end.stop();
        DeviceApi.disconnect();
        Mf60DeviceImpl.instance = null;
    }

    /** The adapter answers on the main thread; runs it until the answer is there. */
    static Object await(AtomicReference<Object> got) throws InterruptedException {
        long until = System.currentTimeMillis() + 30000;
        while (got.get() == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return got.get();
    }

    @Test
    public void connectsByNameLoadsWorkKeysAndReadsTheChipCardWithPin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = adapter.getRemoteDevice(MAC);
        shadowOf(paired).setName(NAME);
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));

        Mf60DeviceImpl mf60 = Mf60DeviceImpl.getInstance(app);
        mf60.initDevice(app);
        AtomicReference<Object> got = new AtomicReference<>();
        mf60.connectDevice(MAC, NAME, new ConnectDeviceListener() {
            public void openSucc() {
                got.set("open");
            }

            public void openFail(int code, String message) {
                got.set("fail " + message);
            }
        });
        assertEquals("open", await(got));
        assertEquals(MAC, ((CommBluetooth) ApduParser.channel).device.getAddress());
        ShadowBluetoothSocket link = shadowOf(((CommBluetooth) ApduParser.channel).socket);
        end = StreamEnd.attach(reader, link.getOutputStreamSink(), link.getInputStreamFeeder());
        reader.mainKey = MAIN_KEY;
        reader.card = new MposReaderStandIn.Card(2, PAN, "2512", "220");
        reader.card.tags.put("9F26", "1122334455667788");
        reader.pin = "123456";

        // three key parts, each [key under the main key][check value]; the reader takes them with the third
        for (int type = 1; type <= 3; type++) {
            WorkKeyData part = new WorkKeyData();
            part.type = type;
            part.data = new byte[20];
            System.arraycopy(MposReaderStandIn.crypt(true, MAIN_KEY, WORK_KEYS[type - 1]), 0, part.data, 0, 16);
            System.arraycopy(MposReaderStandIn.kcv(WORK_KEYS[type - 1]), 0, part.data, 16, 4);
            AtomicReference<Object> loaded = new AtomicReference<>();
            mf60.updateWorkingKey(part, new UpdateWorkingKeyListener() {
                public void onSuccess() {
                    loaded.set("ok");
                }

                public void onError(int code, String message) {
                    loaded.set("error " + code);
                }
            });
            assertEquals("ok", await(loaded));
        }
        assertEquals(MposReaderStandIn.toHex(WORK_KEYS[0]), MposReaderStandIn.toHex(reader.pinKey));

        SwipeCardBean swipe = new SwipeCardBean();
        swipe.supportPayType = 1;
        swipe.amount = "1000";
        swipe.timeout = 30;
        AtomicReference<Object> cardType = new AtomicReference<>();
        mf60.waitCard(swipe, new WaitCardListener() {
            public void onSuccess(int type) {
                cardType.set(type);
            }

            public void onError(int code, String message) {
                cardType.set(message);
            }
        });
        assertEquals(0, await(cardType));

        AtomicReference<Object> ic = new AtomicReference<>();
        mf60.readIc(new ReadICListener() {
            public void onSuccess(CardInfo cardInfo) {
                ic.set(cardInfo);
            }

            public void onError(int code, String message) {
                ic.set(message);
            }
        });
        CardInfo card = (CardInfo) await(ic);
        assertTrue(card.getCardNo(), card.getCardNo().startsWith(PAN));
        assertTrue(card.getIcData(), card.getIcData().contains("9F26081122334455667788"));

        InputPinBean pinBean = new InputPinBean();
        pinBean.timeout = 60;
        pinBean.cardNum = PAN;
        AtomicReference<Object> pin = new AtomicReference<>();
        mf60.inputPin(pinBean, new InputPinListener() {
            public void onSuccess(CardInfo cardInfo) {
                pin.set(cardInfo.getPass());
            }

            public void onError(int code, String message) {
                pin.set(message);
            }
        });
        byte[] block = MposReaderStandIn.hex((String) await(pin));
        byte[] clear = MposReaderStandIn.crypt(false, WORK_KEYS[0], block);
        byte[] panField = MposReaderStandIn.hex("0000" + PAN.substring(6, 18));
        for (int i = 0; i < 8; i++) clear[i] ^= panField[i];
        assertEquals("06123456FFFFFFFF", MposReaderStandIn.toHex(clear));
    }
}
