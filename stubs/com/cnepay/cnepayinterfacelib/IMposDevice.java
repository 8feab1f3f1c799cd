// Stand-in for the CNEPay mPOS SDK interface library (com.cnepay.cnepayinterfacelib): the reader device interface an SDK adapter implements.
package com.cnepay.cnepayinterfacelib;

import android.content.Context;

public interface IMposDevice {
    void initDevice(Context context);

    void setDebug(boolean debug);

    void connectDevice(String macAddr, String deviceName, ConnectDeviceListener listener);

    void closeDevice(CloseDeviceListener listener);

    void setDeviceLoseListener(DeviceLoseListener listener);

    void fetchDevInfo(FetchDevInfoListener listener);

    void displayLines(DisplayLineBean bean, DisplayLinesListener listener);

    void waitCard(SwipeCardBean bean, WaitCardListener listener);

    void readCipher(ReadCipherListener listener);

    void readIc(ReadICListener listener);

    void inputPin(InputPinBean bean, InputPinListener listener);

    void onLineICProcess(CallbackPBOCData data, OnLineICProcessListener listener);

    void stopPboc(PbocStopListener listener);

    void updateWorkingKey(WorkKeyData workKeyData, UpdateWorkingKeyListener listener);

    void calculateMac(String data, CalculateMacListener listener);

    void updateAids(String[] aids, UpdateICPublicKeyListener listener);

    void updateRids(String[] rids, UpdateICPublicKeyListener listener);

    void stopDevice();

    void release();
}
