package com.torrovik.cardterminal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlvBuilder;
import com.sdk.common.CashboxSettingsLoader;
import com.integration.multihal.MainActivity;
import com.google.gson.JsonObject;
import com.sdk.common.logics.common.staterouter.StateRouter;

import devicemanager.K10Devices;
import dordetix.TerminalFactory;
import dordetix.TerminalType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import app.service.TestNetwork;
import aria.host.AriaHostStandIn;
import app.hex.ExtensionsKt;
import app.receipt2.TransactionType;
import app.pilot.command.PrintSlipCommand;
import app.terminal2.PilotOperation;
import welrador.PilotTrxCommandOutput;
import welrador.PilotTrxCommandOutputKt;

/**
 * From the start: with a MAIN.TLV that names a COM link with the Pilot protocol, a sale, a refund, a void and
 * a close-day of the cash register at the other end of the terminal's serial line each reach the host once, with their
 * operation (and amount), and each is answered on the line with its own record.
 */
@RunWith(RobolectricTestRunner.class)
public class PilotCashRegisterTest {

    /** The cash register's end of the terminal's serial line. */
    interface Line {
        void send(byte[] data) throws IOException;

        byte[] received();
    }

    /** On the P2000L the line is a device file: a pseudo terminal at its path, whose other end the cash register holds. */
    static final class PtyLine implements Line, AutoCloseable {
        private static final String RELAY = "import os,pty,select,sys,tty\n"
                + "m,s=pty.openpty();tty.setraw(s);p=sys.argv[1]\n"
                + "os.path.lexists(p) and os.unlink(p);os.symlink(os.ttyname(s),p)\n"
                + "try:\n"
                + " os.write(1,b'R')\n"
                + " while True:\n"
                + "  for f in select.select([0,m],[],[])[0]:\n"
                + "   d=os.read(f,4096)\n"
                + "   if not d: sys.exit()\n"
                + "   os.write(m if f==0 else 1,d)\n"
                + "finally: os.unlink(p)\n";
        private final Process relay;
        private final ByteArrayOutputStream in = new ByteArrayOutputStream();

