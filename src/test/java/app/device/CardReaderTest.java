package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import usbreader.UsbCardReaderStandIn;
import usbreader.UsbLinkStandIn;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import comm.frame.Transport;
import protocol.Frame;
import protocol.FrameCodec;
import protocol.Packet2;
import protocol.Packet2Codec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** The USB card reader (04 04 04 packets with acks) powers the contact card on and passes APDUs. */
@RunWith(RobolectricTestRunner.class)
public class CardReaderTest {
    static final byte[] ATR = UsbCardReaderStandIn.unhex("3B6800000073C84013009000");
    static final String SELECT_PPSE = "00A404000E325041592E5359532E444446303100";
    static final String FCI = "6F10840E325041592E5359532E44444630319000";

    @Test
    public void powersTheCardOnAndExchangesAnApduAckingEachAnswer() {
        UsbCardReaderStandIn usb = new UsbCardReaderStandIn();
        usb.card = new UsbCardReaderStandIn.Card(ATR);
        usb.card.answers.put(SELECT_PPSE, FCI);
        CardReader reader = new CardReader();
        assertEquals(0, reader.open(usb));

        powersOnAndSelects(reader);

        // each answer is acknowledged with the sequence of its request
        assertEquals(usb.requestSequences, usb.hostAcks);
        reader.close();
    }

    /** The card answers its power-on with its ATR and the PPSE selection with its FCI. */
    private static void powersOnAndSelects(CardReader reader) {
        byte[] atr = new byte[64];
        assertEquals(0, reader.powerOn(0, atr));
        assertArrayEquals(ATR, Arrays.copyOfRange(atr, 1, 1 + ATR.length));
        byte[] rapdu = new byte[256];
        int[] length = new int[1];
        assertEquals(0, reader.transmitApdu(0, UsbCardReaderStandIn.unhex(SELECT_PPSE), rapdu, length, 3000));
        assertEquals(FCI, UsbCardReaderStandIn.hex(Arrays.copyOf(rapdu, length[0])));
    }

    /** The host's USB wire (Robolectric's takes bulk data out only): bulk OUT goes to the device, bulk IN comes from it. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbWire extends ShadowUsbDeviceConnection {
        static UsbLinkStandIn device;

        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            return device.available() == 0;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return endpoint.getDirection() == UsbConstants.USB_DIR_OUT ? device.send(buffer, length) : device.read(buffer, length);
        }
    }

    @Test
    @Config(shadows = UsbWire.class)
    public void opensThroughUsbSerialHelperAndReadsTheCard() {
        UsbCardReaderStandIn usb = new UsbCardReaderStandIn();
        usb.card = new UsbCardReaderStandIn.Card(ATR);
        usb.card.answers.put(SELECT_PPSE, FCI);
        UsbWire.device = usb;
        UsbInterface comm = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_COMM, 2, 1);
        comm.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 16)});
        UsbInterface data = new UsbInterface(1, 0, null, UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new UsbEndpoint[]{new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new UsbInterface[]{comm, data});
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(new UsbDevice.Builder(
                "/dev/bus/usb/001/002", 0x294A, 0x3101, 2, 0, 0, null, null, "1.0", new UsbConfiguration[]{configuration},
                "1", false, false, false, false, false).build(new IUsbSerialReader.Default()), true);

        CardReader reader = new CardReader();
        assertEquals(0, reader.connect(context));
        powersOnAndSelects(reader);
        reader.close();
    }

    @Test
    public void answersWithAnotherSequenceOrABadCrcAreNeitherTakenNorAcked() {
        for (int broken = 0; broken < 2; broken++) {
            UsbCardReaderStandIn usb = new UsbCardReaderStandIn();
            usb.card = new UsbCardReaderStandIn.Card(ATR);
            usb.sequenceShift = broken == 0 ? 1 : 0;
            usb.breakCrc = broken == 1;
            CardReader reader = new CardReader();
            assertEquals(0, reader.open(usb));
            byte[] rapdu = new byte[256];
            assertEquals(-1, reader.transmitApdu(0, UsbCardReaderStandIn.unhex(SELECT_PPSE), rapdu, new int[1], 500));
            assertEquals(0, usb.hostAcks.size());
            reader.close();
        }
    }

    @Test
    public void aScanTheReaderRefusesIsReportedToTheCaller() throws Exception {
        UsbCardReaderStandIn usb = new UsbCardReaderStandIn() {
            @Override
            public synchronized int send(byte[] data, int len) {
                Packet2 refusal = new Packet2(0);
                refusal.type = 1;
                refusal.version = 4;
                refusal.channel = 3;
                refusal.sequence = new Packet2Codec(0).decode(Arrays.copyOf(data, len)).sequence;
                refusal.command = '0';
                refusal.subCommand = '1';
                for (byte b : new Packet2Codec(0).encode(refusal)) toHost.add(b);
                return len;
            }
        };
        CardReader reader = new CardReader();
        assertEquals(0, reader.open(usb));
        int[] result = {1};
        assertEquals(0, reader.startScan(30, (code, data) -> result[0] = code));
        for (int i = 0; i < 30 && result[0] == 1; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(-1, result[0]);
        reader.close();
    }

    /** CardReader2: while another listener keeps the frame reader running, an answer sent at once still reaches the exchange. */
    @Test
    public void cardReader2ExchangeGetsAnAnswerThatComesAtOnce() throws Exception {
        Frame answer = new Frame(0);
        answer.tag = 0x46;
        answer.data = new byte[]{0x55};
        CountDownLatch dispatched = new CountDownLatch(1);
        byte[][] line = new byte[1][];
        Transport device = new Transport() {
            public int send(byte[] data, int len) {
                line[0] = new FrameCodec(0).encode(answer);
                try {
                    dispatched.await(2, TimeUnit.SECONDS); // the answer has gone out to the listeners
                } catch (InterruptedException e) {
                    return -1;
                }
                return len;
            }

            public synchronized int read(byte[] buf, int len) {
                byte[] data = line[0] == null ? new byte[0] : line[0];
                line[0] = null;
                System.arraycopy(data, 0, buf, 0, data.length);
                return data.length;
            }

            public int available() {
                return 0;
            }

            public void reset() {
            }

            public void close() {
            }
        };
        CardReader2 reader = new CardReader2();
        assertEquals(0, reader.open(device));
        reader.channel.addListener(data -> dispatched.countDown());
        BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        reader.transmit(0, CardReader2.newFrame(reader, (byte) 0x12, (byte) 0xDB, new byte[]{}), 1000,
                (result, data) -> results.add(result));
        assertEquals(Integer.valueOf(0), results.poll(5, TimeUnit.SECONDS));
        reader.close();
    }
}
