package app.pilot.command;

import android.util.Log;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import ariapilot.WelraDor;
import app.log.Logger;
import app.terminal2.PilotOperation;
import cashbox.CashboxBase;
import cashbox.Converter;
import com.sdk.common.CashboxSettings;
import device.mdc.MdcRequestParser;
import kotlin.collections.CollectionsKt;

/**
 * Cashbox of the Pilot protocol (ARIAPILOT): each request text read from the port is parsed as an
 * MDC transaction request and handed to the command of its operation; the command's frames are
 * the answer. Operations without a command are answered by NoOpCommand.
 */
public class PilotRequestHandler extends CashboxBase {
    public static final String LOG_TAG = PilotRequestHandler.class.getName();

    private final Map<PilotOperation, WelraDor> commands = new EnumMap<>(PilotOperation.class);
    private final WelraDor noOp = new NoOpCommand();

    public PilotRequestHandler() {
        commands.put(PilotOperation.PIL_OT_PURCH, new SaleCommand());
        commands.put(PilotOperation.PIL_OT_REFUND, new RefundCommand());
        commands.put(PilotOperation.PIL_OT_CANCEL, new VoidCommand());
        commands.put(PilotOperation.PIL_OT_CLOSEDAY, new ReconciliationCommand());
        commands.put(PilotOperation.PIL_OT_REPORT, new ReportCommand());
        super.setHandler((Converter<String, List<String>>) this::handleRequest);
    }

    private List<String> handleRequest(String data) {
        try {
            WelraDor command = commands.get(MdcRequestParser.parseOperation(data));
            return (command != null ? command : noOp).execute(MdcRequestParser.parse(data), listener);
        } catch (Exception ex) {
            Logger.getInstance().error(LOG_TAG, Log.getStackTraceString(ex));
            return CollectionsKt.emptyList();
        }
    }

    @Override
    public CashboxSettings.ECRSettings.CashRegisterProtocol getSettings() {
        return CashboxSettings.ECRSettings.CashRegisterProtocol.ARIAPILOT;
    }
}
