package welrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.hex.ExtensionsKt;
import app.terminal2.CardScheme;
import app.terminal2.PilotOperation;
import device.mdc.MasterCallCommandInputOutput;
import device.mdc.MasterCallCommandParser;
import device.mdc.MdcRequest;
import device.mdc.MdcRequestParser;
import device.mdc.MdcType;
import device.mdc.MmCommand;

/**
 * Byte layouts of the Pilot protocol: the transaction record, the master-call frames and the
 * transaction request.
 */
public class PilotLayoutTest {

    @Test
    public void transactionRecordKeepsItsTrailingFieldsThroughSerializeAndParse() throws Exception {
        PilotTrxCommandOutput sent = new PilotTrxCommandOutput("3030", "AUTH01", "RRN", "5", "4111", "2612",
                "", "1501", "1230", true, "T1", "VISA", "HASH", "", CardScheme.AUTO, 9,
                PilotOperation.PIL_OT_REFUND, 250, 99000, "F1F2", 3);

        PilotTrxCommandOutput back = PilotTrxCommandOutputKt.parsePilotTrxCommandOutput(sent.serialize());

        assertEquals("00", back.getResultExecution());
        assertEquals("AUTH01 ", back.getAuthorizationCode());
        assertTrue(back.isCardOfSber());
        assertEquals(9, back.getRequestId());
        assertEquals(PilotOperation.PIL_OT_REFUND, back.getOperationTypeCompleted());
        assertEquals(250, back.getAmountOperation());
        assertEquals(99000, back.getFullAmount());
        assertEquals("F1F2", back.getFlags());
        assertEquals(3, back.getLoyaltyId());
    }

    @Test
    public void masterCallFrameEncodesAndParsesBack() throws Exception {
        MasterCallCommandInputOutput frame = new MasterCallCommandInputOutput(MmCommand.MMCMD_WRITE, MdcType.MDC_PRINTER, "\u0000", 5, "HELLO");

        String hex = frame.encode();

        assertEquals("0301000005" + "48454C4C4F", hex);
        assertEquals(frame, MasterCallCommandParser.parse(hex));
    }

    @Test
    public void transactionRequestCarriesOperationValueNumberAndOriginal() throws Exception {
        String hex = ExtensionsKt.intToHexPadded(PilotOperation.PIL_OT_CANCEL.code, 1) + ExtensionsKt.intToHexPadded(1500, 4)
                + ExtensionsKt.intToHexPadded(7, 4) + ExtensionsKt.stringToHex("T-0042", 6, false);

        MdcRequest request = MdcRequestParser.parse(hex);

        assertEquals(PilotOperation.PIL_OT_CANCEL, MdcRequestParser.parseOperation(hex));
        assertEquals(1500, request.trn);
        assertEquals(7, request.receiptNum);
        assertEquals("T-0042", request.origTrn);
    }
}
