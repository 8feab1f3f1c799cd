package app.pilot.command;

import static org.junit.Assert.assertEquals;

import com.sdk.common.entities.EcrResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.command.EcrCommand;
import app.hex.ExtensionsKt;
import app.receipt2.TransactionType;
import app.terminal2.PilotOperation;
import cashbox.Converter;
import device.mdc.MasterCallCommandInputOutput;
import device.mdc.MasterCallCommandParser;
import device.mdc.MdcType;
import device.mdc.MmCommand;
import welrador.PilotTrxCommandOutput;
import welrador.PilotTrxCommandOutputKt;

/**
 * The Pilot (MDC) protocol: a purchase request of the cash register runs as a terminal command
 * and is answered by the transaction record and the receipt print frames.
 */
@RunWith(RobolectricTestRunner.class)
public class PilotProtocolTest {

    @Test
    public void purchaseRunsOnTheTerminalAndIsAnsweredWithRecordAndSlip() throws Exception {
        List<EcrCommand> commands = new ArrayList<>();
        PilotRequestHandler cashbox = new PilotRequestHandler();
        cashbox.setListener(command -> {
            commands.add(command);
            EcrResult result = new EcrResult();
            result.setSuccess(true);
            result.setApprovalCode("123456");
            result.setRrn("000011112222");
            result.setReceipt("PURCHASE 15.00");
            result.setExtDeviceDateTime("261215 101500");
            return result;
        });
        // operation 1 (purchase), value 1500, request 7
        String request = ExtensionsKt.intToHexPadded(PilotOperation.PIL_OT_PURCH.code, 1)
                + ExtensionsKt.intToHexPadded(1500, 4) + ExtensionsKt.intToHexPadded(7, 4);

        @SuppressWarnings("unchecked")
        List<String> frames = ((Converter<String, List<String>>) cashbox.getHandler()).transform(request);

        assertEquals(1, commands.size());
        assertEquals(TransactionType.SALE.code, commands.get(0).getOperation());
        assertEquals(Long.valueOf(1500), commands.get(0).getAmount());
        assertEquals(4, frames.size());
        PilotTrxCommandOutput record = PilotTrxCommandOutputKt.parsePilotTrxCommandOutput(frames.get(0));
        assertEquals("123456 ", record.getAuthorizationCode());
        assertEquals(7, record.getRequestId());
        assertEquals(PilotOperation.PIL_OT_PURCH, record.getOperationTypeCompleted());
        assertEquals(1500, record.getAmountOperation());
        assertEquals("2026", record.getDateOperation());
        assertEquals("1015", record.getTimeOperation());
        MasterCallCommandInputOutput write = MasterCallCommandParser.parse(frames.get(2));
        assertEquals(MmCommand.MMCMD_WRITE, write.getInstructionCode());
        assertEquals(MdcType.MDC_PRINTER, write.getDeviceCode());
        assertEquals(MmCommand.MMCMD_CLOSE, MasterCallCommandParser.parse(frames.get(3)).getInstructionCode());
    }

    @Test
    public void aVoidWithoutOriginalFailsWithoutBlockingTheNextVoid() throws Exception {
        List<EcrCommand> commands = new ArrayList<>();
        Converter<String, List<String>> handler = approvingHandler(commands);
        String request = ExtensionsKt.intToHexPadded(PilotOperation.PIL_OT_CANCEL.code, 1)
                + ExtensionsKt.intToHexPadded(1500, 4) + ExtensionsKt.intToHexPadded(7, 4);

        assertEquals(0, handler.transform(request).size());
        List<String> frames = handler.transform(request + ExtensionsKt.stringToHex("T-0042", 6, false));

        assertEquals(1, commands.size());
        assertEquals(TransactionType.VOID.code, commands.get(0).getOperation());
        assertEquals("T-0042", commands.get(0).getOrigTrn());
        assertEquals(3, frames.size());
        assertEquals(PilotOperation.PIL_OT_REFUND, PilotTrxCommandOutputKt.parsePilotTrxCommandOutput(frames.get(0)).getOperationTypeCompleted());
    }

    @Test
    public void closeDayIsAnsweredWithACloseDayRecord() throws Exception {
        List<EcrCommand> commands = new ArrayList<>();
        String request = ExtensionsKt.intToHexPadded(PilotOperation.PIL_OT_CLOSEDAY.code, 1)
                + ExtensionsKt.intToHexPadded(0, 4) + ExtensionsKt.intToHexPadded(10, 4);

        List<String> frames = approvingHandler(commands).transform(request);

        assertEquals(TransactionType.RECONCILIATION.code, commands.get(0).getOperation());
        PilotTrxCommandOutput record = PilotTrxCommandOutputKt.parsePilotTrxCommandOutput(frames.get(0));
        assertEquals(PilotOperation.PIL_OT_CLOSEDAY, record.getOperationTypeCompleted());
    }

    /** The cash register's handler, whose terminal approves each command it is given and keeps it in commands. */
    @SuppressWarnings("unchecked")
    private static Converter<String, List<String>> approvingHandler(List<EcrCommand> commands) {
        PilotRequestHandler cashbox = new PilotRequestHandler();
        cashbox.setListener(command -> {
            commands.add(command);
            EcrResult result = new EcrResult();
            result.setSuccess(true);
            result.setExtDeviceDateTime("261215 101500");
            return result;
        });
        return (Converter<String, List<String>>) cashbox.getHandler();
    }
}
