package com.selderix.sdk.scanner.listener;

/** Result of a barcode scan of InnerScannerImpl / InnerScannerCustomImpl. */
public interface ScannerListener {
    void onSuccess(String data);

    void onError(int errorCode, String message);

    void onCancel();

    void onTimeout();
}
