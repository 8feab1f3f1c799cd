/*
 * Saves and loads certificates and an RSA public key as files in the "rkl" directory. When
 * AppSettings.tap2Phone is set, files are encrypted through
 * KeystoreEncrypter.getDefaultInstance(): files for which AssetFileInstaller.isCertFile holds are
 * written as one hex line per encrypted source line, and other files as a single
 * CipherOutputStream. The root, terminal and CAD save methods also store a hash of the certificate
 * text in preferences in that mode, and the matching loaders check CertificateUtils.toPem of the
 * parsed certificate against it through HashUtils.verifyValue. Every loader turns any failure into
 * its own exception type, so callers see one exception per kind of file.
 */
package keystore;

import android.content.Context;

import com.torrovik.cardterminal.hal.BaseKeystoreEncrypter;
import com.torrovik.cardterminal.hal.exception.rkl.LoadPublicKeyException;
import com.torrovik.cardterminal.hal.exception.rkl.SavePublicKeyException;

import app.cashbox2.AppSettings;

import app.codec4.HexUtil;

import app.error.DecryptingInputStream;
import app.error.FileNames;

import app.storage2.FilesUtils;

import com.sdk.common.utils.AssetFileInstaller;

import org.bouncycastle.crypto.io.CipherOutputStream;
import org.bouncycastle.crypto.BufferedBlockCipher;

import certerrors.CadCertificateException;
import certerrors.KdmCertificateException;
import certerrors.RootCertificateException;
import certerrors.TerminalCertificateException;
import certerrors.CadStoreException;
import certerrors.KdmStoreException;
import certerrors.RootStoreException;
import certerrors.TerminalStoreException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bouncycastle.asn1.pkcs.RSAPublicKey;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Certificate;

public class CertificateStore {

