package lefu.api;

/**
 * EmvCallback subinterface delivering a CardInfo2 track holder through onInfo.
 */
public interface InfoListener extends EmvCallback {
    void onInfo(CardInfo2 info);
}
