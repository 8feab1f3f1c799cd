/*
 * Turns a password-protected PEM key pair into device-encrypted lines stored in a file.
 * importKeyFile reads the first PEM object, decrypts it with password and rewrites its private key
 * as an unencrypted PEM block. storeKeyBytes splits that text on newlines, passes the lines
 * through the terminal key manager's encrypt call and collects each result as a hex line.
 * writeDataFile then writes the collected text through FilesUtils under the rkl directory name and
 * the GENERIC_KEY file name.
 */
package com.sdk.common.rkl.onboarding.tap2phone;

import android.content.Context;

import app.codec4.HexUtil;
import app.error.FileNames;
import app.storage2.FilesUtils;
import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneKeyParam;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.common.KeyMaterialGenerator;
import keystore.CadException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

public class PemKeyImporter {
    /**
     * Decryption password read by importKeyFile at each call; being public and mutable, it can be
     * set before an import.
     */
    public String password = "PKCS8_PASSWORD_PLACEHOLDER";
    /**
     * Type written into the BEGIN and END lines of the decrypted PEM block.
     */
    public String privateKeyLabel = "PRIVATE KEY";

    // Splits the input at each occurrence of the separator
    public final List<byte[]> splitBytes(byte[] input, byte[] separator) {

        final List<byte[]> splits = new LinkedList<>();

        // An empty separator yields an empty list, whereas an empty input yields one empty
        // element.
        if (separator.length == 0) {
            return splits;
        }

        int startIndex = 0, endIndex = 0;

        // Tries every start position where a whole separator still fits; for input a\nb\n with
        // separator \n this covers positions 0 to 3 and matches at 1 and 3.
        while (endIndex < input.length - separator.length + 1) {
            boolean found = true;

            for (int i = 0; i < separator.length; i++) {
                if (input[endIndex + i] != separator[i]) {
                    found = false;
                    break;
                }
            }

            if (found) {
                // Copies the bytes between the end of the previous match and this one; the matches
                // at 1 and 3 give a, then b.
                splits.add(org.bouncycastle.util.Arrays.copyOfRange(input, startIndex, endIndex));

                startIndex = endIndex + separator.length;
            }
            endIndex++;
        }

        // The tail after the last match is always added, so a\nb\n gives a, b and an empty
        // element, and input with no separator comes back whole as one element.
        splits.add(org.bouncycastle.util.Arrays.copyOfRange(input, startIndex, input.length));

        return splits;
    }

