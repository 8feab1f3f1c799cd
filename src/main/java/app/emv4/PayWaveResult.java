package app.emv4;

import lombok.Getter;

/**
 * PayWave result of the last contactless transaction: TVR (5 bytes) and TSI (2 bytes).
 */
@Getter
public class PayWaveResult {
    public byte[] tvr;
    public byte[] tsi;
}
