package emv2;

/**
 * Outcome of a card check started by EmvKernelWrapper.startCheckCard.
 */
public interface EmvCallback {

    void onStop();

    void onError(int code, String message);

    void setKernelListener(TrackData2 trackData);

    void onReset();
}
