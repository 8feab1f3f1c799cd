// Stand-in for the com.lk.qf.pay mPOS SDK (outside host-app SDK, not served): only what app.mpos.BluetoothMPos uses.
package com.lk.qf.pay.mpos;

import com.lk.qf.pay.callback.*;

/** The reader as the host app drives it. */
public interface YLMPOS {
    void loadAid(String[] aids, LoadAidListener listener);

    void loadCapk(String[] capks, LoadCapkListener listener);

    void loadWorkKey(int index, int type, int mode, String key, LoadWorkKeyListener listener);

    int getConnectionState();

    void getCardInfo(int type, byte minLength, int cardModes, int tradeType, int amount, int timeout, GetCardInfoListener listener);

    void getPinblock(int type, int timeout, int minLength, int keyIndex, int maxLength, String cardNo, GetPinblockListener listener);

    void loadMainKey(int index, int type, int mode, String key, LoadMainKeyListener listener);

    void des3Encrypt(int index, int mode, String data, Des3EncryptListener listener);

    void loadAWorkKey(int index, int type, String key, LoadAWorkKeyListener listener);

    void cancelOperate(CancelOperateListener listener);

    void disconnect(DisconnectMPosListener listener);

    void getDateTime(GetMPosDateTimeListener listener);

    void getElectricity(GetMPosElectricityListener listener);

    void getDeviceInfo(GetMPosInfoListener listener);

    void getStatus(MPosStatusListener listener);

    void connect(String address, ConnectListener listener);
}
