package device.control;

/**
 * A callback interface that returns the result of executing a method.
 * <p>
 * When the method execution completes, {@link #onResult(DeviceInfo)} is called with
 * the execution result.
 */
public interface ResultCallback {
    /**
     * The method called when an execution result is returned.
     *
     * @param result Execution result
     */
    void onResult(DeviceInfo result);
}
