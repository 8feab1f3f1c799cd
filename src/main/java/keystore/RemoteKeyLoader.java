package keystore;

import android.content.Context;

import aw.f2_2;
import aw.h0_2;
import aw.h2_2;
import aw.x_2;

import az.c1_2;

import com.torrovik.cardterminal.hal.AbstractTerminal;
import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.cryptodevice.BaseCryptoDevice;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.BaseKeyManager;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.KeyType;
import com.torrovik.cardterminal.hal.cryptodevice.keymanager.Tap2PhoneKeyParam;
import com.torrovik.cardterminal.hal.exception.cryptodevice.CryptoDeviceException;
import com.torrovik.cardterminal.hal.exception.rkl.CSRGenerationException;
import com.torrovik.cardterminal.hal.exception.rkl.DecryptException;
import com.torrovik.cardterminal.hal.exception.rkl.EncryptException;
import com.torrovik.cardterminal.hal.exception.rkl.GenerateKeyPairException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPublicKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePrivateKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePublicKeyException;
import com.torrovik.common.NativeChannel;
import com.sdk.common.utils.RandomBytes;

import dz.m0_2;

import app.cashbox2.AppSettings;

import app.codec4.HexUtil;

import app.error.FileNames;

import app.storage2.FilesUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;

import jx.a0_2;
import jx.t_2;
import jx.v_2;
import jx.y_2;

import lz.d2_2;
import lz.e2_2;

import p20.l_2;

import q20.r_2;

import qz.q_2;

import ry.z_2;

import tx.e1_2;

import xy.c0_2;

public class RemoteKeyLoader implements BaseCryptoDevice.RemoteKeyLoading {

    public RemoteKeyLoader() {}

    public RemoteKeyLoader(int i) {}

    @Override
    public m20.i_2 getSavedKeyPair(Context context)
            throws LoadPublicKeyException, LoadPrivateKeyException {
        return loadKeyPair(context);
    }

    @Override
    public boolean hasPrivateKey(Context context) {
        return FilesUtils.getFile(context, "",
                FileNames.ConfigFile.KEY_FILE_PRIVATE.fileName) != null;
    }

    @Override
    public m20.i_2 generateClearKeyPair() throws GenerateKeyPairException {
        try {
            d2_2 keyGen = new d2_2(new BigInteger("10001", 16), new SecureRandom(), 2048, 80);
            m0_2 generator = new m0_2(0);
            generator.g = keyGen;
            ry.c_2 pair = generator.a();

            e2_2 publicKey = (e2_2) pair.b();
            lz.f2_2 privateKey = (lz.f2_2) pair.a();

            e1_2 publicInfo = qz.w_2.a(publicKey);
            v_2 privateInfo = q_2.a(privateKey);

            return new m20.i_2(publicInfo, privateInfo);
        } catch (Exception e) {
            throw new GenerateKeyPairException();
        }
    }

    @Override
    public void saveKeyPair(Context context, m20.i_2 keyPair)
            throws SavePublicKeyException, SavePrivateKeyException {
        e40.c_2 entry;
        try {
            byte[] encoded = keyPair.b().getEncoded();
            entry = new e40.c_2("PUBLIC KEY", encoded);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SavePublicKeyException();
        }
        CertificateStore.savePublicKey(context, entry);
        savePrivateKey(context, keyPair.a());
    }

    @Override
    public byte[] encrypt(Context context, byte[] bytes) throws LoadPrivateKeyException,
            EncryptException {
        y_2 privateKey = readPrivateKey(context);
        return encrypt(context, bytes, privateKey);
    }

    @Override
    public byte[] decrypt(Context context, byte[] bytes) throws LoadPrivateKeyException,
            DecryptException {
        y_2 privateKey = readPrivateKey(context);
        zy.c_2 cipher = new zy.c_2(new c1_2(0));
        cipher.a(false, new e2_2(true, privateKey.B(), privateKey.F()));
        try {
            return cipher.d(bytes, 0, bytes.length);
        } catch (z_2 e) {
            throw new DecryptException();
        }
    }

