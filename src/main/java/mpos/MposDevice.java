package mpos;

import app.card.result.CardInfo2;
import app.card.result.NameItem;
import app.codec3.ByteUtil;
import app.qrcode.DeviceApi;
import config3.CardReader;
import config3.DeviceParam;
import config3.KeyType2;
import config3.ParamStore;
import config3.PosDevice;
import config3.Printer;
import config3.TransferCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The reader MposDriver connected, seen as a config3.PosDevice: its parameters, clock, serial
 * number and state come from the reader over DeviceApi, its card reader is the chip card in the
 * reader. The reader has no printer or host-side crypto of its own; those members are not offered.
 */
public class MposDevice implements PosDevice {
    public final String name;
    public final DeviceParamHelper params = new DeviceParamHelper();

    public MposDevice(String name) {
        this.name = name;
    }

    @Override
    public void connect() {
        DeviceApi.connect(name == null ? "" : name);
    }

    @Override
    public boolean isConnected() {
        return DeviceApi.isConnected();
    }

    @Override
    public boolean isOpen() {
        return DeviceApi.isConnected();
    }

    @Override
    public boolean isReady() {
        return DeviceApi.isConnected();
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public boolean isPrinting() {
        return false;
    }

    @Override
    public int getStatus() {
        return DeviceApi.isConnected() ? 0 : -1;
    }

    @Override
    public void reset() {
        DeviceApi.resetDevice();
    }

    @Override
    public String getParam(DeviceParam param) {
        return params.getParameter(param);
    }

    @Override
    public void setParam(DeviceParam param, String value) {
        params.setParameter(param, value);
    }

    @Override
    public Map<DeviceParam, String> getParams(List<DeviceParam> list) {
        Map<DeviceParam, String> map = new LinkedHashMap<>();
        for (DeviceParam p : list) map.put(p, params.getParameter(p));
        return map;
    }

    @Override
    public void setParams(Map<DeviceParam, String> map) {
        for (Map.Entry<DeviceParam, String> e : map.entrySet()) params.setParameter(e.getKey(), e.getValue());
    }

    @Override
    public Date getDate() {
        NameItem time = DeviceApi.getDateTime();
        if (time.text == null) return null;
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time.text);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void setDate(Date date) {
        DeviceApi.setDateTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date));
    }

    @Override
    public String getSerialNumber() {
        CardInfo2 info = DeviceApi.getDeviceInfo();
        return info.name;
    }

    @Override
    public boolean verifySignature(byte[] signature, byte[] pin) {
        throw new UnsupportedOperationException("verifySignature");
    }

    @Override
    public boolean checkMac(byte[] mac) {
        throw new UnsupportedOperationException("checkMac");
    }

    @Override
    public byte[] encrypt(byte[] cardInfo) {
        throw new UnsupportedOperationException("encrypt");
    }

    @Override
    public byte[] decrypt(byte[] cardInfo) {
        throw new UnsupportedOperationException("decrypt");
    }

    @Override
    public ParamStore getStore() {
        return null;
    }

    @Override
    public boolean checkKey(KeyType2 keyType, byte[] keyIndex, byte[] key) {
        throw new UnsupportedOperationException("checkKey");
    }

    /** The chip card in the reader as a memory: READ / UPDATE BINARY at the offset over the reader's APDU command. */
    @Override
    public CardReader getCardReader() {
        return new CardReader() {
            @Override
            public void write(int offset, int length, byte[] value) {
                DeviceApi.transmitApdu((byte) 0, String.format("00D6%04X%02X", offset, length) + ByteUtil.toHexString(Arrays.copyOf(value, length)));
            }

            @Override
            public byte[] read(int offset, int length) {
                String answer = DeviceApi.transmitApdu((byte) 0, String.format("00B0%04X", offset) + (length <= 256 ? String.format("%02X", length & 0xFF) : String.format("00%04X", length & 0xFFFF)));
                return answer.endsWith("9000") ? ByteUtil.hexToBytes(answer.substring(0, answer.length() - 4)) : null;
            }

            @Override
            public void close() {
                DeviceApi.powerOff();
            }

            @Override
            public boolean isAvailable(int offset, int length) {
                return DeviceApi.isCardDetected() && DeviceApi.powerOn((byte) 0, 0);
            }
        };
    }

    @Override
    public Printer getPrinter() {
        return null;
    }

    @Override
    public TransferCallback getCallback() {
        return null;
    }

    @Override
    public boolean verifyData(byte[] data) {
        throw new UnsupportedOperationException("verifyData");
    }

    @Override
    public boolean verifyHash(byte[] signature, byte[] pin) {
        throw new UnsupportedOperationException("verifyHash");
    }
}
