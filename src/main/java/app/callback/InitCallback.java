package app.callback;

/**
 * Told when an initialisation (ServiceManager.forceinit) has finished.
 */
public interface InitCallback {
    void onInitFinished();
}
