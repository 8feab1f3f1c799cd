// Stand-in for the com.yeepay mPOS SDK interfaces (host-app SDK, not served): the members pos.PosManagerImpl implements and calls.
package com.yeepay.mpos.money.manager;

public interface PosManager {
    void startScan(String[] filters, long timeout);

    void stopScan();

    void connectDevice(String devAddress, long timeout);

    void disconnectDevice();

    boolean isConnected();

    void setListener(PosManagerListener listener);

    void startSwiper(int transType, String amt, int time, String traceNo);

    void cancelSwiper();

    void getPinBlock(int cardno, int time);

    void calcMac(String data);

    void showQrCode(String bill, int length);

    void updateMainKey(int keyIndex, String key);

    void updateWorkingKey(String mackey, String desKey, String pinKey);

    void getBatteryState();

    void getEncryptionData();

    void getDeviceInfo();

    void backToMposHome();
}
