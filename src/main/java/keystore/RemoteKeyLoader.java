/*
 * Manages the terminal's RSA key pair for remote key loading: it generates a 2048-bit pair, builds
 * a PEM certification request signed with it, stores the public key through CertificateStore and
 * the private key encrypted by the terminal's key manager, and reloads the private key to decrypt,
 * encrypt or sign. The private key is kept as PKCS#8 PEM, encrypted with a symmetric key and
 * stored as hex text in the rkl key file. savePrivateKey and readPrivateKey must run with the same
 * AppSettings.tap2Phone value, because the two branches use different file layouts.
 */
package keystore;

import android.content.Context;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Object;

import org.bouncycastle.crypto.engines.RSABlindedEngine;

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
import util.RandomBytes;

import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;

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

import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;

import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.params.RSAKeyParameters;

import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;

import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;

import org.bouncycastle.crypto.InvalidCipherTextException;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import org.bouncycastle.crypto.digests.SHA1Digest;

public class RemoteKeyLoader implements BaseCryptoDevice.RemoteKeyLoading {

    public RemoteKeyLoader() {}

    public RemoteKeyLoader(int i) {}

    /**
     * Delegates to loadKeyPair, so the result is null when the private key info cannot be rebuilt.
     */
    @Override
    public org.bouncycastle.openssl.PEMKeyPair getSavedKeyPair(Context context)
            throws LoadPublicKeyException, LoadPrivateKeyException {
        return loadKeyPair(context);
    }

    /**
     * Checks only that the rkl private key file can be found; the key is not decrypted here.
     */
    @Override
    public boolean hasPrivateKey(Context context) {
        return FilesUtils.getFile(context, "rkl",
                FileNames.ConfigFile.KEY_FILE_PRIVATE.fileName) != null;
    }

    @Override
    public org.bouncycastle.openssl.PEMKeyPair generateClearKeyPair() throws GenerateKeyPairException {
        try {
            // Public exponent 0x10001 (65537), a 2048-bit modulus, and certainty 80 for the
            // primality tests on the generated primes.
            RSAKeyGenerationParameters keyGen = new RSAKeyGenerationParameters(new BigInteger("10001", 16), new SecureRandom(), 2048, 80);
            RSAKeyPairGenerator generator = new RSAKeyPairGenerator();
            generator.init(keyGen);
            org.bouncycastle.crypto.AsymmetricCipherKeyPair pair = generator.generateKeyPair();

            RSAKeyParameters publicKey = (RSAKeyParameters) pair.getPublic();
            // The generator yields CRT private parameters, which lets PrivateKeyInfoFactory encode
            // the full PKCS#1 private key inside PKCS#8.
            org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters privateKey = (org.bouncycastle.crypto.params.RSAPrivateCrtKeyParameters) pair.getPrivate();

            SubjectPublicKeyInfo publicInfo = org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(publicKey);
            PrivateKeyInfo privateInfo = PrivateKeyInfoFactory.createPrivateKeyInfo(privateKey);

            return new org.bouncycastle.openssl.PEMKeyPair(publicInfo, privateInfo);
        } catch (Exception e) {
            throw new GenerateKeyPairException();
        }
    }

    @Override
    public void saveKeyPair(Context context, org.bouncycastle.openssl.PEMKeyPair keyPair)
            throws SavePublicKeyException, SavePrivateKeyException {
        org.bouncycastle.util.io.pem.PemObject entry;
        try {
            byte[] encoded = keyPair.getPublicKeyInfo().getEncoded();
            // The public key is stored as DER SubjectPublicKeyInfo under the PUBLIC KEY label, the
            // form loadKeyPair expects back.
            entry = new org.bouncycastle.util.io.pem.PemObject("PUBLIC KEY", encoded);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SavePublicKeyException();
        }
        // The public key is stored before the private key, so a failure in savePrivateKey leaves
        // the new public key already saved.
        CertificateStore.savePublicKey(context, entry);
        savePrivateKey(context, keyPair.getPrivateKeyInfo());
    }

    @Override
    public byte[] encrypt(Context context, byte[] bytes) throws LoadPrivateKeyException,
            EncryptException {
        RSAPrivateKey privateKey = readPrivateKey(context);
        // Encrypting with the private key goes through the three-argument encrypt, which selects
        // private-key mode for an RSAPrivateKey.
        return encrypt(context, bytes, privateKey);
    }

