// Stand-in for the com.lk.qf.pay mPOS SDK (outside host-app SDK, not served): only what app.mpos.BluetoothMPos uses.
package com.lk.qf.pay.callback;

public interface LoadCapkListener {
}
