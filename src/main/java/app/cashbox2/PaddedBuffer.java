package app.cashbox2;

import android.util.Base64;
import android.util.Log;

import app.log.Logger;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyParams;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Un buffer que tiene implementado métodos de padding en distintos tamaños.
 */
public class PaddedBuffer {
    public final static String TAG = "com.sdk.common.e";

    public byte[] data;

    /**
     * Constructor a partir de un String utilizando el charset por defecto.
     *
     * @param str String
     */
    public PaddedBuffer(String str) {
        this.data = str.getBytes();
    }

    /**
     * Zero padding to a multiple of 8
     */
    public PaddedBuffer padToBlockWithZeros() {
        return padTo(8, (byte) 0);
    }

    /**
     * Padding with the given value to a multiple of 8
     */
    public PaddedBuffer padToBlock(byte padValue) {
        return padTo(8, padValue);
    }

    /**
     * Pads in place and returns this so calls can be chained. Data already a multiple long gets no
     * padding, so an empty buffer stays empty. Example: 13 bytes with multiple 8 gets 3 pad bytes,
     * giving 16. A multiple of 0 throws ArithmeticException.
     */
    public PaddedBuffer padTo(int multiple, byte padValue) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(data);
            // Without this check, an exact multiple would get a full extra block of padding.
            if (baos.size() % multiple != 0) {
                byte[] padding = new byte[multiple - baos.size() % multiple];
                Arrays.fill(padding, padValue);
                baos.write(padding);
            }

            // Only reached if every write succeeded. On IOException the data is left unchanged.
            this.data = baos.toByteArray();
        } catch (IOException e) {
            Logger.getInstance().error(TAG, Log.getStackTraceString(e));
        }

        return this;
    }

    /**
     * Codifica en Base64 el contenido del buffer.
     *
     * @return el mismo buffer codificado
     */
    public PaddedBuffer base64Encode() {
        // NO_WRAP keeps the output on a single line with no line breaks.
        data = android.util.Base64.encode(data, Base64.NO_WRAP);
        return this;
    }

    /**
     * Encripta el contenido del buffer con la clave por defecto después de aplicar padding con
     * ceros a un múltiplo de 8.
     *
     * @return el mismo buffer encriptado
     * @throws CryptoDeviceException
     */
    public PaddedBuffer encryptWithDefaultKey() throws CryptoDeviceException {
        byte[] encrypted;
        // Padding mutates data before encrypt runs, so data stays padded even if encrypt throws.
        encrypted = AbstractTerminal.getInstance().getCryptoDevice().getKeyManager().encrypt(new KeyParams(KeyType.DEFAULT, padToBlockWithZeros().getData()));

        data = encrypted;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isEmpty() {
        return data == null || data.length == 0;
    }
}
