package ariapilot;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

import app.cashbox2.CashboxCallbacks;

/**
 * One Pilot command: runs the request (through the cashbox listener when it needs the terminal)
 * and returns the hex frames to send back, in order.
 */
public interface WelraDor {
    List<String> execute(ResolverHolder request, CashboxCallbacks.CashboxListener listener) throws IOException, ParseException;
}
