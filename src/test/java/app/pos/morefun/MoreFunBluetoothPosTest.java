package app.pos.morefun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elink.sdk.YLBasePos;
import com.elink.sdk.callback.CalcMacListener;
import com.elink.sdk.callback.GetDateTimeListener;
import com.elink.sdk.callback.LoadMainKeyListener;
import com.elink.sdk.callback.OpenDeviceListener;
import com.elink.sdk.callback.WaitingCardListener;
import com.elink.sdk.entity.YLBackCardData;
import com.elink.sdk.entity.YLDeviceBaseInfo;
import com.elink.sdk.entity.YLSwipCardInfo;
import com.elink.sdk.enums.YLCardType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.message2.ApduParser;
import mposreader.MposReaderStandIn;

/**
 * The MoreFun (elink YLBasePos) adapter opens the reader and reads a card; each call runs on
 * the adapter's worker and answers on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreFunBluetoothPosTest {

    final MposReaderStandIn reader = new MposReaderStandIn();
    final List<Object> answers = new ArrayList<>();
    YLBasePos pos;

    @Before
    public void setUp() {
        MoreFunBluetoothPos.instance = null;
        pos = new MoreFunBluetoothPos().a(RuntimeEnvironment.getApplication());
        ApduParser.channel = reader;
    }

    @After
    public void tearDown() {
        ApduParser.channel = null;
        MoreFunBluetoothPos.instance = null;
    }

    /** Runs the main looper until the worker's answer has come back (or 5 s pass). */
    void awaitAnswers(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (answers.size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, answers.size());
    }

    void open() throws InterruptedException {
        YLDeviceBaseInfo info = new YLDeviceBaseInfo();
        info.setDeviceIndentifier("00:11:22:33:44:55");
        pos.p(info, new OpenDeviceListener() {
            public void openDeviceSucc() { answers.add("open"); }
            public void onError(int code, String message) { answers.add("open failed"); }
        });
        awaitAnswers(answers.size() + 1);
    }

    @Test
    public void opensTheReaderAndReadsACard() throws InterruptedException {
        reader.card = new MposReaderStandIn.Card(2, "6228480000000000013", "2812", "220");
        open();
        assertEquals("open", answers.get(0));

        YLSwipCardInfo request = new YLSwipCardInfo();
        request.setTimeout(30);
        request.setMoneyNum("1250");
        pos.s(request, new WaitingCardListener() {
            public void onWaitingCardSucc(YLBackCardData data) { answers.add(data); }
            public void onError(int code, String message) { answers.add("read failed"); }
        });
        awaitAnswers(2);
        YLBackCardData card = (YLBackCardData) answers.get(1);
        assertEquals(YLCardType.ICC, card.getYlCardType());
        assertEquals("6228480000000000013", card.getEmvProgressData().getYlPan());
        assertEquals("2812", card.getEmvProgressData().getCardExpired());
        assertTrue(card.getEmvProgressData().getTlv().contains("82027C00"));
        assertTrue(card.getTrackDataInfo().getSecondTrack().startsWith("6228480000000000013D2812"));
    }

    @Test
    public void mainKeyWithAWrongCheckValueIsRefusedAndMacNeedsKeys() throws InterruptedException {
        open();
        String key = "0123456789ABCDEFFEDCBA9876543210";
        pos.y(key + "00000000", new LoadMainKeyListener() {
            public void onLoadMasterKeySucc() { answers.add("loaded"); }
            public void onError(int code, String message) { answers.add("refused"); }
        });
        awaitAnswers(2);
        assertEquals("refused", answers.get(1));

        pos.y(key + MposReaderStandIn.toHex(MposReaderStandIn.kcv(MposReaderStandIn.hex(key))), new LoadMainKeyListener() {
            public void onLoadMasterKeySucc() { answers.add("loaded"); }
            public void onError(int code, String message) { answers.add("refused"); }
        });
        awaitAnswers(3);
        assertEquals("loaded", answers.get(2));

        pos.w("payload", new CalcMacListener() {
            public void onCalcMacSucc(byte[] mac) { answers.add(mac); }
            public void onError(int code, String message) { answers.add("no mac"); }
        });
        awaitAnswers(4);
        assertEquals("no mac", answers.get(3));

        reader.macKey = MposReaderStandIn.hex("33333333333333333333333333333333");
        pos.w("payload", new CalcMacListener() {
            public void onCalcMacSucc(byte[] mac) { answers.add(mac); }
            public void onError(int code, String message) { answers.add("no mac"); }
        });
        awaitAnswers(5);
        assertNotNull((byte[]) answers.get(4));
        assertEquals(8, ((byte[]) answers.get(4)).length);
    }

    @Test
    public void dateTimeComesFromTheReadersClock() throws InterruptedException {
        open();
        reader.clock = "20261216013000";
        pos.j(new GetDateTimeListener() {
            public void onGetDateTimeSucc(String dateTime) { answers.add(dateTime); }
        });
        awaitAnswers(2);
        assertEquals("20261216013000", answers.get(1));
    }
}
