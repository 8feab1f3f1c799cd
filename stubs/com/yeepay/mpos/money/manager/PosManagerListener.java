// Stand-in for the com.yeepay mPOS SDK interfaces (host-app SDK, not served): the members pos.PosManagerImpl implements and calls.
package com.yeepay.mpos.money.manager;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.Map;

public interface PosManagerListener {
    void onBackMposHome(boolean ok);

    void onBatteryElectricity(String state);

    void onDetectedCard(int cardType);

    void onDevQrcode(boolean shown);

    void onDeviceConnected();

    void onDeviceConnectedFailed();

    void onDeviceDisconnected();

    void onDeviceListRefresh(List<BluetoothDevice> devices);

    void onEncryptPin(String pinBlock);

    void onEncryptionData(String terminalType, String snNumber, String randomFactor, String encryptionResult, String appVersion);

    void onError(int errorCode);

    void onNeedInsertICCard();

    void onPBOCSecondResult(String result);

    void onPinMac(String mac, String macRandom);

    void onPressCancelKey();

    void onReturnCardInfo(Map<String, String> cardInfo);

    void onReturnDeviceInfo(Map<String, String> deviceInfo);

    void onTimeout();

    void onUpdateMasterKey(boolean ok);

    void onUpdateWorkingKey(boolean ok);

    void onWaitingForCardSwipe();
}
