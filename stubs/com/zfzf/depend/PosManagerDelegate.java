// Stand-in for the zfzf mPOS SDK callback interface com.zfzf.depend.PosManagerDelegate (not available here): what the host app is told.
package com.zfzf.depend;

import android.bluetooth.BluetoothDevice;

import com.zfzf.depend.entity.CardInfoEntity;
import com.zfzf.depend.entity.DeviceInfoEntity;

public interface PosManagerDelegate {
    void onDeviceConnected();

    void onDeviceDisConnected();

    void onReceiveErrorCode(int code, String message);

    void onGetDeviceInfo(DeviceInfoEntity info);

    void onGetReadCardInfo(CardInfoEntity info);

    void onGetICCardWriteback(boolean success);

    void onGetReadInputInfo(String input);

    void onGetCalcMacResult(String mac);

    void onGetDeviceBattery(boolean sufficient);

    void onAddAidSuccess();

    void onAddRidSuccess();

    void onCancelReadCard();

    void onUpdateMasterKeySuccess();

    void onUpdateWorkingKeySuccess();

    void onGenerateQRCodeSuccess();

    void onUpdateFirmwareSuccess();

    void onUpdateFirmwareProcess(float progress);

    void onGetTransportSessionKey(String key);

    void onGetCardNumber(String cardNumber);

    void onSetTransactionInfoSuccess();

    void onGetTransactionInfoSuccess(String info);

    void onScannerResult(BluetoothDevice device);
}
