// Stand-in for the BLE client library's connect options (BluetoothKit-style BleConnectOptions):
// scan and connect timeouts in ms, retries, built through ConnectParamsBuilder.
package options;

public class ConnectParams {
    public final int binderType;
    public final int scanTimeout;
    public final int connectRetry;
    public final int connectTimeout;

    public ConnectParams(ConnectParamsBuilder builder) {
        binderType = builder.binderType;
        scanTimeout = builder.scanTimeout;
        connectRetry = builder.connectRetry;
        connectTimeout = builder.connectTimeout;
    }

    public static class ConnectParamsBuilder {
        public int binderType;
        public int scanTimeout = 10000;
        public int connectRetry;
        public int connectTimeout = 30000;
    }
}
