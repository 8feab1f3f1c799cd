/*
 * Terminal device contract that combines lifecycle and status checks, DeviceParam-keyed
 * parameters, cryptographic checks on byte arrays, a clock, and access to the card reader,
 * printer, parameter store and transfer callback. Parameters travel as strings, one at a time
 * through getParam and setParam or in bulk as maps through getParams and setParams.
 */
package config3;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface PosDevice {
    boolean verifySignature(byte[] signature, byte[] pin);

    void connect();

    boolean checkMac(byte[] mac);

    boolean isReady();

    byte[] encrypt(byte[] cardInfo);

    String getParam(DeviceParam param);

    boolean isOpen();

    ParamStore getStore();

    boolean checkKey(KeyType2 keyType, byte[] keyIndex, byte[] key);

    int getStatus();

    void setDate(Date date);

    Map<DeviceParam, String> getParams(List<DeviceParam> params);

    boolean isPrinting();

    void setParam(DeviceParam param, String value);

    boolean isBusy();

    Date getDate();

    String getSerialNumber();

    CardReader getCardReader();

    boolean isConnected();

    void reset();

    boolean verifyData(byte[] data);

    Printer getPrinter();

    TransferCallback getCallback();

    byte[] decrypt(byte[] cardInfo);

    void setParams(Map<DeviceParam, String> params);

    boolean verifyHash(byte[] signature, byte[] pin);
}