    @Override
    public byte[] sign(Context context, byte[] bytes) throws LoadPrivateKeyException,
            EncryptException {
        y_2 privateKey = readPrivateKey(context);

        pz.w_2 signer = new pz.w_2(new c0_2());
        try {
            e2_2 k = new e2_2(true, privateKey.B(), privateKey.F());
            signer.a(true, k);
            signer.update(bytes, 0, bytes.length);
            return signer.c();
        } catch (Exception e) {
            throw new EncryptException();
        }
    }

    @Override
    public void deletePrivateKey(Context context) {
        FilesUtils.deleteFileByRef(context, "", FileNames.ConfigFile.KEY_FILE_PRIVATE);
    }

    @Override
    public y_2 getPrivateKey(Context context) throws LoadPrivateKeyException {
        return readPrivateKey(context);
    }

    @Override
    public String generateCSR(m20.i_2 keyPair) throws CSRGenerationException {
        v_2 privateInfo = keyPair.a();
        e1_2 publicInfo = keyPair.b();
        Object ignored = rx.d_2.f;
        String cnValue = AbstractTerminal.getInstance().getSN();
        String subject = String.format("CN=%1$s, OU=TERMINALS, O=EXAMPLE, C=RU", cnValue);

        rx.d_2 subjectDN = new rx.d_2(subject);
        s20.c_2 csrBuilder = new s20.c_2(subjectDN, publicInfo);

        Object ignored2 = l_2.a;
        tx.b_2 sigAlgId = l_2.c("");
        p20.j_2 algorithmFinder = new p20.j_2(0);
        tx.b_2 signatureAlgorithm = algorithmFinder.b(sigAlgId);

        q20.f_2 builder = new r_2(sigAlgId,
                signatureAlgorithm, 0);
        p20.f_2 contentSigner;
        try {
            y_2 privKey = y_2.A(privateInfo.G());

            Object ignored3 = e2_2.d;
            e2_2 key = new e2_2(true, privKey.B(), privKey.F());
            contentSigner = builder.b(key);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CSRGenerationException();
        }

        s20.b_2 csr = csrBuilder.c(contentSigner);

        e40.c_2 entry;
        try {
            Object ignored4 = e40.c_2.d;
            entry = new e40.c_2("CERTIFICATE REQUEST", csr.a.getEncoded());
        } catch (IOException e) {
            e.printStackTrace();
            throw new CSRGenerationException();
        }

        StringWriter stringWriter = new StringWriter();
        e40.g_2 writer = new e40.g_2(stringWriter);
        try {
            writer.c(entry);
        } catch (IOException e) {
            e.printStackTrace();
            throw new CSRGenerationException();
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                stringWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (stringWriter.toString().isEmpty()) throw new CSRGenerationException();
        return stringWriter.toString();
    }

    public final void savePrivateKey(Context context, v_2 privateInfo)
            throws SavePrivateKeyException {
        e40.c_2 entry;
        try {
            byte[] encoded = privateInfo.getEncoded();
            entry = new e40.c_2("PRIVATE KEY", encoded);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SavePrivateKeyException();
        }

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        OutputStreamWriter streamWriter = new OutputStreamWriter(byteStream);
        e40.g_2 writer = new e40.g_2(streamWriter);
        try {
            writer.c(entry);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SavePrivateKeyException();
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                byteStream.close();
                streamWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        BaseKeyManager encrypter = AbstractTerminal.getInstance()
                .getCryptoDevice().getKeyManager();
        try {
            if (AppSettings.tap2Phone) {
                NativeChannel support = new NativeChannel(0);
                byte[] key = support.receive();
                encrypter.saveKey(new com.torrovik.cardterminal.hal.cryptodevice
                        .keymanager.KeyParams(KeyType.SYMMETRIC, key));
                // wipe the local copy of the key
                System.arraycopy(new byte[16], 0, key, 0, 16);
                final byte[] al = byteStream.toByteArray();
                ArrayList<byte[]> separated = null;
                if (HexUtil.containsSequence(al, new byte[]{})) {
                    separated = HexUtil.splitByBytes(al, new byte[]{});
                } else if (HexUtil.containsSequence(al, new byte[]{'\n'})) {
                    separated = HexUtil.splitByByte(al, (byte) '\n');
                }
                if (separated != null && separated.size() > 0) {
                    ArrayList<byte[]> ll = separated;
                    StringBuffer sb = new StringBuffer();
                    int[] i = new int[]{0};
                    encrypter.encrypt(new Tap2PhoneKeyParam(KeyType.SYMMETRIC,
                            null, null, false,
                            true, new BaseKeystoreEncrypter.DataCallback() {
                        @Override
                        public byte[] dataForPrepare()
                                throws IOException {
                            byte[] arr = ll.get(i[0]);
                            i[0]++;
                            return arr;
                        }

                        @Override
                        public boolean cancelled() {
                            return i[0] >= ll.size();
                        }

                        @Override
                        public void preparedData(byte[] data) {
                            sb.append(HexUtil.bytesToHex(data)).append('\n');
                        }
                    }));
                    if (!writeKeyFile(context, sb.toString())) throw new SavePrivateKeyException();
                }
            } else {
                byte[] au = RandomBytes.generate(16);
                encrypter.saveKey(new com.torrovik.cardterminal.hal.cryptodevice
                        .keymanager.KeyParams(KeyType.SYMMETRIC, au));
                // wipe the local copy of the key
                System.arraycopy(new byte[16], 0, au, 0, 16);
                byte[] data = encrypter.encrypt(new com.torrovik.cardterminal.hal.
                        cryptodevice.keymanager.
                                KeyParams(KeyType.SYMMETRIC,
                        byteStream.toByteArray()));

                if (data == null) throw new SavePrivateKeyException();
                if (!writeKeyFile(context, HexUtil.bytesToHex(data)))
                    throw new SavePrivateKeyException();
            }
        } catch (CryptoDeviceException e) {
            e.printStackTrace();
        }
    }

    public final boolean writeKeyFile(Context context, String content) {
        Writer writer = FilesUtils.openWriter(context, "",
                FileNames.ConfigFile.KEY_FILE_PRIVATE.fileName, false);
        if (writer == null) return false;
        try {
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public final m20.i_2 loadKeyPair(Context context)
            throws LoadPublicKeyException, LoadPrivateKeyException {
        e1_2 publicKey = null;

        m20.k_2 reader = CertificateStore.openPublicKeyReader(context);
        try {
            publicKey = (e1_2) reader.readObject();
        } catch (IOException e) {
            throw new LoadPublicKeyException();
        }


        y_2 key = readPrivateKey(context);

        v_2 privateInfo = null;
        try {
            privateInfo = new v_2(new tx.b_2(t_2.w3, f2_2.b),
                    key, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (privateInfo != null) return new m20.i_2(publicKey, privateInfo);
        return null;
    }

    public final PrivateKey loadPrivateKey(byte[] rawKey)
            throws LoadPrivateKeyException, InvalidKeySpecException {
        if (rawKey == null) throw new LoadPrivateKeyException();
        String keyString = new String(rawKey);
        Reader stringReader = new StringReader(keyString);
        e40.f_2 keyReader = new e40.f_2(stringReader, 0);
        e40.c_2 data;
        try {
            data = keyReader.u();
        } catch (IOException e) {
            e.printStackTrace();
            throw new LoadPrivateKeyException();
        } finally {
            try {
                keyReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (data == null) throw new LoadPrivateKeyException();
        byte[] encodedKey = data.c;

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
        KeyFactory keyFactory = null;
        try {
            if (KernelCore.useCustomProvider()) {
                keyFactory = KeyFactory.getInstance("RSA", "");
            } else keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            e.printStackTrace();
            throw new LoadPrivateKeyException();
        }

        return keyFactory.generatePrivate(keySpec);
    }

    public final y_2 readPrivateKey(final Context context)
            throws LoadPrivateKeyException {
        Reader keyReader = FilesUtils.openReader(context, "",
                FileNames.ConfigFile.KEY_FILE_PRIVATE.fileName);
        if (keyReader == null) throw new LoadPrivateKeyException();
        BufferedReader reader = new BufferedReader(keyReader);
        byte[] rawKey = null;
        BaseKeyManager keyDecrypter = AbstractTerminal.getInstance()
                .getCryptoDevice().getKeyManager();
        try {
            if (AppSettings.tap2Phone) {
                final int[] size = new int[1];
                final String[] line = new String[1];
                line[0] = "";
                final byte[][] arr = new byte[1][];
                BaseKeystoreEncrypter.DataCallback callback =
                        new BaseKeystoreEncrypter.DataCallback() {

                            @Override
                            public byte[] dataForPrepare()
                                    throws IOException {
                                line[0] = reader.readLine();
                                if (line[0] != null) return HexUtil.hexToBytes(line[0]);
                                return null;
                            }

                            @Override
                            public boolean cancelled() {
                                return line[0] == null;
                            }

                            @Override
                            public void preparedData(byte[] data) {
                                byte[] tmp = arr[0];
                                size[0] = size[0] + data.length + 1;
                                arr[0] = new byte[size[0]];
                                if (tmp != null) System.arraycopy(tmp, 0, arr[0], 0, tmp.length);
                                System.arraycopy(data, 0, arr[0], tmp == null ? 0 : tmp.length,
                                        data.length);
                                System.arraycopy("\n".getBytes(), 0, arr[0], size[0] - 1, 1);
                                byte[] previousArr = arr[0];
                                arr[0] = new byte[size[0]];
                                System.arraycopy(previousArr, 0, arr[0], 0, size[0]);
                            }
                        };

                Tap2PhoneKeyParam param = new Tap2PhoneKeyParam(KeyType.SYMMETRIC,
                        null, null, false, true, callback);

                try {
                    keyDecrypter.decrypt(param);
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        keyReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // keep whatever the callback has collected, also on failure
                    rawKey = arr[0];
                }
            } else {
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new LoadPrivateKeyException();
                } finally {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        keyReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                byte[] encoded = HexUtil.hexToBytes(sb.toString());
                rawKey = keyDecrypter.decrypt(new
                        com.torrovik.cardterminal.hal.cryptodevice
                        .keymanager.KeyParams(KeyType.SYMMETRIC,
                        encoded));
            }
        } catch (CryptoDeviceException e) {
            e.printStackTrace();
        }

        if (rawKey == null) throw new LoadPrivateKeyException();

        String keyString = new String(rawKey);
        Reader stringReader = new StringReader(keyString);
        e40.f_2 keyReader2 = new m20.k_2(stringReader);

        try (aw.t_2 aSN1Stream = new aw.t_2(new ByteArrayInputStream(keyReader2.u().c))) {
            h0_2 aSN1Sequence = (h0_2) aSN1Stream.y();
            for (int i = 0; i < aSN1Sequence.size(); i++) {
                aw.h_2 aSN1Object = aSN1Sequence.L(i);
                if (aSN1Object instanceof h2_2) {
                    byte[] tmp = ((h2_2) aSN1Object).J();
                    try (aw.t_2 inStream = new aw.t_2(tmp)) {
                        return y_2.A((h0_2) inStream.y());
                    }
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        throw new LoadPrivateKeyException();
    }

    @Override
    public byte[] encrypt(Context context, byte[] bytes, x_2 key) throws EncryptException {
        zy.c_2 cipher = new zy.c_2(new c1_2(0));
        e2_2 k;
        if (key instanceof y_2) {
            k = new e2_2(true,
                    ((y_2) key).B(),
                    ((y_2) key).F());
        } else {
            k = new e2_2(false,
                    ((a0_2) key).y(),
                    ((a0_2) key).z());
        }
        cipher.a(true, k);
        try {
            return cipher.d(bytes, 0, bytes.length);
        } catch (z_2 e) {
            throw new EncryptException();
        }
    }

}
