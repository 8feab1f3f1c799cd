package callback;

/**
 * Receives the events of a PBOC / EMV run (app.pboc.EventDispatcher): what is the event code
 * (0 error, 6 PIN request, 8 transaction result, 14 application confirm, ...), arg1 and arg2 its
 * values (an Intent, a code, a text or a flag, depending on the event).
 */
public interface EventListener {
    void onEvent(int what, Object arg1, Object arg2);
}