    @Override
    public byte[] decrypt(Context context, byte[] bytes) throws LoadPrivateKeyException,
            DecryptException {
        RSAPrivateKey privateKey = readPrivateKey(context);
        org.bouncycastle.crypto.encodings.PKCS1Encoding cipher = new org.bouncycastle.crypto.encodings.PKCS1Encoding(new RSABlindedEngine());
        // Only the modulus and private exponent are used, not the CRT values; PKCS1Encoding strips
        // the padding or throws InvalidCipherTextException on a malformed block.
        cipher.init(false, new RSAKeyParameters(true, privateKey.getModulus(), privateKey.getPrivateExponent()));
        try {
            return cipher.processBlock(bytes, 0, bytes.length);
        } catch (InvalidCipherTextException e) {
            throw new DecryptException();
        }
    }

    @Override
    public byte[] sign(Context context, byte[] bytes) throws LoadPrivateKeyException,
            EncryptException {
        RSAPrivateKey privateKey = readPrivateKey(context);

        // Produces a PKCS#1 v1.5 signature over the SHA-1 digest of bytes, which RSADigestSigner
        // wraps in a DigestInfo before the RSA operation.
        org.bouncycastle.crypto.signers.RSADigestSigner signer = new org.bouncycastle.crypto.signers.RSADigestSigner(new SHA1Digest());
        try {
            RSAKeyParameters k = new RSAKeyParameters(true, privateKey.getModulus(), privateKey.getPrivateExponent());
            signer.init(true, k);
            signer.update(bytes, 0, bytes.length);
            return signer.generateSignature();
        } catch (Exception e) {
            throw new EncryptException();
        }
    }

    @Override
    public void deletePrivateKey(Context context) {
        // Removes only the encrypted private key file; this method touches neither the public key
        // in CertificateStore nor the symmetric key in the key manager.
        FilesUtils.deleteFileByRef(context, "rkl", FileNames.ConfigFile.KEY_FILE_PRIVATE);
    }

    @Override
    public RSAPrivateKey getPrivateKey(Context context) throws LoadPrivateKeyException {
        return readPrivateKey(context);
    }

