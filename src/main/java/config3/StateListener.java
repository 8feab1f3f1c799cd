/*
 * Lifecycle events plus TransactionInfo notifications when records are added, updated or removed.
 */
package config3;

public interface StateListener {
    void onIdle();

    void onRecordAdded(TransactionInfo total);

    void onStart();

    void onUpdate(TransactionInfo progress);

    void onFinish();

    void onRecordRemoved(TransactionInfo param);

    void onPause();

    void onResume();
}
