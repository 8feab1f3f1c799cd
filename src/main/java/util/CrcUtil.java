package util;

/**
 * CRC16 of the WTTP frames: CRC-16/CCITT-FALSE (polynomial 1021h, initial value FFFFh, no
 * reflection, no final XOR), as an int 0..65535.
 */
public final class CrcUtil {

    private CrcUtil() {
    }

    public static int calculate(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
