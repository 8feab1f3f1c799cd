/*
 * Lists the operations a card slot offers: activation, power-on with ATR output, removal, closing,
 * antenna mode selection, and three forms of APDU exchange.
 */
package smartcard;

import app.reader.AntennaPosition;

public interface CardSlot {
    boolean activate();

    boolean powerOn(byte[] atr);

    boolean remove();

    void close();

    void setMode(AntennaPosition mode);

    /**
     * 发送APDU
     *
     * @return 0 成功，-1 失败，-2 命令为空
     */
    int sendCommand(ApduCommand apduCommand);

    byte[] transceiveApdu(byte[] apdu);

    byte[] exchangeApdu(byte[] apdu);

    String getSerialNumber();
}