    /**
     * The reader is opened before the mode is chosen so that the finally block closes it on every
     * path, including the single-stream branch where readEncryptedFile opens the file again and
     * this reader is never read.
     */
    public static Certificate loadCertificate(Context context, FileNames.ConfigFile configFile) throws CertificateException, NoSuchProviderException, IOException {
        FileReader fileReader = FilesUtils.openReader(context, "rkl", configFile.fileName);
        try {

        if (AppSettings.tap2Phone) {

            Reader reader = null;

            // Cert files and generic cert files are decrypted line by line below; every other file
            // is decrypted whole by readEncryptedFile.
            if (!AssetFileInstaller.isGenericCertFile(configFile) && !AssetFileInstaller.isCertFile(configFile)) {
                // Other files are stored as one encrypted stream
                File certFile = FilesUtils.getFile(context, "rkl", configFile.fileName);

                if (null != certFile) {
                    try {
                        // A decryption failure is printed and replaced by an empty reader, so the
                        // method goes on to parse an empty string instead of throwing here.
                        reader = new StringReader(new String(readEncryptedFile(context, certFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                        reader = new StringReader(new String(new byte[0]));
                    }
                } else {
                    // A null from getFile is treated as a missing file, the same test
                    // hasCertificate uses.
                    throw new FileNotFoundException();
                }
            } else {
                // Certificate files hold one hex-encoded encrypted chunk per line
                final BufferedReader lineReader = new BufferedReader(fileReader);
                // A one-element array lets the anonymous callback update the last line read; a
                // null value marks end of file.
                final String[] lastLine = new String[]{""};

                StringBuilder stringBuilder = new StringBuilder();
                try {
                    // dataForPrepare reads the next line and hex-decodes it, returning null once
                    // readLine hits end of file; that same null makes cancelled() return true.
                    KeystoreEncrypter.getDefaultInstance().decrypt(new BaseKeystoreEncrypter.DataCallback() {
                        @Override
                        public boolean cancelled() {
                            return null == lastLine[0];
                        }

                        @Override
                        public byte[] dataForPrepare() throws IOException {
                            lastLine[0] = lineReader.readLine();
                            return null != lastLine[0] ? HexUtil.hexToBytes(lastLine[0]) : null;
                        }

                        @Override
                        public void preparedData(byte[] preparedData) {
                            // String.trim strips leading and trailing characters at or below
                            // space, NUL bytes included, from each decrypted chunk, and the
                            // appended newline rebuilds the text one line per stored line.
                            stringBuilder.append(new String(preparedData).trim()).append('\n');
                        }
                    });
                } catch (Exception e) {
                    if (AssetFileInstaller.isCertFile(configFile) || AssetFileInstaller.isGenericCertFile(configFile)) {

                    }
                }
                // The catch above does not rethrow, so lines decrypted before a failure are still
                // handed to the parser.
                reader = new StringReader(stringBuilder.toString());
            }
            return CertificateUtils.parseCertificate(reader);
        } else {
            return CertificateUtils.parseCertificate(fileReader);
        }
        } finally {
            if (null != fileReader) {
                fileReader.close();
            }
        }
    }

    /**
     * The delete methods remove only the file; none of them clears the hash preference written by
     * the save methods.
     */
    public static void deleteCadCertificate(Context context) {
        FilesUtils.deleteFileByRef(context, "rkl", FileNames.ConfigFile.CERT_FILE_CAD);
    }

    /**
     * Only the PEM body (getContent) is stored, encrypted as one stream; loadPublicKey decrypts it
     * and wraps it back into a "PUBLIC KEY" PEM block.
     */
    public static void savePublicKey(Context context, org.bouncycastle.util.io.pem.PemObject publicKey) throws SavePublicKeyException {
        File file = new File(FilesUtils.getRklDir(context), FileNames.ConfigFile.KEY_FILE_PUBLIC.fileName);

        CipherOutputStream out = null;
        try {
            out = new CipherOutputStream(new FileOutputStream(file), KeystoreEncrypter.getDefaultInstance().encryptCipher());
            out.write(publicKey.getContent());
        } catch (Exception e) {
            e.printStackTrace();
            throw new SavePublicKeyException();
        } finally {
            if (null != out) {
                try {
                    // Closing the BouncyCastle CipherOutputStream finishes the cipher and writes
                    // its last block, so a failure here also becomes SavePublicKeyException.
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new SavePublicKeyException();
                }
            }
        }
    }

    /**
     * The file is written first, so the hash preference is stored only when the write succeeds;
     * loadCadCertificate later checks this CAD_CERT key against toPem of the parsed certificate.
     */
    public static void saveCadCertificate(Context context, String certificate) throws CadStoreException {
        try {
            saveCertificate(context, certificate, FileNames.ConfigFile.CERT_FILE_CAD);
            if (AppSettings.tap2Phone) {
                HashUtils.PreferenceAccess.writePreference(context, HashUtils.PreferenceHashKey.CAD_CERT, HashUtils.hashString(certificate));
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new CadStoreException();
        }
    }

    /**
     * The same AppSettings.tap2Phone flag decides how loadCertificate reads the file back, so it
     * must not change between save and load.
     */
    public static void saveCertificate(Context context, String certificate, FileNames.ConfigFile configFile) throws IOException {
        if (AppSettings.tap2Phone) {
            writeEncryptedCertificate(context, certificate, configFile);
        } else {
            writeCertificateFile(context, certificate, configFile);
        }
    }

    // Encrypts the certificate line by line; each encrypted line is written as hex followed by a newline
    public static void writeEncryptedLines(String certificate, File file) throws IOException {
        final OutputStream out = new FileOutputStream(file);
        // Any line ending splits the text the same way, and trailing empty strings are dropped by
        // split; for example "A\r\nB\n" gives ["A", "B"].
        final String[] lines = certificate.split("\\r?\\n|\\r");
        // Atomic flags and one-element arrays stand in for variables that the anonymous callback
        // must change.
        final AtomicBoolean done = new AtomicBoolean(false);
        final AtomicBoolean writeFailed = new AtomicBoolean(false);

        final int[] index = new int[]{0};
        final int count = lines.length;

        try {
            KeystoreEncrypter.getDefaultInstance().lockEncrypt(new BaseKeystoreEncrypter.DataCallback() {
                @Override
                public byte[] dataForPrepare() {
                    byte[] bytes = index[0] < count ? lines[index[0]++].getBytes() : null;
                    done.set(null == bytes);
                    return bytes;
                }

                @Override
                public boolean cancelled() {
                    return done.get();
                }

                @Override
                public void preparedData(byte[] encyptedBytes) {
                    try {
                        out.write(HexUtil.bytesToHex(encyptedBytes).getBytes());
                        // The 0x0a terminator matches BufferedReader.readLine in loadCertificate,
                        // which reads one hex chunk per line.
                        out.write(0x0a);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // preparedData declares no checked exception, so a write error is only
                        // flagged here and raised after the stream is closed.
                        writeFailed.set(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            // Closing in finally releases the file even when lockEncrypt throws.
            out.close();
        }
        if (writeFailed.get()) {
            throw new IOException();
        }
    }

    /**
     * The whole decrypted file is read in reads of up to 65536 bytes into one buffer of that
     * capacity; the context argument is not used.
     */
    public static byte[] readEncryptedFile(Context context, File file) throws Exception {
        DecryptingInputStream stream = null;
        try {
            BufferedBlockCipher cipher = KeystoreEncrypter.getDefaultInstance().decryptCipher();
            stream = new DecryptingInputStream(new FileInputStream(file), cipher);
            byte[] data = new byte[65536];
            ByteBuffer byteBuffer = ByteBuffer.allocate(65536);
            int bytesRead;
            while ((bytesRead = stream.read(data, 0, data.length)) != -1) {
                // Both branches put the same bytes, since put(data) equals put(data, 0, 65536).
                if (65536 == bytesRead) {
                    byteBuffer.put(data);
                } else {
                    byteBuffer.put(data, 0, bytesRead);
                }
            }
            // Only the filled part of the buffer is returned; for example, 1200 decrypted bytes
            // give a 1200-byte array.
            return Arrays.copyOf(byteBuffer.array(), byteBuffer.position());
        } finally {
            if (null != stream) {
                stream.close();
            }
        }
    }

    public static void deletePublicKey(Context context) {
        FilesUtils.deleteFileByRef(context, "rkl", FileNames.ConfigFile.KEY_FILE_PUBLIC);
    }

    /**
     * KDM certificates get no hash preference, and loadKdmCertificate does no hash check.
     */
    public static void saveKdmCertificate(Context context, String certificate) throws KdmStoreException {
        try {
            saveCertificate(context, certificate, FileNames.ConfigFile.CERT_FILE_KDM);
        } catch (IOException e) {
            e.printStackTrace();
            throw new KdmStoreException(0);
        }
    }

    public static void writeEncryptedCertificate(Context context, String certificate, FileNames.ConfigFile configFile) throws IOException {
        File file = new File(FilesUtils.getRklDir(context), configFile.fileName);

        // Only files for which isCertFile holds get the hex line format; every other file, generic
        // cert files included, is written as one cipher stream.
        if (AssetFileInstaller.isCertFile(configFile)) {
            writeEncryptedLines(certificate, file);
        } else {
            CipherOutputStream out = null;
            try {
                out = new CipherOutputStream(new FileOutputStream(file), KeystoreEncrypter.getDefaultInstance().encryptCipher());
                out.write(certificate.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException(e);
            } finally {
                if (null != out) {
                    try {
                        // A failure while closing is only printed here, so the method still
                        // returns normally.
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Plain-text path used when AppSettings.tap2Phone is off; a null writer from
     * FilesUtils.openWriter is reported as an IOException.
     */
    public static void writeCertificateFile(Context context, String certificate, FileNames.ConfigFile configFile) throws IOException {
        Writer writer = FilesUtils.openWriter(context, "rkl", configFile.fileName, false);
        if (null != writer) {
            try {
                writer.write(certificate);
            } finally {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            throw new IOException();
        }
    }

    /**
     * Only checks that getFile found the file; its content is not read or checked.
     */
    public static boolean hasCertificate(Context context, FileNames.ConfigFile configFile) {
        File file = FilesUtils.getFile(context, "rkl", configFile.fileName);
        return file != null;
    }

    public static void deleteRootCertificate(Context context) {
        FilesUtils.deleteFileByRef(context, "rkl", FileNames.ConfigFile.CERT_FILE_ROOT);
    }

    public static void saveRootCertificate(Context context, String certificate) throws RootStoreException {
        try {
            saveCertificate(context, certificate, FileNames.ConfigFile.CERT_FILE_ROOT);
            if (AppSettings.tap2Phone) {
                HashUtils.PreferenceAccess.writePreference(context, HashUtils.PreferenceHashKey.ROOT_CERT, HashUtils.hashString(certificate));
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RootStoreException();
        }
    }

    public static void deleteTermCertificate(Context context) {
        FilesUtils.deleteFileByRef(context, "rkl", FileNames.ConfigFile.CERT_FILE_TERM);
    }

    public static void saveTermCertificate(Context context, String certificate) throws TerminalStoreException {
        try {
            saveCertificate(context, certificate, FileNames.ConfigFile.CERT_FILE_TERM);
            if (AppSettings.tap2Phone) {
                HashUtils.PreferenceAccess.writePreference(context, HashUtils.PreferenceHashKey.TERM_CERT, HashUtils.hashString(certificate));
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new TerminalStoreException();
        }
    }

    /**
     * Every failure, whether a missing file, a parse error or an exception from verifyValue, ends
     * in CadCertificateException. The cause is only printed.
     */
    public static Certificate loadCadCertificate(Context context) throws CadCertificateException {
        if (hasCertificate(context, FileNames.ConfigFile.CERT_FILE_CAD)) {
            try {
                Certificate cert = loadCertificate(context, FileNames.ConfigFile.CERT_FILE_CAD);
                if (AppSettings.tap2Phone) {
                    // The hash is checked against toPem of the parsed certificate, not the raw
                    // file text, so the text that was saved and hashed must match what toPem
                    // produces.
                    HashUtils.verifyValue(context, HashUtils.PreferenceHashKey.CAD_CERT, CertificateUtils.toPem(cert));
                }
                return cert;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new CadCertificateException();
    }

    /**
     * Unlike the CAD loader, the generic loaders check the hash whatever AppSettings.tap2Phone
     * says, using the generic hash keys, which no save method in this class writes.
     */
    public static Certificate loadGenericCadCertificate(Context context) throws CadCertificateException {
        if (hasCertificate(context, FileNames.ConfigFile.GENERIC_CERT_FILE_CAD)) {
            try {
                Certificate cert = loadCertificate(context, FileNames.ConfigFile.GENERIC_CERT_FILE_CAD);
                String pem = CertificateUtils.toPem(cert);
                HashUtils.verifyValue(context, HashUtils.PreferenceHashKey.CAD_GENERIC_CERT, pem);
                return cert;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new CadCertificateException();
    }

    /**
     * Any failure, a missing file included, becomes KdmCertificateException(0); no hash is
     * checked.
     */
    public static Certificate loadKdmCertificate(Context context) throws KdmCertificateException {
        if (hasCertificate(context, FileNames.ConfigFile.CERT_FILE_KDM)) {
            try {
                return loadCertificate(context, FileNames.ConfigFile.CERT_FILE_KDM);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new KdmCertificateException(0);
    }

    /**
     * Returns a parser over a rebuilt PEM string instead of a key, so the caller must call
     * readObject on it; loadPublicKeyParams does this.
     */
    public static org.bouncycastle.openssl.PEMParser loadPublicKey(Context context) throws LoadPublicKeyException {

        File publicKeyFile = FilesUtils.getFile(context, "rkl", FileNames.ConfigFile.KEY_FILE_PUBLIC.fileName);
        org.bouncycastle.openssl.PEMParser pemParser;

        DecryptingInputStream stream = null;
        try {
            BufferedBlockCipher cipher = KeystoreEncrypter.getDefaultInstance().decryptCipher();
            // A missing file makes getFile return null, and new FileInputStream(null) then throws
            // NullPointerException, which the catch below turns into LoadPublicKeyException.
            stream = new DecryptingInputStream(new FileInputStream(publicKeyFile), cipher);
            byte[] data = new byte[65536];
            ByteBuffer byteBuffer = ByteBuffer.allocate(65536);
            int bytesRead;
            // len counts the decrypted bytes so the key array below has exactly that length.
            int len = 0;
            while ((bytesRead = stream.read(data, 0, data.length)) != -1) {
                if (65536 == bytesRead) {
                    byteBuffer.put(data);
                } else {
                    byteBuffer.put(data, 0, bytesRead);
                }
                len += bytesRead;
            }
            // Copies the first len bytes into a new array of that size; for example, 294 decrypted
            // bytes give a 294-byte key.
            byte[] keyBytes = ByteBuffer.allocate(len).put(byteBuffer.array(), 0, len).array();

            // The file holds the raw key bytes; wrap them as PEM so they can be parsed
            org.bouncycastle.util.io.pem.PemObject pemObject = new org.bouncycastle.util.io.pem.PemObject("PUBLIC KEY", keyBytes);
            StringWriter stringWriter = new StringWriter();
            org.bouncycastle.util.io.pem.PemWriter pemWriter = new org.bouncycastle.util.io.pem.PemWriter(stringWriter);
            pemWriter.writeObject(pemObject);
            pemWriter.flush();
            String pem = stringWriter.toString();
            pemParser = new org.bouncycastle.openssl.PEMParser(new StringReader(pem));
        } catch (Exception e) {
            // The cause is dropped; every failure, whether file, cipher or PEM encoding, becomes
            // the same exception.
            throw new LoadPublicKeyException();
        } finally {
            if (null != stream) {
                try {
                    stream.close();
                } catch (IOException e) {
                    throw new LoadPublicKeyException();
                }
            }
        }

        return pemParser;
    }

    public static Certificate loadRootCertificate(Context context) throws RootCertificateException {
        if (hasCertificate(context, FileNames.ConfigFile.CERT_FILE_ROOT)) {
            try {
                Certificate cert = loadCertificate(context, FileNames.ConfigFile.CERT_FILE_ROOT);
                if (AppSettings.tap2Phone) {
                    HashUtils.verifyValue(context, HashUtils.PreferenceHashKey.ROOT_CERT, CertificateUtils.toPem(cert));
                }
                return cert;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new RootCertificateException();
    }

    public static Certificate loadGenericRootCertificate(Context context) throws RootCertificateException {
        if (hasCertificate(context, FileNames.ConfigFile.GENERIC_CERT_FILE_ROOT)) {
            try {
                Certificate cert = loadCertificate(context, FileNames.ConfigFile.GENERIC_CERT_FILE_ROOT);
                String pem = CertificateUtils.toPem(cert);
                HashUtils.verifyValue(context, HashUtils.PreferenceHashKey.ROOT_GENERIC_CERT, pem);
                return cert;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new RootCertificateException();
    }

    /**
     * The first PEM object must be a SubjectPublicKeyInfo that holds an RSA key; a failed cast, a
     * null object or a non-RSA key all end in LoadPublicKeyException.
     */
    public static RSAPublicKey loadPublicKeyParams(Context context) throws LoadPublicKeyException {
        RSAPublicKey publicKeyParams = null;
        try {
            SubjectPublicKeyInfo publicKeyInfo = (SubjectPublicKeyInfo) loadPublicKey(context).readObject();
            publicKeyParams = RSAPublicKey.getInstance(publicKeyInfo.parsePublicKey());
        } catch (Exception e) {
            throw new LoadPublicKeyException();
        }
        return publicKeyParams;
    }

    /**
     * Same pattern as loadRootCertificate, with the TERM_CERT hash key.
     */
    public static Certificate loadTermCertificate(Context context) throws TerminalCertificateException {
        if (hasCertificate(context, FileNames.ConfigFile.CERT_FILE_TERM)) {
            try {
                Certificate cert = loadCertificate(context, FileNames.ConfigFile.CERT_FILE_TERM);
                if (AppSettings.tap2Phone) {
                    HashUtils.verifyValue(context, HashUtils.PreferenceHashKey.TERM_CERT, CertificateUtils.toPem(cert));
                }
                return cert;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new TerminalCertificateException();
    }

    public static Certificate loadGenericTermCertificate(Context context) throws TerminalCertificateException {
        if (hasCertificate(context, FileNames.ConfigFile.GENERIC_CERT_FILE_TERM)) {
            try {
                Certificate cert = loadCertificate(context, FileNames.ConfigFile.GENERIC_CERT_FILE_TERM);
                String pem = CertificateUtils.toPem(cert);
                HashUtils.verifyValue(context, HashUtils.PreferenceHashKey.TERM_GENERIC_CERT, pem);
                return cert;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        throw new TerminalCertificateException();
    }

    /**
     * Like hasCertificate, this checks only that the key file exists, not that it decrypts or
     * parses.
     */
    public static boolean hasPublicKey(Context context) {
        File file = FilesUtils.getFile(context, "rkl", FileNames.ConfigFile.KEY_FILE_PUBLIC.fileName);
        return null != file;
    }

}
