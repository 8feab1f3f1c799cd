package lefu.api;

/**
 * Does not extend BaseListener, so implementers get no onError callback.
 */
public interface StatusListener2 {
    void onCode(int paramInt);

    void onText(String paramString);

    void onInfo(String paramString);
}
