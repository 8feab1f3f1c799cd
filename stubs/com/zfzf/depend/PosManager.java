// Stand-in for the zfzf mPOS SDK interface com.zfzf.depend.PosManager (not available here): the calls a host app makes on a reader adapter.
package com.zfzf.depend;

import com.zfzf.depend.entity.CardReadEntity;
import com.zfzf.depend.entity.EMVOnlineData;
import com.zfzf.depend.entity.InputInfoEntity;

public interface PosManager {
    void connect(String deviceMac);

    void disconnect();

    void getDeviceInfo();

    void searchDevices(int timeout);

    void readCard(CardReadEntity cardReadEntity);

    void writeBackIcCard(EMVOnlineData emvOnlineData);

    void readInput(InputInfoEntity inputInfoEntity);

    void calcMac(String macData);

    void getBattery();

    void addAid(String aidData);

    void addRid(String ridData);

    void cancelReadCard();

    void updateMasterKey(String masterKeyData);

    void updateWorkingKey(String workingKeyData);

    void generateQrCode(int timeout, String amount);

    void updateFirmware(String filePath);

    void clearTransactionInfo();

    void setTransactionInfo(String transactionData);

    void fetchTransportKey(String rsaKey);

    void notifyCardNumber(int temp);

    void ignoreError(int errorId, String errorStr);
}
