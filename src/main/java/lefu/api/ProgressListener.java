package lefu.api;

/**
 * EmvCallback subinterface reporting progress as a single int value.
 */
public interface ProgressListener extends EmvCallback {
    void onProgress(int value);
}