        PtyLine(String device) throws IOException {
            relay = new ProcessBuilder("python3", "-c", RELAY, device).redirectErrorStream(true).start();
            InputStream out = relay.getInputStream();
            if (out.read() != 'R') throw new IOException("no pseudo terminal at " + device);
            Thread reader = new Thread(() -> {
                try {
                    for (int b; (b = out.read()) != -1; ) {
                        synchronized (in) {
                            in.write(b);
                        }
                    }
                } catch (IOException ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        @Override
        public void send(byte[] data) throws IOException {
            relay.getOutputStream().write(data);
            relay.getOutputStream().flush();
        }

        @Override
        public byte[] received() {
            synchronized (in) {
                return in.toByteArray();
            }
        }

        @Override
        public void close() throws Exception {
            relay.getOutputStream().close();
            relay.waitFor();
        }
    }

    /** A Pilot request frame; {@code origTrn}, the original transaction of a void, follows as text. */
    private static byte[] request(PilotOperation operation, int amount, int number, String origTrn) throws IOException {
        String request = ExtensionsKt.intToHexPadded(operation.code, 1) + ExtensionsKt.intToHexPadded(amount, 4)
                + ExtensionsKt.intToHexPadded(number, 4) + ExtensionsKt.stringToHex(origTrn, origTrn.length(), false);
        return ("\u0002" + request + "\u0003").getBytes(StandardCharsets.US_ASCII);
    }

    /** MAIN.TLV where the host's CHECK_FILES puts it: the Pilot protocol on COM port {@code port}, 9600 8N1. */
    private static void placeMainTlv(Context context, int port) throws IOException {
        byte[] main = new BerTlvBuilder()
                .addBerTlv(new BerTlvBuilder(new BerTag(CashboxSettingsLoader.EcrSettingKey.ECR_SETTINGS.getCode()))
                        .addHex(new BerTag(CashboxSettingsLoader.EcrSettingKey.CASH_REGISTER_PROTOCOL.getCode()), "03")
                        .addHex(new BerTag(CashboxSettingsLoader.EcrSettingKey.COMMUNICATION_TYPE.getCode()), "01").buildTlv())
                .addBerTlv(new BerTlvBuilder(new BerTag(CashboxSettingsLoader.ComUsbSettingKey.COM_USB_SETTINGS.getCode()))
                        .addIntAsHex(new BerTag(CashboxSettingsLoader.ComUsbSettingKey.PORT_NUMBER_ON_TERMINAL.getCode()), port, 1)
                        .addText(new BerTag(CashboxSettingsLoader.ComUsbSettingKey.BAUDRATE.getCode()), "2580")
                        .addHex(new BerTag(CashboxSettingsLoader.ComUsbSettingKey.NUMBER_OF_BITS.getCode()), "08")
                        .addHex(new BerTag(CashboxSettingsLoader.ComUsbSettingKey.PARTY.getCode()), "00")
                        .addHex(new BerTag(CashboxSettingsLoader.ComUsbSettingKey.STOP_BITS.getCode()), "00").buildTlv())
                .buildArray();
        CashboxServiceTest.placeMainTlv(context, main);
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static void operations(TerminalType type, int port, Line line) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        placeMainTlv(context, port);
        Thread network = TestNetwork.ethernetOnly(context);
        ServiceController<CashboxService> service = null;
        try (AriaHostStandIn host = CashboxServiceTest.approvingHost()) {
            context.getSharedPreferences(MainActivity.PREFERENCES, Context.MODE_PRIVATE).edit()
                    .putString(MainActivity.KEY_TERMINAL_TYPE, type.name())
                    .putString(MainActivity.KEY_ARIA_HOST, host.getHost())
                    .putString(MainActivity.KEY_ARIA_PORT, String.valueOf(host.getPort()))
                    .putString(MainActivity.KEY_CA_HOST, host.getHost())
                    .commit();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> StateRouter.getInstance().getInitLogic().isInit());
            CashboxServiceTest.behindTheOnboarding(context);
            service = CashboxServiceTest.startUpScreen();

            // sale, refund, void and close-day, each sent once the answer before it has ended (its printer close frame)
            String close = new PrintSlipCommand("").getCloseCommand().encode();
            Object[][] operations = {{PilotOperation.PIL_OT_PURCH, 1500, 7, "", TransactionType.SALE},
                    {PilotOperation.PIL_OT_REFUND, 700, 8, "", TransactionType.REFUND},
                    {PilotOperation.PIL_OT_CANCEL, 1500, 9, "000000000007", TransactionType.VOID},
                    {PilotOperation.PIL_OT_CLOSEDAY, 0, 10, "", TransactionType.RECONCILIATION}};
            for (int i = 0; i < operations.length; i++) {
                Object[] op = operations[i];
                line.send(request((PilotOperation) op[0], (Integer) op[1], (Integer) op[2], (String) op[3]));
                int answers = i + 1;
                CashboxServiceTest.whileServing(main, service, () -> frames(line).stream().filter(close::equals).count() >= answers);
            }
            // a second answer to one request would follow at once
            Thread.sleep(500);

            // each answer's first frame is its operation's record, with the host's approval
            List<String> frames = frames(line);
            List<JsonObject> ecr = CashboxServiceTest.ecrCommands(host);
            List<PilotTrxCommandOutput> records = new ArrayList<>();
            for (int i = 0; i < frames.size(); i++) {
                if (i == 0 || frames.get(i - 1).equals(close)) records.add(PilotTrxCommandOutputKt.parsePilotTrxCommandOutput(frames.get(i)));
            }
            assertEquals(operations.length, records.size());
            assertEquals(operations.length, ecr.size());
            for (int i = 0; i < operations.length; i++) {
                assertEquals(operations[i][2], records.get(i).getRequestId());
                assertEquals("654321 ", records.get(i).getAuthorizationCode());
                assertEquals(String.valueOf(((TransactionType) operations[i][4]).code), ecr.get(i).get("ECR_OP").getAsString());
            }
            assertEquals("1500", ecr.get(0).get("ECR_AMT").getAsString());
            assertEquals("700", ecr.get(1).get("ECR_AMT").getAsString());
        } finally {
            if (service != null) service.destroy();
            network.interrupt();
        }
    }

    /** The frames on the line so far, each after its EOT. */
    private static List<String> frames(Line line) {
        List<String> frames = new ArrayList<>(Arrays.asList(new String(line.received(), StandardCharsets.US_ASCII).split("\u0004")));
        frames.remove(0);
        return frames;
    }

    @After
    public void tearDown() {
        // the next start selects its terminal afresh
        TerminalFactory.getInstance().clearTerminal();
    }

    @Test
    public void pilotOperationsOverTheK10SerialLine() throws Exception {
        K10Devices.reset();
        K10Devices.SerialPort port = K10Devices.get().serialPort;
        operations(TerminalType.CENTERM_K10, 0, new Line() {
            @Override
            public void send(byte[] data) {
                port.feed(data);
            }

            @Override
            public byte[] received() {
                synchronized (port) {
                    return port.written.toByteArray();
                }
            }
        });
    }

    @Test
    public void pilotOperationsOverTheP2000LSerialLine() throws Exception {
        // the device's model names its serial device, /dev/ttyGS<port>
        ShadowBuild.setModel("P2000L");
        try (PtyLine line = new PtyLine("/dev/ttyGS9")) {
            operations(TerminalType.SMART_PEAK_P2000L, 9, line);
        }
    }
}
