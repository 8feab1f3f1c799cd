package app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import usbreader.UsbCardReaderStandIn;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B3: the USB card reader (04 04 04 packets with acks) powers the contact card on and passes APDUs. */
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

        byte[] atr = new byte[64];
        assertEquals(0, reader.powerOn(0, atr));
        assertArrayEquals(ATR, Arrays.copyOfRange(atr, 1, 1 + ATR.length));

        byte[] rapdu = new byte[256];
        int[] length = new int[1];
        assertEquals(0, reader.transmitApdu(0, UsbCardReaderStandIn.unhex(SELECT_PPSE), rapdu, length, 3000));
        assertEquals(FCI, UsbCardReaderStandIn.hex(Arrays.copyOf(rapdu, length[0])));

        // each answer is acknowledged with the sequence of its request
        assertEquals(usb.requestSequences, usb.hostAcks);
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
}
