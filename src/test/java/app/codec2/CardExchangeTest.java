package app.codec2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ex.trans.api.jni.JFun;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import apdu.ApduRequest;
import apdu.ApduResponse2;
import app.codec5.ByteArrays;
import app.codec5.IniUtil;
import app.terminal.CardReader;
import com.torrovik.common.APDUCommand;
import bytecodec.CodecFacade;
import keymanager.DeviceKeyManager;
import keymanager.P30CryptoDevice;

/**
 * P30 pin pad path: APDUs through PiccApi / IccCard, BCD timestamps, the INI store and byte helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class CardExchangeTest {
    private byte[] received;

    @After
    public void tearDown() {
        JFun.piccCard = null;
        JFun.iccCard = null;
    }

    @Test
    public void contactlessApduReachesCardAndResponseIsParsed() {
        JFun.piccCard = new JFun.Card() {
            public byte[] atr() {
                return new byte[]{1, 2, 3, 4};
            }

            public byte[] transmit(byte[] apdu) {
                received = apdu;
                return new byte[]{0x6F, 0x01, (byte) 0x90, 0x00};
            }
        };
        PiccApi.piccOpenEx();
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00, 0x00};
        ApduRequest request = new ApduRequest();
        request.setPayload(select);
        ApduResponse2 response = new ApduResponse2();
        PiccApi.piccIsoCommandEx(request, response);
        assertArrayEquals(select, received);
        assertEquals(1, response.status);
        assertEquals(2, response.dataLength);
        assertArrayEquals(new byte[]{0x6F, 0x01}, Arrays.copyOf(response.data, 2));
        assertEquals((byte) 0x90, response.sw1);
        assertEquals(0, response.sw2);
    }

    @Test
    public void contactApduWithoutCardFails() {
        ApduRequest request = new ApduRequest();
        request.setPayload(new byte[]{0x00, (byte) 0x84, 0x00, 0x00, 0x08});
        ApduResponse2 response = new ApduResponse2();
        IccCard.isoCommand(0, request, response);
        assertNotEquals(1, response.status);
    }

    @Test
    public void timestampDifferenceCrossesLeapDay() {
        byte[] earlier = {0x20, 0x24, 0x02, 0x28, 0x23, 0x59, 0x59};
        byte[] later = {0x20, 0x24, 0x03, 0x01, 0x00, 0x00, 0x01};
        byte[] diff = new byte[4];
        assertEquals(-1, BcdCodec.compareTimestamps(earlier, later, diff));
        assertArrayEquals(new byte[]{(byte) 0x82, 0x51, 0x01, 0x00}, diff); // 86402 s
        assertEquals(0, BcdCodec.compareTimestamps(later, later, diff));
    }

    @Test
    public void iniValueSurvivesReload() throws Exception {
        File ini = File.createTempFile("pinpad", ".ini");
        ini.delete();
        IniUtil.config = null;
        IniUtil.setValue(ini.getPath(), "pinpad", "baud", "38400");
        IniUtil.config = null;
        assertEquals("38400", IniUtil.getValue(ini.getPath(), "pinpad", "baud"));
    }

    @Test
    public void iniValueIsReadFromTheFileAsked() throws Exception {
        File first = File.createTempFile("pinpad", ".ini");
        File second = File.createTempFile("printer", ".ini");
        Files.write(second.toPath(), "[pinpad]\nbaud=9600\n".getBytes());
        IniUtil.config = null;
        IniUtil.setValue(first.getPath(), "pinpad", "baud", "38400");
        assertEquals("9600", IniUtil.getValue(second.getPath(), "pinpad", "baud"));
    }

    @Test
    public void cutFromStoresSeparatorIndex() {
        byte[] location = new byte[4];
        byte[] rest = ByteArrays.cutFromAndStore("AB=CD".getBytes(), '=', location);
        assertArrayEquals("=CD".getBytes(), rest);
        assertArrayEquals(new byte[]{2, 0, 0, 0}, location);
    }

    @Test
    public void contactlessOnlyReaderDetectsTappedCard() throws Exception {
        JFun.piccCard = new JFun.Card() {
            public byte[] atr() {
                return new byte[]{1, 2, 3, 4};
            }

            public byte[] transmit(byte[] apdu) {
                received = apdu;
                return new byte[]{(byte) 0x90, 0x00};
            }
        };
        DeviceKeyManager keys = DeviceKeyManager.instance;
        CardReader reader = new CardReader(new P30CryptoDevice(null));
        DeviceKeyManager.instance = keys; // the singleton stays as other tests find it
        reader.enable(false, false, true);
        assertTrue(reader.ctlsCardTapped());
        // a command whose data runs to 128 bytes and more goes to the card whole
        APDUCommand command = new APDUCommand();
        command.setIns((byte) 0xDA);
        command.setLc(200);
        assertEquals(0, reader.exchangeAPDU(command));
        assertArrayEquals(command.buildArrayFromCommand(true), received);
        reader.disable();
    }

    @Test
    public void encryptBlockSendsTheApduToTheCardInTheSlot() {
        JFun.iccCard = new JFun.Card() {
            public byte[] atr() {
                return new byte[]{0x3B, 0x00};
            }

            public byte[] transmit(byte[] apdu) {
                received = apdu;
                return new byte[]{0x6F, 0x01, (byte) 0x90, 0x00};
            }
        };
        byte[] select = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00, 0x00};
        byte[] out = new byte[7];
        CodecFacade.encryptBlock((byte) 0, select, out);
        assertArrayEquals(select, received);
        assertArrayEquals(new byte[]{1, 0, 2, 0x6F, 0x01, (byte) 0x90, 0x00}, out);
    }
}
