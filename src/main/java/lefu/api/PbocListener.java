package lefu.api;

public interface PbocListener extends EmvCallback {
    void onIcCardData(IcCardData data);
}