    /**
     * When the object read is not an org.bouncycastle.openssl.PEMEncryptedKeyPair, nothing is stored and no error is raised.
     */
    public void importKeyFile(Context context, byte[] keyFile) throws CadException {

        org.bouncycastle.openssl.PEMParser pemReader = null;
        org.bouncycastle.util.io.pem.PemWriter keyPemWriter = null;
        ByteArrayInputStream bis = null;
        ByteArrayOutputStream bos = null;

        try {
            // A null keyFile makes ByteArrayInputStream throw NullPointerException, which the
            // IOException handler below does not catch.
            bis = new ByteArrayInputStream(keyFile);
            pemReader = new org.bouncycastle.openssl.PEMParser(new InputStreamReader(bis));
            // Only the first PEM object in keyFile is read; any later objects are ignored.
            Object encrypted = pemReader.readObject();

            org.bouncycastle.openssl.PEMDecryptorProvider builder = new org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder().build(password.toCharArray());

            if (encrypted instanceof org.bouncycastle.openssl.PEMEncryptedKeyPair) {
                bos = new ByteArrayOutputStream();

                org.bouncycastle.openssl.PEMEncryptedKeyPair data = (org.bouncycastle.openssl.PEMEncryptedKeyPair) encrypted;

                // Decrypts with the provider built from password and keeps only the private key,
                // DER-encoded by getEncoded, as the body of the new PEM object.
                org.bouncycastle.openssl.PEMKeyPair pkInfo = data.decryptKeyPair(builder);
                org.bouncycastle.util.io.pem.PemObject decryptedPrivateKeyInfo = new org.bouncycastle.util.io.pem.PemObject(privateKeyLabel, pkInfo.getPrivateKeyInfo().getEncoded());

                keyPemWriter = new org.bouncycastle.util.io.pem.PemWriter(new OutputStreamWriter(bos));
                keyPemWriter.writeObject(decryptedPrivateKeyInfo);

                // The PemWriter is flushed first because its OutputStreamWriter can still hold
                // characters that bos.toByteArray would otherwise miss.
                keyPemWriter.flush();

                bos.flush();

                storeKeyBytes(context, bos.toByteArray());
            }
        } catch (final IOException e) {
            // A wrong password or a damaged key file: no key is stored, and the caller is told.
            e.printStackTrace();
            throw new CadException(OnboardingErrorCode.INVALID_PEM, 0);
        } finally {
            // Closes only what was opened; an IOException while closing is swallowed, so it cannot
            // replace the CadException or the normal return.
            try {
                if (pemReader != null) {
                    pemReader.close();
                }
                if (keyPemWriter != null) {
                    keyPemWriter.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ignored) {
            }
        }

    }


    /**
     * Stores the given data to the directory key.
     *
     * @param ctx            The context in which to operate.
     * @param configDataFile The data to write.
     * @return true on success, false otherwise.
     */
    public final boolean writeDataFile(Context ctx, final String configDataFile) {
        // Uses the same rkl directory name and GENERIC_KEY file name whose presence
        // RegistrationService checks before fetching a key file.
        Writer out = FilesUtils.openWriter(ctx, "rkl",
                FileNames.ConfigFile.GENERIC_KEY.fileName, false);

        if (out == null) {
            return false;
        }

        try {
            // The whole text goes out in one write; a write failure returns false, while a failure
            // to close is only printed and still returns true.
            out.write(configDataFile);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public final void storeKeyBytes(Context ctx, byte[] keyFileData) {
        // PEM text ending in a newline gives an empty last element, and that element is handed to
        // the key manager like every other line.
        List<byte[]> keyLines = splitBytes(keyFileData, new byte[]{'\n'});

        if (keyLines.size() > 0) {
            StringBuilder encryptedBuilder = new StringBuilder();

            try {
                // A one-element array, because the anonymous callback can capture only effectively
                // final locals yet must advance the position.
                final int[] pos = {0};

                BaseKeyManager keyManager = AbstractTerminal.getInstance()
                        .getCryptoDevice().getKeyManager();

                byte[] IV = new KeyMaterialGenerator(0).generate();

                // dataForPrepare hands out keyLines in order and cancelled reports true once every
                // line has been handed out. preparedData appends each result as hex plus a
                // newline, giving one hex line per result in arrival order.
                BaseKeystoreEncrypter.DataCallback dataCallback = new BaseKeystoreEncrypter.DataCallback() {
                    @Override
                    public byte[] dataForPrepare() throws IOException {
                        byte[] data = keyLines.get(pos[0]);
                        pos[0]++;
                        return data;
                    }

                    @Override
                    public boolean cancelled() {
                        return pos[0] >= keyLines.size();
                    }

                    @Override
                    public void preparedData(byte[] data) {
                        encryptedBuilder.append(HexUtil.bytesToHex(data)).append("\n");
                    }


                };

                try {
                    // A CryptoDeviceException from saveKey is printed and ignored, so the encrypt
                    // call below still runs.
                    keyManager.saveKey(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, IV, 1, false, true, null));

                } catch (CryptoDeviceException e) {
                    e.printStackTrace();
                }

                keyManager.encrypt(new Tap2PhoneKeyParam(KeyType.SYMMETRIC, null, 1, false, true, dataCallback));

            } catch (CryptoDeviceException cde) {
                cde.printStackTrace();
                return;
            }


            // Runs only when no CryptoDeviceException was thrown and writes the lines that were
            // collected.
            writeDataFile(ctx, encryptedBuilder.toString());
        }

    }
}