    @Override
    public String generateCSR(org.bouncycastle.openssl.PEMKeyPair keyPair) throws CSRGenerationException {
        PrivateKeyInfo privateInfo = keyPair.getPrivateKeyInfo();
        SubjectPublicKeyInfo publicInfo = keyPair.getPublicKeyInfo();
        Object ignored = org.bouncycastle.asn1.x500.X500Name.class;
        // The terminal serial number becomes the common name, e.g. serial 123 gives a subject
        // starting with CN=123, OU=TERMINALS.
        String cnValue = AbstractTerminal.getInstance().getSN();
        String subject = String.format("CN=%1$s, OU=TERMINALS, O=EXAMPLE, C=RU", cnValue);

        org.bouncycastle.asn1.x500.X500Name subjectDN = new org.bouncycastle.asn1.x500.X500Name(subject);
        org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder csrBuilder = new org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder(subjectDN, publicInfo);

        Object ignored2 = DefaultSignatureAlgorithmIdentifierFinder.class;
        // The SHA1withRSA signature identifier is looked up first and its digest identifier is
        // derived from it; the BC RSA signer builder needs both.
        org.bouncycastle.asn1.x509.AlgorithmIdentifier sigAlgId = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA1withRSA");
        org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder algorithmFinder = new org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder();
        org.bouncycastle.asn1.x509.AlgorithmIdentifier signatureAlgorithm = algorithmFinder.find(sigAlgId);

        org.bouncycastle.operator.bc.BcContentSignerBuilder builder = new BcRSAContentSignerBuilder(sigAlgId,
                signatureAlgorithm);
        org.bouncycastle.operator.ContentSigner contentSigner;
        try {
            // The PKCS#8 wrapper is unpacked to the PKCS#1 key, and only its modulus and private
            // exponent are given to the signer.
            RSAPrivateKey privKey = RSAPrivateKey.getInstance(privateInfo.parsePrivateKey());

            Object ignored3 = RSAKeyParameters.class;
            RSAKeyParameters key = new RSAKeyParameters(true, privKey.getModulus(), privKey.getPrivateExponent());
            contentSigner = builder.build(key);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CSRGenerationException();
        }

        // Signing the request with the private key lets the receiver check that the requester
        // holds the key matching publicInfo.
        org.bouncycastle.pkcs.PKCS10CertificationRequest csr = csrBuilder.build(contentSigner);

        org.bouncycastle.util.io.pem.PemObject entry;
        try {
            Object ignored4 = org.bouncycastle.util.io.pem.PemObject.class;
            entry = new org.bouncycastle.util.io.pem.PemObject("CERTIFICATE REQUEST", csr.getEncoded());
        } catch (IOException e) {
            e.printStackTrace();
            throw new CSRGenerationException();
        }

        StringWriter stringWriter = new StringWriter();
        org.bouncycastle.util.io.pem.PemWriter writer = new org.bouncycastle.util.io.pem.PemWriter(stringWriter);
        try {
            writer.writeObject(entry);
        } catch (IOException e) {
            e.printStackTrace();
            throw new CSRGenerationException();
        } finally {
            try {
                // Closing the PEM writer flushes it into stringWriter, so the text is read only
                // after this finally block.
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

        // An empty result means nothing was written, and it is treated as a failure rather than
        // returned as blank text.
        if (stringWriter.toString().isEmpty()) throw new CSRGenerationException();
        return stringWriter.toString();
    }

    /**
     * Encodes the PKCS#8 private key as PEM, encrypts it with a symmetric key held by the
     * terminal's key manager, and writes the result as hex text to the rkl key file.
     */
    public final void savePrivateKey(Context context, PrivateKeyInfo privateInfo)
            throws SavePrivateKeyException {
        org.bouncycastle.util.io.pem.PemObject entry;
        try {
            byte[] encoded = privateInfo.getEncoded();
            entry = new org.bouncycastle.util.io.pem.PemObject("PRIVATE KEY", encoded);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SavePrivateKeyException();
        }

        // The PEM text is collected as bytes in memory, encoded with the platform default charset.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        OutputStreamWriter streamWriter = new OutputStreamWriter(byteStream);
        org.bouncycastle.util.io.pem.PemWriter writer = new org.bouncycastle.util.io.pem.PemWriter(streamWriter);
        try {
            writer.writeObject(entry);
        } catch (IOException e) {
            e.printStackTrace();
            throw new SavePrivateKeyException();
        } finally {
            try {
                // Closing the PemWriter also closes and flushes the OutputStreamWriter, so
                // byteStream holds the full PEM only after this block; reading it earlier could
                // miss buffered characters.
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
                // In tap2Phone mode the symmetric key comes from the native channel instead of
                // being generated locally, and it is handed to the key manager before any
                // encryption.
                NativeChannel support = new NativeChannel(0);
                byte[] key = support.receive();
                encrypter.saveKey(new com.torrovik.cardterminal.hal.cryptodevice
                        .keymanager.KeyParams(KeyType.SYMMETRIC, key));
                // wipe the local copy of the key
                System.arraycopy(new byte[16], 0, key, 0, 16);
                final byte[] pemBytes = byteStream.toByteArray();
                ArrayList<byte[]> separated = null;
                // The PEM is split into its text lines, with CRLF checked before LF so that lines
                // from CRLF text are not left ending in a carriage return.
                if (HexUtil.containsSequence(pemBytes, new byte[]{'\r', '\n'})) {
                    separated = HexUtil.splitByBytes(pemBytes, new byte[]{'\r', '\n'});
                } else if (HexUtil.containsSequence(pemBytes, new byte[]{'\n'})) {
                    separated = HexUtil.splitByByte(pemBytes, (byte) '\n');
                }
                // Each line is encrypted separately through the callback and stored as its own hex
                // line, so readPrivateKey can decrypt the file line by line.
                if (separated != null && separated.size() > 0) {
                    ArrayList<byte[]> lines = separated;
                    StringBuffer sb = new StringBuffer();
                    // A one-element array lets the anonymous callback advance an index it shares
                    // with this method.
                    int[] lineIndex = new int[]{0};
                    encrypter.encrypt(new Tap2PhoneKeyParam(KeyType.SYMMETRIC,
                            null, null, false,
                            true, new BaseKeystoreEncrypter.DataCallback() {
                        @Override
                        public byte[] dataForPrepare()
                                throws IOException {
                            byte[] line = lines.get(lineIndex[0]);
                            lineIndex[0]++;
                            return line;
                        }

                        @Override
                        public boolean cancelled() {
                            // Reports completion once every line has been handed out.
                            return lineIndex[0] >= lines.size();
                        }

                        @Override
                        public void preparedData(byte[] data) {
                            // Each encrypted chunk is appended as hex followed by a newline,
                            // giving one output line per PEM line.
                            sb.append(HexUtil.bytesToHex(data)).append('\n');
                        }
                    }));
                    if (!writeKeyFile(context, sb.toString())) throw new SavePrivateKeyException();
                }
            } else {
                // Otherwise a fresh random 16-byte key is generated on every save and stored in
                // the key manager.
                byte[] key = RandomBytes.generate(16);
                encrypter.saveKey(new com.torrovik.cardterminal.hal.cryptodevice
                        .keymanager.KeyParams(KeyType.SYMMETRIC, key));
                // wipe the local copy of the key
                System.arraycopy(new byte[16], 0, key, 0, 16);
                // The whole PEM is encrypted in one call and written as a single hex string.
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
            throw new SavePrivateKeyException();
        }
    }

    /**
     * Returns false when the file cannot be opened or the write fails; a failure while closing is
     * only logged and still returns true.
     */
    public final boolean writeKeyFile(Context context, String content) {
        Writer writer = FilesUtils.openWriter(context, "rkl",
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

    public final org.bouncycastle.openssl.PEMKeyPair loadKeyPair(Context context)
            throws LoadPublicKeyException, LoadPrivateKeyException {
        SubjectPublicKeyInfo publicKey = null;

        // The stored public key PEM must parse to a SubjectPublicKeyInfo, because the cast fails
        // for any other object.
        org.bouncycastle.openssl.PEMParser reader = CertificateStore.loadPublicKey(context);
        try {
            publicKey = (SubjectPublicKeyInfo) reader.readObject();
        } catch (IOException e) {
            throw new LoadPublicKeyException();
        }


        // The private key is decrypted from the rkl file and rewrapped as PKCS#8 with the
        // rsaEncryption identifier and NULL parameters.
        RSAPrivateKey key = readPrivateKey(context);

        PrivateKeyInfo privateInfo = null;
        try {
            privateInfo = new PrivateKeyInfo(new org.bouncycastle.asn1.x509.AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    key, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Returns null only when wrapping the private key into PrivateKeyInfo failed.
        if (privateInfo != null) return new org.bouncycastle.openssl.PEMKeyPair(publicKey, privateInfo);
        return null;
    }

    /**
     * Parses a clear PEM PKCS#8 key into a JCA PrivateKey; only the first PEM block is read, and
     * its label is not checked.
     */
    public final PrivateKey loadPrivateKey(byte[] rawKey)
            throws LoadPrivateKeyException, InvalidKeySpecException {
        if (rawKey == null) throw new LoadPrivateKeyException();
        String keyString = new String(rawKey);
        Reader stringReader = new StringReader(keyString);
        org.bouncycastle.util.io.pem.PemReader keyReader = new org.bouncycastle.util.io.pem.PemReader(stringReader);
        org.bouncycastle.util.io.pem.PemObject data;
        try {
            data = keyReader.readPemObject();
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
        byte[] encodedKey = data.getContent();

        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encodedKey);
        KeyFactory keyFactory = null;
        try {
            // KernelCore decides whether the BC provider is requested by name or the platform
            // default RSA factory is used.
            if (KernelCore.useCustomProvider()) {
                keyFactory = KeyFactory.getInstance("RSA", "BC");
            } else keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            e.printStackTrace();
            throw new LoadPrivateKeyException();
        }

        // An InvalidKeySpecException from malformed key bytes is passed to the caller unchanged.
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * Reads and decrypts the rkl key file, then returns the PKCS#1 key nested inside the decrypted
     * PKCS#8 PEM; the file layout must match the branch savePrivateKey used.
     */
    public final RSAPrivateKey readPrivateKey(final Context context)
            throws LoadPrivateKeyException {
        Reader keyReader = FilesUtils.openReader(context, "rkl",
                FileNames.ConfigFile.KEY_FILE_PRIVATE.fileName);
        if (keyReader == null) throw new LoadPrivateKeyException();
        BufferedReader reader = new BufferedReader(keyReader);
        byte[] rawKey = null;
        BaseKeyManager keyDecrypter = AbstractTerminal.getInstance()
                .getCryptoDevice().getKeyManager();
        try {
            if (AppSettings.tap2Phone) {
                // Single-element arrays hold the state the anonymous callback updates, since the
                // locals it captures must be effectively final.
                final int[] size = new int[1];
                final String[] line = new String[1];
                line[0] = "";
                final byte[][] collected = new byte[1][];
                BaseKeystoreEncrypter.DataCallback callback =
                        new BaseKeystoreEncrypter.DataCallback() {

                            @Override
                            public byte[] dataForPrepare()
                                    throws IOException {
                                // Each hex line of the file is one encrypted chunk; null at end of
                                // file also makes cancelled return true.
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
                                byte[] tmp = collected[0];
                                // Each decrypted chunk is appended plus a newline, restoring the
                                // PEM line breaks dropped on save; e.g. chunks of 64 and 10 bytes
                                // grow the buffer to 65 and then 76 bytes.
                                size[0] = size[0] + data.length + 1;
                                collected[0] = new byte[size[0]];
                                if (tmp != null) System.arraycopy(tmp, 0, collected[0], 0, tmp.length);
                                System.arraycopy(data, 0, collected[0], tmp == null ? 0 : tmp.length,
                                        data.length);
                                System.arraycopy("\n".getBytes(), 0, collected[0], size[0] - 1, 1);
                                byte[] previousArr = collected[0];
                                collected[0] = new byte[size[0]];
                                System.arraycopy(previousArr, 0, collected[0], 0, size[0]);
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
                    rawKey = collected[0];
                }
            } else {
                StringBuilder sb = new StringBuilder();
                String line;
                try {
                    // Lines are joined without separators, because the file written by the
                    // non-tap2Phone branch holds one hex string.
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
        // The parser is used only to read the raw PEM block, and the block's label is not checked.
        org.bouncycastle.util.io.pem.PemReader pemParser = new org.bouncycastle.openssl.PEMParser(stringReader);

        // The PEM content is a PKCS#8 PrivateKeyInfo SEQUENCE whose OCTET STRING element holds the
        // PKCS#1 RSAPrivateKey; the first OCTET STRING found is parsed and returned.
        try (org.bouncycastle.asn1.ASN1InputStream aSN1Stream = new org.bouncycastle.asn1.ASN1InputStream(new ByteArrayInputStream(pemParser.readPemObject().getContent()))) {
            ASN1Sequence aSN1Sequence = (ASN1Sequence) aSN1Stream.readObject();
            for (int i = 0; i < aSN1Sequence.size(); i++) {
                org.bouncycastle.asn1.ASN1Encodable aSN1Object = aSN1Sequence.getObjectAt(i);
                if (aSN1Object instanceof ASN1OctetString) {
                    byte[] tmp = ((ASN1OctetString) aSN1Object).getOctets();
                    try (org.bouncycastle.asn1.ASN1InputStream inStream = new org.bouncycastle.asn1.ASN1InputStream(tmp)) {
                        return RSAPrivateKey.getInstance((ASN1Sequence) inStream.readObject());
                    }
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        throw new LoadPrivateKeyException();
    }

    /**
     * An RSAPrivateKey selects private-key mode, and any other key must be an RSAPublicKey or the
     * cast throws ClassCastException; the input must fit in one PKCS#1 block, at most the modulus
     * length minus 11 bytes, e.g. 245 bytes for a 2048-bit key.
     */
    @Override
    public byte[] encrypt(Context context, byte[] bytes, ASN1Object key) throws EncryptException {
        org.bouncycastle.crypto.encodings.PKCS1Encoding cipher = new org.bouncycastle.crypto.encodings.PKCS1Encoding(new RSABlindedEngine());
        RSAKeyParameters k;
        if (key instanceof RSAPrivateKey) {
            k = new RSAKeyParameters(true,
                    ((RSAPrivateKey) key).getModulus(),
                    ((RSAPrivateKey) key).getPrivateExponent());
        } else {
            k = new RSAKeyParameters(false,
                    ((RSAPublicKey) key).getModulus(),
                    ((RSAPublicKey) key).getPublicExponent());
        }
        cipher.init(true, k);
        try {
            return cipher.processBlock(bytes, 0, bytes.length);
        } catch (InvalidCipherTextException e) {
            throw new EncryptException();
        }
    }

}
